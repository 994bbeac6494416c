/*
 * Builds weapon attachment geometry from boxes, tubes and discs drawn in immediate mode, and
 * places each part with 4x4 column-major matrices taken from the named bone poses of a
 * SmallarmsModel.Frame. basis picks a bone's world matrix, turning modern weapons a quarter turn,
 * and mount moves that matrix's origin onto a socket for each attachment kind. render draws the
 * parts from those same matrices that sight and muzzle read, so the returned points line up with
 * what is drawn. render draws the suppressor, optic, grip and laser for an item, while laserWorld
 * separately draws the laser dot where the player's look ray meets a block. Both drawing entry
 * points create a WeaponRenderState and call its restore in a finally block together with a
 * closing func_179121_F.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryAttachments;
import com.calletec.wartecmod.port.infantry.InfantryContent;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Draws weapon attachments (suppressor, optics, grip, laser) from simple
 * immediate-mode boxes and rings.
 */
public final class WeaponAttachmentsRenderer {

    private WeaponAttachmentsRenderer() {}

    /**
     * Tints the shade with slightly less red and green than blue; for example .3 gives (.27, .291,
     * .3) at full alpha.
     */
    private static void color(float shade) {
        GlStateManager.func_179131_c(shade * .9f, shade * .97f, shade, 1f);
    }

    /**
     * Draws a box centred on (x, y, z) with full sizes w, h and d. Corners 0-3 lie on the z - d/2
     * face and 4-7 on the z + d/2 face; each row of f lists one face's corners, and the matching
     * row of n gives its outward normal in the order -Z, +Z, -X, +X, +Y, -Y.
     */
    private static void box(double x, double y, double z, double w, double h, double d, float shade) {
        double[][] p = {
            {x-w/2,y-h/2,z-d/2},{x+w/2,y-h/2,z-d/2},{x+w/2,y+h/2,z-d/2},{x-w/2,y+h/2,z-d/2},
            {x-w/2,y-h/2,z+d/2},{x+w/2,y-h/2,z+d/2},{x+w/2,y+h/2,z+d/2},{x-w/2,y+h/2,z+d/2}};
        int[][] f = {{0,3,2,1},{4,5,6,7},{0,4,7,3},{1,2,6,5},{3,7,6,2},{0,1,5,4}};
        float[][] n = {
            {0,0,-1},{0,0,1},{-1,0,0},{1,0,0},{0,1,0},{0,-1,0}};
        color(shade);
        GL11.glBegin(GL11.GL_QUADS);
        for (int i = 0; i < 6; i++) {
            GL11.glNormal3f(n[i][0], n[i][1], n[i][2]);
            for (int k : f[i])
                GL11.glVertex3d(p[k][0], p[k][1], p[k][2]);
        }
        GL11.glEnd();
    }

    /**
     * Draws a hollow tube around the Z axis from z back to z - len, with outer radius ro and inner
     * radius ri, in 24 segments of 15 degrees (angle = PI*k/12). Each segment emits four quads:
     * the outer wall with an outward normal, the inner wall wound the other way with an inward
     * normal, and end caps facing +Z at z and -Z at z - len.
     */
    private static void ring(double z, double ro, double ri, double len, float shade) {
        color(shade);
        final int n = 24;
        GL11.glBegin(GL11.GL_QUADS);
        for (int k = 0; k < n; k++) {
            double a0 = Math.PI * k / (n / 2.0), a1 = Math.PI * (k + 1) / (n / 2.0);
            double c0 = Math.cos(a0), s0 = Math.sin(a0), c1 = Math.cos(a1), s1 = Math.sin(a1);
            GL11.glNormal3d(c0, s0, 0);
            GL11.glVertex3d(ro * c0, ro * s0, z);
            GL11.glVertex3d(ro * c1, ro * s1, z);
            GL11.glVertex3d(ro * c1, ro * s1, z - len);
            GL11.glVertex3d(ro * c0, ro * s0, z - len);
            GL11.glNormal3d(-c0, -s0, 0);
            GL11.glVertex3d(ri * c0, ri * s0, z);
            GL11.glVertex3d(ri * c0, ri * s0, z - len);
            GL11.glVertex3d(ri * c1, ri * s1, z - len);
            GL11.glVertex3d(ri * c1, ri * s1, z);
            for (double zz : new double[] { z, z - len }) {
                GL11.glNormal3d(0, 0, zz == z ? 1 : -1);
                GL11.glVertex3d(ro * c0, ro * s0, zz);
                GL11.glVertex3d(ri * c0, ri * s0, zz);
                GL11.glVertex3d(ri * c1, ri * s1, zz);
                GL11.glVertex3d(ro * c1, ro * s1, zz);
            }
        }
        GL11.glEnd();
    }

