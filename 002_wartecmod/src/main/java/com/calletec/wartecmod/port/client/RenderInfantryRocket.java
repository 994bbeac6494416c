/*
 * Draws a fired infantry rocket by reusing the launcher's own model. It builds a frame for an RPG
 * or Igla stack, renders only the projectile group, and adds an additive exhaust cone at the rear.
 * Placement comes from projectile_bounds in the model data. GL state is saved before drawing and
 * restored in a finally block.
 */
package com.calletec.wartecmod.port.client;

import com.google.gson.JsonArray;
import com.calletec.wartecmod.port.infantry.EntityInfantryRocket;
import com.calletec.wartecmod.port.infantry.InfantryContent;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public final class RenderInfantryRocket extends Render<EntityInfantryRocket> {
    public RenderInfantryRocket(RenderManager manager) {
        super(manager);
    }

    public void func_76986_a(EntityInfantryRocket rocket, double x, double y, double z, float yaw, float partial) {
        // Rockets stay invisible for their first ticks: 6 when guided, 4 otherwise.
        if (rocket.field_70173_aa < (rocket.guided() ? 6 : 4)) return;
        ItemStack gun = new ItemStack(rocket.guided() ? InfantryContent.IGLA : InfantryContent.RPG);
        SmallarmsModel model = SmallarmsModel.get(gun, false);
        SmallarmsModel.Frame frame = model.frame(gun, 0.0F, false);
        String group = rocket.guided() ? "PreviewMissile" : "LoadedRound";
        int part = frame.pose.find(group);
        // Nothing is drawn when the model has no group of that name.
        if (part < 0) return;
        frame.pose.s[part] = new double[]{1.0D, 1.0D, 1.0D};
        frame.pose.solve();
        JsonArray bounds = model.data.getAsJsonArray("projectile_bounds");
        JsonArray lo = bounds.get(0).getAsJsonArray();
        JsonArray hi = bounds.get(1).getAsJsonArray();
        // The centre uses the x and y midpoints of the bounds but the low z value; tail is the
        // full z length of the bounds, e.g. lo z 0.1 and hi z 0.9 give tail 0.8.
        double[] center = new double[]{(lo.get(0).getAsDouble() + hi.get(0).getAsDouble()) * 0.5D,
                                        (lo.get(1).getAsDouble() + hi.get(1).getAsDouble()) * 0.5D,
                                        lo.get(2).getAsDouble()};
        double tail = hi.get(2).getAsDouble() - center[2];
        // State is captured before any change, so restore() in the finally block puts it back even
        // if drawing throws.
        WeaponRenderState saved = new WeaponRenderState(false);
        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179137_b(x, y, z);
            GlStateManager.func_179114_b(-rocket.field_70177_z, 0.0F, 1.0F, 0.0F);
            GlStateManager.func_179114_b(rocket.field_70125_A, 1.0F, 0.0F, 0.0F);
            // Adds a half turn about y after applying the entity's yaw and pitch.
            GlStateManager.func_179114_b(180.0F, 0.0F, 1.0F, 0.0F);
            GlStateManager.func_179137_b(-center[0], -center[1], -center[2]);
            GlStateManager.func_179129_p();
            GlStateManager.func_179108_z();
            model.render(frame, false, group);
            // The net shift from the rocket origin is (0,0,tail) in model space, which is the
            // high-z end of the bounds on the centre axis, where the exhaust is drawn.
            GlStateManager.func_179137_b(center[0], center[1], center[2] + tail);
            GlStateManager.func_179140_f();
            GlStateManager.func_179090_x();
            GlStateManager.func_179147_l();
            // Additive blending with depth writes off lets the flame glow over the scene without
            // hiding what lies behind it.
            GlStateManager.func_179112_b(770, 1);
            GlStateManager.func_179132_a(false);
            GL11.glBegin(GL11.GL_TRIANGLES);
            // Six triangles, each spanning 60 degrees of a hexagon of radius 0.018 at z 0.05, meet
            // at a tip at z 0.35; the tip has alpha 0, so the flame fades along its length.
            for (int i = 0; i < 6; i++) {
                double a = Math.PI * i / 3.0D;
                double b = Math.PI * (i + 1) / 3.0D;
                GL11.glColor4f(1.0F, 0.68F, 0.23F, 0.6F);
                GL11.glVertex3d(Math.cos(a) * 0.018D, Math.sin(a) * 0.018D, 0.05D);
                GL11.glColor4f(1.0F, 0.68F, 0.23F, 0.6F);
                GL11.glVertex3d(Math.cos(b) * 0.018D, Math.sin(b) * 0.018D, 0.05D);
                GL11.glColor4f(1.0F, 0.20F, 0.04F, 0.0F);
                GL11.glVertex3d(0.0D, 0.0D, 0.35D);
            }
            GL11.glEnd();
        } finally {
            GlStateManager.func_179121_F();
            saved.restore();
        }
    }

    /**
     * Returns no texture; doRender above never asks for the entity texture.
     */
    protected ResourceLocation func_110775_a(EntityInfantryRocket rocket) {
        return null;
    }
}
