/*
 * Replaces a biped arm with a part that, while active, draws two stretched 6-pixel segments from
 * the shoulder pivot through a computed elbow to a target point. Models set active and target
 * while posing, and render reads them; an inactive arm draws as the normal single box. firstPerson
 * builds the same two segments directly between given points.
 */
package com.calletec.wartecmod.port.client;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.math.Vec3d;

import org.lwjgl.opengl.GL11;

/** Arm part that, when active, draws an upper and a lower segment bent at the elbow toward a target point. */
public final class InfantryArmRig extends ModelRenderer {
    private final ModelRenderer upper;
    private final ModelRenderer lower;
    private final boolean left;
    public boolean active;
    public Vec3d target;

    public InfantryArmRig(ModelBase owner, boolean left, boolean overlay, boolean slim, float inflate, boolean armor) {
        // Texture offsets follow the vanilla arm, sleeve and armor layouts; left armor arms are mirrored.
        super(owner, armor ? 40 : left ? overlay ? 48 : 32 : 40, armor ? 16 : left ? 48 : overlay ? 32 : 16);
        this.left = left; int width = slim ? 3 : 4;
        field_78809_i = armor && left;
        // The full arm box and pivot match the vanilla arm and are used when the rig is inactive.
        func_78790_a(left ? -1 : -width + 1, -2, -2, width, 12, 4, inflate);
        func_78793_a(left ? 5 : -5, 2, 0);
        int u = armor ? 40 : left ? overlay ? 48 : 32 : 40;
        int v = armor ? 16 : left ? 48 : overlay ? 32 : 16;
        upper = new ModelRenderer(owner, u, v);
        upper.field_78809_i = armor && left;
        upper.func_78790_a(-width * .5F, 0, -2, width, 6, 4, inflate);
        // The lower segment samples the texture 6 pixels further down, the lower half of the arm.
        lower = new ModelRenderer(owner, u, v + 6);
        lower.field_78809_i = armor && left;
        lower.func_78790_a(-width * .5F, 0, -2, width, 6, 4, inflate);
    }

    @Override public void func_78785_a(float scale) {
        if (!active) { super.func_78785_a(scale); return; }
        if (!field_78806_j || field_78807_k || target == null) return;
        // The pivot is in pixels, so dividing by 16 gives block units, e.g. the right pivot (-5,
        // 2, 0) becomes (-.3125, .125, 0).
        Vec3d shoulder = new Vec3d(field_78800_c / 16, field_78797_d / 16, field_78798_e / 16), elbow = InfantryPose.elbow(shoulder, target, left, .375);
        // Scaling by scale*16 cancels the usual 1/16 scale (.0625*16 = 1), so block-unit points
        // map directly.
        GlStateManager.func_179094_E(); GlStateManager.func_179152_a(scale * 16, scale * 16, scale * 16);
        segment(upper, shoulder, elbow, .90); segment(lower, elbow, target, .76);
        GlStateManager.func_179121_F();
    }

    private static void segment(ModelRenderer part, Vec3d start, Vec3d end, double width) {
        // Zero-length segments are skipped because their direction cannot be normalized.
        Vec3d d = end.func_178788_d(start); double len = d.func_72433_c(); if (len < .0001) return;
        // The non-uniform scale below distorts normals, so normalization is switched on and
        // switched back off only if it was off before.
        boolean normalized = GL11.glIsEnabled(GL11.GL_NORMALIZE); GL11.glEnable(GL11.GL_NORMALIZE);
        Vec3d unit = d.func_186678_a(1 / len), axis = new Vec3d(0, 1, 0).func_72431_c(unit);
        GlStateManager.func_179094_E(); GlStateManager.func_179137_b(start.field_72450_a, start.field_72448_b, start.field_72449_c);
        // Rotates the part's local +Y onto the segment direction, about their cross product, by
        // acos of the y component; when both are parallel the cross product vanishes, so a
        // downward direction gets a fixed 180-degree turn.
        if (axis.func_189985_c() > .00001) GlStateManager.func_179114_b((float) Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, unit.field_72448_b)))), (float) axis.field_72450_a, (float) axis.field_72448_b, (float) axis.field_72449_c);
        else if (unit.field_72448_b < 0) GlStateManager.func_179114_b(180, 1, 0, 0);
        // The 6-pixel box is .375 tall at this scale, so len/.375 stretches it to the segment
        // length.
        GlStateManager.func_179139_a(width, len / .375, width);
        part.func_78785_a(.0625F); GlStateManager.func_179121_F(); if (!normalized) GL11.glDisable(GL11.GL_NORMALIZE);
    }

    /** Draws the arm bent at the elbow between the given shoulder and hand points. */
    public void firstPerson(Vec3d shoulder, Vec3d hand) {
        Vec3d axis = hand.func_178788_d(shoulder); double len = Math.min(.59, axis.func_72433_c());
        Vec3d midpoint = shoulder.func_178787_e(axis.func_186678_a(.5)), down = new Vec3d(left ? -.4 : .4, -1, .1);
        // Keeps only the part of the sideways-biased down vector at right angles to the arm,
        // giving the direction of the elbow bend.
        Vec3d bend = down.func_178788_d(axis.func_72432_b().func_186678_a(down.func_72430_b(axis.func_72432_b()))).func_72432_b();
        // Treats each segment as .3 long: the elbow sits sqrt(.3² - (len/2)²) off the midpoint,
        // e.g. len .4 gives sqrt(.05) ≈ .22; capping len at .59 keeps this above zero.
        Vec3d elbow = midpoint.func_178787_e(bend.func_186678_a(Math.sqrt(Math.max(0, .09 - len * len * .25))));
        segment(upper, shoulder, elbow, left ? .52 : .60); segment(lower, elbow, hand, left ? .52 : .60);
    }
}