    /**
     * Applies a column-major affine matrix to a point: entries 0-2, 4-6 and 8-10 are the X, Y and
     * Z axes and 12-14 are the origin, so (0, 0, 0) maps to the origin itself.
     */
    private static Vec3d point(double[] m, double x, double y, double z) {
        return new Vec3d(m[12] + m[0]*x + m[4]*y + m[8]*z,
            m[13] + m[1]*x + m[5]*y + m[9]*z, m[14] + m[2]*x + m[6]*y + m[10]*z);
    }

    private static void mat(double[] m) {
        FloatBuffer b = BufferUtils.createFloatBuffer(16);
        for (double v : m)
            b.put((float) v);
        // flip sets the position back to zero so the 16 written values are what glMultMatrix
        // reads; without it the buffer would have nothing remaining.
        b.flip();
        GL11.glMultMatrix(b);
    }

    private static double[] basis(ItemStack s, SmallarmsModel.Frame f, String n) {
        // The bone matrix is cloned so the axis swap below leaves the shared pose array unchanged.
        double[] m = f.pose.world[f.pose.find(n)].clone();
        // Modern models face another way: swap the X and Z basis axes.
        if (Arsenal.modern(s))
            for (int i = 0; i < 3; i++) {
                // The new X axis becomes minus the old Z and the new Z becomes the old X, a
                // quarter turn about Y that keeps handedness: X (1,0,0) and Z (0,0,1) become
                // (0,0,-1) and (1,0,0).
                double t = m[i];
                m[i] = -m[8 + i];
                m[8 + i] = t;
            }
        return m;
    }

    /**
     * Scale for the optic model: 0.52 for PM, 0.85 for any other modern weapon and 1.0 otherwise.
     * Both sight and render use it, so the eye point matches the drawn scope.
     */
    private static double opticSize(ItemStack s) {
        return s.func_77973_b() == InfantryContent.PM ? 0.52
            : Arsenal.modern(s) ? 0.85 : 1.0;
    }

    /**
     * Returns the matrix an attachment is drawn in, keyed by kind as render uses it: 2 for the
     * optic, 3 for the grip and 4 for the laser. Weapons that are not modern get the Root bone
     * unchanged and rely on the fixed offsets in render. Modern weapons keep Root's axes but move
     * the origin onto a socket.
     */
    private static double[] mount(ItemStack s, SmallarmsModel.Frame f, int kind) {
        double[] m = basis(s, f, "Root");
        if (!Arsenal.modern(s))
            return m;
        // The origin is pulled down by .151h and back by .045h. Once render scales by h and draws
        // the scope at height .151, the scope axis then sits 'up' above IronSightSocket; with h =
        // .85 and up = .035 the origin is at .035 - .128 = -.093 along Y. IGLA also shifts .12
        // along X.
        if (kind == 2) {
            Vec3d a = f.socket("IronSightSocket");
            double h = opticSize(s), up = s.func_77973_b() == InfantryContent.PM ? 0.023
                : s.func_77973_b() == InfantryContent.IGLA ? 0.055 : 0.035;
            for (int i = 0; i < 3; i++) {
                m[12 + i] = (i == 0 ? a.field_72450_a : i == 1 ? a.field_72448_b : a.field_72449_c)
                    + m[4 + i] * (up - .151 * h) - m[8 + i] * .045 * h
                    + (s.func_77973_b() == InfantryContent.IGLA ? m[i] * .12 : 0);
            }
        } else if (kind == 4
            && s.func_77973_b() == InfantryContent.PM) {
            // PM's laser hangs off the muzzle, placed .032 down and .287 forward along the Root
            // axes.
            Vec3d a = f.socket("MuzzleSocket");
            for (int i = 0; i < 3; i++)
                m[12 + i] = (i == 0 ? a.field_72450_a : i == 1 ? a.field_72448_b : a.field_72449_c)
                    - m[4 + i] * .032 + m[8 + i] * .287;
        } else {
            // The grip and any other laser start from Grip_L. Their Z offsets of .215 and .247
            // cancel the -.215 and -.247 depths at which render draws them, so each part ends up
            // near Grip_L, raised by .029 or .014.
            Vec3d g = f.socket("Grip_L");
            for (int i = 0; i < 3; i++)
                m[12 + i] = (i == 0 ? g.field_72450_a : i == 1 ? g.field_72448_b : g.field_72449_c)
                    + m[4 + i] * (kind == 3 ? .029 : .014)
                    + m[8 + i] * (kind == 3 ? .215 : .247);
            // Remove the grip socket's sideways offset so the part stays centred.
            Vec3d root = f.socket("Root");
            // slide is the Grip_L-minus-Root offset projected onto the X axis; subtracting slide
            // times X puts the mount on the same sideways line as Root.
            double slide = (g.field_72450_a - root.field_72450_a) * m[0]
                + (g.field_72448_b - root.field_72448_b) * m[1]
                + (g.field_72449_c - root.field_72449_c) * m[2];
            for (int i = 0; i < 3; i++)
                m[12 + i] -= slide * m[i];
        }
        return m;
    }

