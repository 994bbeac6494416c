// Stand-in for the host class net.minecraft.client.renderer.entity.layers.LayerBipedArmor: holds only the members this mod calls (nothing is drawn).
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.RenderLivingBase;
import net.minecraft.entity.EntityLivingBase;

/**
 * Its render method draws nothing, unlike Minecraft's armor layer, which draws the armor the
 * entity wears.
 */
public class LayerBipedArmor implements LayerRenderer<EntityLivingBase> {
    protected ModelBiped field_177189_c, field_177186_d;
    protected final RenderLivingBase<?> renderer;

    public LayerBipedArmor(RenderLivingBase<?> renderer) {
        this.renderer = renderer;
        func_177177_a();
    }

    protected void func_177177_a() {
        field_177189_c = new ModelBiped(0.5F);
        field_177186_d = new ModelBiped(1.0F);
    }

    @Override public void func_177141_a(EntityLivingBase entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) { }
    @Override public boolean func_177142_b() { return false; }
}
