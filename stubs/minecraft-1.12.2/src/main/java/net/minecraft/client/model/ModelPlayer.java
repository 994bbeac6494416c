// Stand-in for the host class net.minecraft.client.model.ModelPlayer: holds only the members this mod calls.
package net.minecraft.client.model;

public class ModelPlayer extends ModelBiped {
    public ModelRenderer field_178734_a, field_178732_b, field_178733_c, field_178731_d, field_178730_v;

    public ModelPlayer(float size, boolean smallArms) {
        super(size, 0.0F, 64, 64);
        field_178734_a = new ModelRenderer(this, 48, 48);
        field_178732_b = new ModelRenderer(this, 40, 32);
        field_178733_c = new ModelRenderer(this, 0, 48);
        field_178731_d = new ModelRenderer(this, 0, 32);
        field_178730_v = new ModelRenderer(this, 16, 32);
    }
}
