/*
 * Draws the cruise missile with untextured, flat-coloured boxes in the current GL transform.
 * renderLoaded sizes the body from the airframe part and lays a wing slab across it. When the
 * launch slot holds the booster, it adds a wider block behind the tail at negative Z. All the GL
 * state it changes sits inside one attribute push and pop, so the caller gets its texture and
 * normalize settings back.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.cruise.CruiseBuild;
import com.calletec.wartecmod.port.cruise.CruisePartDefinition;
import com.calletec.wartecmod.port.cruise.CruiseSlot;

import org.lwjgl.opengl.GL11;

/**
 * Draws a cruise missile along local +Z from the current origin: a body whose length and girth
 * follow the airframe, wings, and a booster behind it when one is fitted.
 */
final class CruiseRenderer {
    private CruiseRenderer() {}

    static void renderLoaded(CruiseBuild build) {
        CruisePartDefinition frame = build.getAirframe();
        // Hypersonic gives 5.0 blocks and supersonic 4.4; any other airframe value gets 3.6, and
        // only subsonic gets the thicker 0.26 radius.
        double length = frame == CruisePartDefinition.AIRFRAME_HYPERSONIC ? 5.0D : frame == CruisePartDefinition.AIRFRAME_SUPERSONIC ? 4.4D : 3.6D;
        double radius = frame == CruisePartDefinition.AIRFRAME_SUBSONIC ? 0.26D : 0.22D;
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_NORMALIZE);
        GL11.glColor4f(0.55F, 0.58F, 0.56F, 1.0F);
        box(-radius, -radius, 0.0D, radius, radius, length);
        GL11.glColor4f(0.4F, 0.43F, 0.41F, 1.0F);
        // The wings reach four radii to each side, are 0.06 thick and run from 45% to 60% of the
        // length; a supersonic frame gives x ±0.88 and z 1.98 to 2.64.
        box(-radius * 4.0D, -0.03D, length * 0.45D, radius * 4.0D, 0.03D, length * 0.6D);
        if (build.get(CruiseSlot.LAUNCH) == CruisePartDefinition.LAUNCH_BOOSTER) {
            GL11.glColor4f(0.3F, 0.3F, 0.3F, 1.0F);
            box(-radius * 1.2D, -radius * 1.2D, -1.2D, radius * 1.2D, radius * 1.2D, 0.0D);
        }
        GL11.glPopAttrib();
    }

    /**
     * Emits the six faces of the axis-aligned box between the two corners, each with its axis
     * normal; the normals face outward only when each first coordinate is the smaller one, as
     * every call here passes them.
     */
    private static void box(double x1, double y1, double z1, double x2, double y2, double z2) {
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glNormal3f(0, 1, 0); GL11.glVertex3d(x1, y2, z1); GL11.glVertex3d(x1, y2, z2); GL11.glVertex3d(x2, y2, z2); GL11.glVertex3d(x2, y2, z1);
        GL11.glNormal3f(0, -1, 0); GL11.glVertex3d(x1, y1, z1); GL11.glVertex3d(x2, y1, z1); GL11.glVertex3d(x2, y1, z2); GL11.glVertex3d(x1, y1, z2);
        GL11.glNormal3f(-1, 0, 0); GL11.glVertex3d(x1, y1, z1); GL11.glVertex3d(x1, y1, z2); GL11.glVertex3d(x1, y2, z2); GL11.glVertex3d(x1, y2, z1);
        GL11.glNormal3f(1, 0, 0); GL11.glVertex3d(x2, y1, z1); GL11.glVertex3d(x2, y2, z1); GL11.glVertex3d(x2, y2, z2); GL11.glVertex3d(x2, y1, z2);
        GL11.glNormal3f(0, 0, -1); GL11.glVertex3d(x1, y1, z1); GL11.glVertex3d(x1, y2, z1); GL11.glVertex3d(x2, y2, z1); GL11.glVertex3d(x2, y1, z1);
        GL11.glNormal3f(0, 0, 1); GL11.glVertex3d(x1, y1, z2); GL11.glVertex3d(x2, y1, z2); GL11.glVertex3d(x2, y2, z2); GL11.glVertex3d(x1, y2, z2);
        GL11.glEnd();
    }
}
