/*
 * Replaces the held-item layer so that a held infantry weapon is drawn through InfantryRenderer in
 * the pose computed by InfantryPose. Entities that are driving get no held item at all, and any
 * item that is not a weapon goes to the default layer. While the gun draws, the static
 * SmallarmsModel.distant flag is set from the entity's distance to the view entity and is then
 * restored.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.InfantryContent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderLivingBase;
import net.minecraft.client.renderer.entity.layers.LayerHeldItem;
import net.minecraft.entity.EntityLivingBase;

import org.lwjgl.opengl.GL11;

/** Draws held infantry weapons in the infantry pose; other items use the default layer. */
public final class InfantryHeldLayer extends LayerHeldItem {
    public InfantryHeldLayer(RenderLivingBase<?> renderer) {
        super(renderer);
    }

    @Override
    public void func_177141_a(EntityLivingBase entity, float limb, float amount, float partial, float age,
                              float yaw, float pitch, float scale) {
        // Driving entities skip the held item entirely, not even the default rendering.
        if (InfantryBipedModel.driving(entity)) {
            return;
        }
        if (!InfantryContent.weapon(entity.func_184614_ca())) {
            super.func_177141_a(entity, limb, amount, partial, age, yaw, pitch, scale);
            return;
        }
        InfantryPose p = new InfantryPose(entity, yaw, pitch);
        GlStateManager.func_179094_E();
        // Transforms are multiplied in call order, so the gun is first flipped 180 degrees about
        // Z, then twisted, pitched, yawed and rolled, and finally moved to the pose origin.
        GlStateManager.func_179137_b(p.origin.field_72450_a, p.origin.field_72448_b, p.origin.field_72449_c);
        GlStateManager.func_179114_b((float) Math.toDegrees(p.roll), 0, 0, 1);
        GlStateManager.func_179114_b((float) Math.toDegrees(p.yaw), 0, 1, 0);
        GlStateManager.func_179114_b((float) Math.toDegrees(p.pitch), 1, 0, 0);
        GlStateManager.func_179114_b((float) Math.toDegrees(p.twist), 0, 0, 1);
        GlStateManager.func_179114_b(180F, 0, 0, 1);
        // The flag is static and shared, so its prior value is kept and put back in finally even
        // if the gun render throws.
        boolean previous = SmallarmsModel.distant;
        // Squared distance above 144 means more than 12 blocks from the view entity; with no view
        // entity the flag stays false.
        SmallarmsModel.distant = Minecraft.func_71410_x().func_175606_aa() != null
                && entity.func_70068_e(Minecraft.func_71410_x().func_175606_aa()) > 144.0;
        try {
            InfantryRenderer.gun(entity.func_184614_ca(), partial, false);
        } finally {
            SmallarmsModel.distant = previous;
        }
        // Resets both the raw GL colour and GlStateManager's cached colour so later layers are not
        // tinted.
        GL11.glColor4f(1, 1, 1, 1); GlStateManager.func_179131_c(1, 1, 1, 1);
        GlStateManager.func_179121_F();
    }
}