    /**
     * Returns the aiming eye point. With an optic it is the drawn scope centre, (0, .151, .055)
     * scaled by opticSize in the mount frame; without one it is the weapon's SightSocket.
     */
    public static Vec3d sight(ItemStack s, SmallarmsModel.Frame f) {
        if (InfantryAttachments.optic(s) > 0)
            return point(mount(s, f, 2), 0, .151 * opticSize(s), .055 * opticSize(s));
        return f.socket("SightSocket");
    }

    /**
     * With a suppressor the muzzle point moves to the suppressor's far end. render draws that end
     * at .015 - .172 = -.157 along the MuzzleSocket basis, close to the -.16 used here, and the .7
     * Z scale for PM brings it to about -.11, close to -.112.
     */
    public static Vec3d muzzle(ItemStack s, SmallarmsModel.Frame f) {
        return InfantryAttachments.suppressed(s) ? point(basis(s, f, "MuzzleSocket"), 0, 0,
            s.func_77973_b() == InfantryContent.PM ? -.112 : -.16) : f.socket("MuzzleSocket");
    }

    /**
     * first marks first-person drawing and only decides whether the scope tube is hidden while
     * aiming.
     */
    public static void render(ItemStack s, SmallarmsModel.Frame f, boolean first) {
        // Nothing is drawn and no GL state is touched when the item has none of the four
        // attachments.
        if (!InfantryAttachments.suppressed(s) && InfantryAttachments.optic(s) == 0
            && !InfantryAttachments.grip(s) && !InfantryAttachments.laser(s))
            return;

        WeaponRenderState render = new WeaponRenderState(false);
        GlStateManager.func_179094_E();
        GlStateManager.func_179090_x();
        GlStateManager.func_179129_p();
        // The finally block balances the func_179094_E above with func_179121_F and runs
        // render.restore even if drawing throws, so every inner func_179094_E must be matched
        // inside the try.
        try {
        if (InfantryAttachments.suppressed(s)) {
            GlStateManager.func_179094_E();
            // Suppressor: a main tube .172 long, five raised bands spaced .025 apart, and a narrow
            // end cap at -.172.
            mat(basis(s, f, "MuzzleSocket"));
            if (s.func_77973_b() == InfantryContent.PM)
                GlStateManager.func_179139_a(.62, .62, .7);
            GlStateManager.func_179137_b(0, 0, .015);
            ring(0, .023, .009, .172, .23f);
            for (int i = 0; i < 5; i++)
                ring(-.025 - i * .025, .024, .023, .004, .32f);
            ring(-.172, .021, .006, .004, .4f);
            GlStateManager.func_179121_F();
        }

        // This matrix level and the scale by h are applied even without an optic; in that case
        // nothing is drawn inside them.
        GlStateManager.func_179094_E();
        mat(mount(s, f, 2));
        double h = opticSize(s);
        GlStateManager.func_179139_a(h, h, h);
        int optic = InfantryAttachments.optic(s);
        if (optic > 0) {
            double scopeY = .151;
            if (s.func_77973_b() == InfantryContent.IGLA)
                box(-.075, .086, .045, .15, .012, .13, .3f);
            // The mount rail is drawn for any optic: a side plate, a base plate and six slats
            // spaced .022 apart from z -.012 to .098. IGLA gets an extra wider plate offset
            // towards -X.
            box(-.032, .067, .045, .009, .033, .15, .25f);
            box(0, .086, .045, .075, .012, .15, .3f);
            for (int i = 0; i < 6; i++)
                box(0, .094, -.012 + i * .022, .065, .004, .008, .37f);
            // Optic 1 is a compact sight with a small lens at z .068. Any other positive value
            // draws a scope whose tube runs from z .137 back to -.028, with its lens at .139.
            if (optic == 1) {
                box(0, .105, .045, .024, .028, .044, .29f);
                box(0, scopeY - .024, .045, .048, .018, .057, .28f);
                box(-.024, scopeY, .045, .008, .044, .04, .31f);
                box(.024, scopeY, .045, .008, .044, .04, .31f);
                box(0, scopeY + .022, .045, .048, .008, .04, .36f);
                lens(scopeY, .068, .019, false);
            } else {
                for (double z : new double[] { .105, -.005 })
                    box(0, .11, z, .033, .036, .012, .29f);
                GlStateManager.func_179094_E();
                GlStateManager.func_179137_b(0, scopeY, .137);
                // While aiming in first person the scope tube is hidden so it does not block the view.
                boolean firstSight = first && InfantryClient.aim(0f) > .92f;
                if (!firstSight)
                    ring(0, .026, .019, .165, .25f);
                ring(.004, .030, .019, .011, .36f);
                if (!firstSight)
                    ring(-.153, .030, .020, .016, .32f);
                // Seven thin bands from -.015 to -.033 behind the tube front stay visible even
                // while aiming.
                for (int i = 0; i < 7; i++)
                    ring(-.015 - i * .003, .027, .025, .0015, .34f);
                GlStateManager.func_179121_F();
                // Turret boxes, one on top of the scope axis and one on its +X side.
                box(0, scopeY + .032, .055, .022, .02, .023, .31f);
                box(.032, scopeY, .055, .02, .022, .023, .31f);
                lens(scopeY, .139, .018, true);
            }
        }
        GlStateManager.func_179121_F();

        if (InfantryAttachments.grip(s)) {
            GlStateManager.func_179094_E();
            mat(mount(s, f, 3));
            // Grip: a top plate, a .085-tall handle, a bottom cap and five finger ridges stepping
            // down by .013 from y -.047.
            box(0, -.029, -.215, .043, .01, .075, .30f);
            box(0, -.075, -.215, .027, .085, .033, .21f);
            box(0, -.116, -.215, .032, .010, .036, .29f);
            for (int i = 0; i < 5; i++)
                box(0, -.047 - i * .013, -.198, .029, .004, .003, .31f);
            GlStateManager.func_179121_F();
        }
        if (InfantryAttachments.laser(s)) {
            GlStateManager.func_179094_E();
            mat(mount(s, f, 4));
            box(.035, .014, -.247, .024, .022, .065, .27f);
            box(.036, .014, -.283, .020, .018, .008, .38f);
            // The emitter face is drawn unlit in fixed red, and 7 is GL_QUADS. It sits at z -.288,
            // just beyond the cap box's front face at -.283 - .004 = -.287, so the two surfaces do
            // not coincide.
            GlStateManager.func_179140_f();
            GlStateManager.func_179131_c(.9f, .05f, .03f, 1f);
            GL11.glBegin(7);
            GL11.glVertex3d(.031, .009, -.288);
            GL11.glVertex3d(.041, .009, -.288);
            GL11.glVertex3d(.041, .019, -.288);
            GL11.glVertex3d(.031, .019, -.288);
            GL11.glEnd();
            GlStateManager.func_179121_F();
        }
        } finally {
            GlStateManager.func_179121_F();
            render.restore();
        }
    }

