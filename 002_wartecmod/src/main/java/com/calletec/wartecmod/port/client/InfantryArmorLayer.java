/*
 * Armor layer whose leggings and outer armor models swap their arms for InfantryArmRig parts.
 * After the vanilla angles are set each frame, they apply the shared infantry pose, so armor arms
 * bend with the weapon arms.
 */
package com.calletec.wartecmod.port.client;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.RenderLivingBase;
import net.minecraft.client.renderer.entity.layers.LayerBipedArmor;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

/** Armor layer whose arm pieces follow the infantry weapon arm pose. */
public final class InfantryArmorLayer extends LayerBipedArmor {
    public InfantryArmorLayer(RenderLivingBase<?> renderer) { super((RenderLivingBase) renderer); }
    /**
     * The sizes .5 and 1 are the usual leggings and outer armor inflations.
     */
    @Override protected void func_177177_a() { field_177189_c = new Armor(.5F); field_177186_d = new Armor(1); }

    private static final class Armor extends ModelBiped {
        Armor(float size) { super(size); field_178723_h = new InfantryArmRig(this, false, false, false, size, true); field_178724_i = new InfantryArmRig(this, true, false, false, size, true); }
        @Override public void func_78087_a(float limb, float amount, float age, float yaw, float pitch, float scale, Entity entity) {
            super.func_78087_a(limb, amount, age, yaw, pitch, scale, entity);
            if (entity instanceof EntityLivingBase) InfantryBipedModel.pose(this, (EntityLivingBase) entity, yaw, pitch);
        }
    }
}
