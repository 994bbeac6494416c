package com.calletec.wartecmod.port.client;

import net.minecraft.util.math.Vec3d;

import org.lwjgl.opengl.GL11;

/**
 * Draws engine flames as additive cones pointing down local -Z (modern missiles) or -Y (strategic
 * stages); the length flickers with the exhaust's age.
 */
final class CruiseExhaustRenderer {
    private static final int SIDES = 12;

    private CruiseExhaustRenderer() {}

    /** A strategic stage's plume, wider and hotter on re-entry burns. */
    static void renderStrategic(float age, boolean reentry) {
        GL11.glPushMatrix();
        GL11.glRotatef(-90.0F, 1.0F, 0.0F, 0.0F);
        cone(reentry ? 0.9D : 0.6D, (reentry ? 6.0D : 9.0D) * flicker(age), age);
        GL11.glPopMatrix();
    }

    /** A missile's nozzle flame at offset, radius wide and length long. */
    static void renderModern(Vec3d offset, double radius, double length, float age) {
        GL11.glPushMatrix();
        GL11.glTranslated(offset.field_72450_a, offset.field_72448_b, offset.field_72449_c);
        cone(radius, length * flicker(age), age);
        GL11.glPopMatrix();
    }

    private static double flicker(float age) {
        return 0.85D + 0.15D * Math.sin(age * 2.3D);
    }

    private static void cone(double radius, double length, float age) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glDepthMask(false);
        GL11.glBegin(GL11.GL_TRIANGLE_FAN);
        GL11.glColor4f(1.0F, 0.95F, 0.7F, 0.9F);
        GL11.glVertex3d(0.0D, 0.0D, -length);
        GL11.glColor4f(1.0F, 0.55F, 0.15F, 0.6F);
        for (int i = 0; i <= SIDES; i++) {
            double a = Math.PI * 2.0D * i / SIDES;
            GL11.glVertex3d(Math.cos(a) * radius, Math.sin(a) * radius, 0.0D);
        }
        GL11.glEnd();
        GL11.glDepthMask(true);
        GL11.glPopAttrib();
    }
}