    /**
     * Draws a translucent tinted disc of radius r facing along Z at height y, then a reticle .0002
     * in front of it: a crosshair for a scope, otherwise a small red dot.
     */
    private static void lens(double y, double z, double r, boolean scope) {
        // The lighting flag is read first so that lighting is turned back on at the end only if it
        // was on before.
        boolean lit = GL11.glIsEnabled(GL11.GL_LIGHTING);
        GlStateManager.func_179140_f();
        GlStateManager.func_179147_l();
        // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, so the disc at .16 alpha lets
        // the scene show through.
        GlStateManager.func_179112_b(770, 771);
        GlStateManager.func_179131_c(.18f, .38f, .40f, .16f);
        GL11.glBegin(GL11.GL_TRIANGLE_FAN);
        GL11.glVertex3d(0, y, z);
        // 33 rim points in steps of PI/16, where the last repeats the first to close the fan.
        for (int i = 0; i <= 32; i++) {
            double a = Math.PI * i / 16.0;
            GL11.glVertex3d(Math.cos(a) * r, y + Math.sin(a) * r, z);
        }
        GL11.glEnd();
        GlStateManager.func_179131_c(scope ? .15f : 1f, scope ? .12f : .08f, scope ? .10f : .03f, 1f);
        if (scope) {
            GL11.glBegin(GL11.GL_QUADS);
            for (int a = 0; a < 2; a++) {
                // Each crosshair bar is a quad .0007 thick and 1.7r long, drawn first horizontally
                // and then vertically.
                double sx = a == 0 ? r * .85 : .00035, sy = a == 0 ? .00035 : r * .85;
                GL11.glVertex3d(-sx, y - sy, z + .0002);
                GL11.glVertex3d(sx, y - sy, z + .0002);
                GL11.glVertex3d(sx, y + sy, z + .0002);
                GL11.glVertex3d(-sx, y + sy, z + .0002);
            }
            GL11.glEnd();
        } else {
            GL11.glBegin(6);
            GL11.glVertex3d(0, y, z + .0002);
            // 13 rim points in 30 degree steps close a dot of radius .0009.
            for (int i = 0; i <= 12; i++) {
                double a = Math.PI * i / 6.0;
                GL11.glVertex3d(Math.cos(a) * .0009, y + Math.sin(a) * .0009, z + .0002);
            }
            GL11.glEnd();
        }
        GlStateManager.func_179084_k();
        if (lit)
            GlStateManager.func_179145_e();
    }

