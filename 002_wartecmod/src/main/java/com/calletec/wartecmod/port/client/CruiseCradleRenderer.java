/*
 * Draws a cruise build's launch cradle as solid untextured boxes in one flat colour, one per beam
 * from CruiseLaunchCradle.beams. render saves all GL attributes, turns the modelview so local +Z
 * runs from beam end a toward b, and has face emit the six sides as quads in that frame before the
 * attributes are restored.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.cruise.CruiseBuild;
import com.calletec.wartecmod.port.cruise.CruiseLaunchCradle;

import net.minecraft.util.math.Vec3d;

import org.lwjgl.opengl.GL11;

final class CruiseCradleRenderer {
    private CruiseCradleRenderer() {}

    static void render(CruiseBuild build) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_TEXTURE_2D); GL11.glEnable(GL11.GL_NORMALIZE);
        GL11.glColor4f(0.31F, 0.36F, 0.33F, 1.0F);
        for (CruiseLaunchCradle.Beam beam : CruiseLaunchCradle.beams(build)) {
            Vec3d d = beam.b.func_178788_d(beam.a); double length = d.func_72433_c(), r = beam.width / 2.0;
            GL11.glPushMatrix(); GL11.glTranslated(beam.a.field_72450_a, beam.a.field_72448_b, beam.a.field_72449_c);
            // Yaw about Y aims +Z horizontally: d=(1,0,0) gives atan2(1,0)=90°, turning +Z into
            // +X. The pitch then tilts it, e.g. d=(0,1,0) rotates -90° about X, turning +Z into
            // +Y.
            GL11.glRotated(Math.toDegrees(Math.atan2(d.field_72450_a, d.field_72449_c)), 0, 1, 0);
            GL11.glRotated(-Math.toDegrees(Math.atan2(d.field_72448_b, Math.hypot(d.field_72450_a, d.field_72449_c))), 1, 0, 0);
            GL11.glBegin(GL11.GL_QUADS);
            face(0,1,0,-r,r,0,r,r,0,r,r,length,-r,r,length);
            face(0,-1,0,-r,-r,length,r,-r,length,r,-r,0,-r,-r,0);
            face(-1,0,0,-r,-r,0,-r,r,0,-r,r,length,-r,-r,length);
            face(1,0,0,r,-r,length,r,r,length,r,r,0,r,-r,0);
            face(0,0,-1,-r,-r,0,r,-r,0,r,r,0,-r,r,0);
            face(0,0,1,-r,r,length,r,r,length,r,-r,length,-r,-r,length);
            GL11.glEnd(); GL11.glPopMatrix();
        }
        GL11.glPopAttrib();
    }

    // vertices are emitted in reverse order
    private static void face(float x, float y, float z, double... vertices) {
        // Reversing the order flips each quad's winding, which OpenGL uses to tell front faces
        // from back faces.
        GL11.glNormal3f(x, y, z);
        for (int i = vertices.length - 3; i >= 0; i -= 3)
            GL11.glVertex3d(vertices[i], vertices[i+1], vertices[i+2]);
    }
}
