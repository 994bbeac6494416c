// Stand-in for the host class net.minecraft.client.model.ModelRenderer: holds only the members this mod calls (keeps pose and boxes; nothing is drawn).
package net.minecraft.client.model;

public class ModelRenderer {
    public float field_78800_c, field_78797_d, field_78798_e;
    public float field_78795_f, field_78796_g, field_78808_h;
    public boolean field_78809_i, field_78806_j = true, field_78807_k;
    private int textureOffsetX, textureOffsetY;
    private int boxes;

    /**
     * The host registers the part with the model and takes its texture size; this stub ignores the
     * model.
     */
    public ModelRenderer(ModelBase model) { }

    public ModelRenderer(ModelBase model, int textureOffsetX, int textureOffsetY) {
        this(model);
        this.textureOffsetX = textureOffsetX;
        this.textureOffsetY = textureOffsetY;
    }

    public ModelRenderer func_78789_a(float x, float y, float z, int w, int h, int d) { boxes++; return this; }
    public void func_78790_a(float x, float y, float z, int w, int h, int d, float scale) { boxes++; }

    public void func_78793_a(float x, float y, float z) {
        field_78800_c = x;
        field_78797_d = y;
        field_78798_e = z;
    }

    public void func_78785_a(float scale) { }
    public void func_78794_c(float scale) { }
}