    /** Draws the laser dot in world space where the player's look ray hits a block. */
    public static void laserWorld(float pt) {
        Minecraft mc = Minecraft.func_71410_x();
        // Returns without drawing unless both a player and a world exist and the held item is a
        // weapon with a laser.
        if (mc.field_71439_g == null || mc.field_71441_e == null
            || !(InfantryContent.weapon(mc.field_71439_g.func_184614_ca())
                && InfantryAttachments.laser(mc.field_71439_g.func_184614_ca())))
            return;
        Vec3d eye = mc.field_71439_g.func_174824_e(pt);
        // The ray runs 48 blocks from the eye along the look vector, both taken at partial tick
        // pt. A miss, or a result with no hit side, draws nothing.
        RayTraceResult hit = mc.field_71441_e.func_147447_a(eye, eye.func_178787_e(
            mc.field_71439_g.func_70676_i(pt).func_186678_a(48.0)),
            false, true, false);
        if (hit == null || hit.field_178784_b == null)
            return;
        Entity camera = mc.func_175606_aa();
        if (camera == null)
            return;
        // The camera position is interpolated between its previous and current coordinates by pt.
        // The translate below subtracts it, so the world-space hit point is drawn relative to the
        // camera.
        Vec3d cam = new Vec3d(
            camera.field_70142_S + (camera.field_70165_t - camera.field_70142_S) * pt,
            camera.field_70137_T + (camera.field_70163_u - camera.field_70137_T) * pt,
            camera.field_70136_U + (camera.field_70161_v - camera.field_70136_U) * pt);
        WeaponRenderState render = new WeaponRenderState(false);
        GlStateManager.func_179094_E();
        try {
        GlStateManager.func_179137_b(-cam.field_72450_a, -cam.field_72448_b, -cam.field_72449_c);
        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        GlStateManager.func_179131_c(1f, .05f, .025f, 1f);
        Vec3d n = new Vec3d(hit.field_178784_b.func_176730_m());
        // The dot sits .004 out from the face along its normal so it is not buried in the block
        // surface.
        Vec3d c = hit.field_72307_f.func_178787_e(n.func_186678_a(.004));
        // side can never be parallel to n: floor and ceiling hits (|n.y| > .5) use X and wall hits
        // use Y. up is then taken from n and side, giving a square .024 across in the plane of the
        // face.
        Vec3d side = Math.abs(n.field_72448_b) > .5 ? new Vec3d(1, 0, 0) : new Vec3d(0, 1, 0);
        Vec3d up = n.func_72431_c(side);
        double r = .012;
        GL11.glBegin(GL11.GL_QUADS);
        for (int[] k : new int[][] { {-1,-1},{1,-1},{1,1},{-1,1} }) {
            Vec3d q = c.func_178787_e(side.func_186678_a(k[0] * r))
                .func_178787_e(up.func_186678_a(k[1] * r));
            GL11.glVertex3d(q.field_72450_a, q.field_72448_b, q.field_72449_c);
        }
        GL11.glEnd();
        } finally {
            GlStateManager.func_179121_F();
            render.restore();
        }
    }
}
