/*
 * Draws a fixed interior shell of flat-coloured boxes around the viewer's eye. The shell is turned
 * by the vehicle's yaw and the given pitch, then offset by the chassis profile's seat values. GL
 * attributes and the matrix are saved first and restored at the end, so state changes stay local.
 * A speed bar and a parking-brake lamp reflect live vehicle state.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.VehicleChassisProfile;

import org.lwjgl.opengl.GL11;

/**
 * First-person interior volume, drawn around the driver's seat in world units.
 */
final class VehicleCockpitModel {
    private VehicleCockpitModel() {}

    static void render(EntityWarTechGroundVehicle vehicle, double x, double y, double z, float yaw, float pitch) {
        VehicleChassisProfile profile = VehicleChassisProfile.of(vehicle);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        GL11.glRotatef(-yaw - profile.frontYaw, 0.0F, 1.0F, 0.0F);
        // Seat and eye offsets are applied after both rotations, so every box coordinate below is
        // relative to the eye in the turned frame.
        GL11.glRotatef(pitch, 1.0F, 0.0F, 0.0F); GL11.glTranslated(profile.seatSide, profile.eyeHeight, profile.seatForward);
        GL11.glDisable(GL11.GL_TEXTURE_2D); GL11.glDisable(GL11.GL_CULL_FACE); GL11.glEnable(GL11.GL_DEPTH_TEST); GL11.glEnable(GL11.GL_LIGHTING);
        // The cab half-width is 0.70 for the two named profiles and 0.90 otherwise, and the walls
        // and frame below are built from it.
        double r = profile == VehicleChassisProfile.TOPOL || profile == VehicleChassisProfile.ORESHNIK ? 0.70 : 0.90;
        color(0.150F, 0.180F, 0.130F); box(-r, -1.05, -0.72, r, -0.92, 1.08);
        color(0.230F, 0.270F, 0.190F); box(-r, 0.360, -0.72, r, 0.430, 1.10); box(-r, -0.95, -0.73, r, 0.370, -0.65);
        box(-r, -0.95, -0.65, -r+0.06, -0.33, 1.02); box(r-0.06, -0.95, -0.65, r, -0.33, 1.02);
        color(0.200F, 0.240F, 0.170F); box(-r,-0.35,0.98,-r+0.065,0.38,1.06); box(r-0.065,-0.35,0.98,r,0.38,1.06); box(-r,-0.36,0.98,r,-0.29,1.07); box(-r,0.32,0.98,r,0.38,1.07);
        box(-r,-0.93,0.72,r,-0.44,1.03); color(0.075F, 0.095F, 0.090F); box(-r+0.06, -0.46, 0.67, r-0.06, -0.40, 1.01);
        color(0.080F, 0.105F, 0.095F); box(-0.43,-0.42,0.89,0.40,-0.31,0.95);
        GL11.glDisable(GL11.GL_LIGHTING); color(0.025F, 0.035F, 0.030F); box(-0.34,-0.392,0.882,0.10,-0.343,0.886);
        // Bar fill is |speed| / forwardSpeed clamped to 1, so half the forward speed gives 0.5.
        double power = Math.min(1.0, Math.abs(vehicle.getDriveSpeed()) / profile.forwardSpeed);
        // The bar is 0.010 wide at rest and gains 0.400 at full power, so its right edge moves
        // from -0.315 to 0.085, inside the dark strip that ends at 0.10.
        color(0.450F, 0.720F, 0.570F); box(-0.325,-0.380,0.878,-0.315+0.400*power,-0.355,0.881);
        color(vehicle.isParkingBrake() ? 0.960F : 0.180F, vehicle.isParkingBrake() ? 0.380F : 0.760F, 0.200F); box(0.19,-0.380,0.880,0.23,-0.350,0.885);
        // Depth writes are off for the faint glass, so it blends over anything drawn after it but
        // does not hide it.
        GL11.glEnable(GL11.GL_BLEND); GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); GL11.glDepthMask(false);
        GL11.glColor4f(0.550F, 0.700F, 0.750F, 0.035F); quad(-r+0.07,-0.28,1.025,r-0.07,0.32,1.025);
        GL11.glDepthMask(true); GL11.glPopMatrix(); GL11.glPopAttrib();
    }

    private static void color(float r, float g, float b) { GL11.glColor4f(r, g, b, 1.0F); }
    /**
     * The left edge sits at depth z and the right edge at z1, so unequal values slant the panel.
     */
    private static void quad(double x0,double y0,double z,double x1,double y1,double z1){GL11.glBegin(GL11.GL_QUADS);GL11.glNormal3f(0,0,-1);GL11.glVertex3d(x0,y0,z);GL11.glVertex3d(x0,y1,z);GL11.glVertex3d(x1,y1,z1);GL11.glVertex3d(x1,y0,z1);GL11.glEnd();}
    private static void box(double x0,double y0,double z0,double x1,double y1,double z1){GL11.glBegin(GL11.GL_QUADS);GL11.glNormal3f(0,0,-1);GL11.glVertex3d(x0,y0,z0);GL11.glVertex3d(x0,y1,z0);GL11.glVertex3d(x1,y1,z0);GL11.glVertex3d(x1,y0,z0);GL11.glNormal3f(0,0,1);GL11.glVertex3d(x1,y0,z1);GL11.glVertex3d(x1,y1,z1);GL11.glVertex3d(x0,y1,z1);GL11.glVertex3d(x0,y0,z1);GL11.glNormal3f(-1,0,0);GL11.glVertex3d(x0,y0,z1);GL11.glVertex3d(x0,y1,z1);GL11.glVertex3d(x0,y1,z0);GL11.glVertex3d(x0,y0,z0);GL11.glNormal3f(1,0,0);GL11.glVertex3d(x1,y0,z0);GL11.glVertex3d(x1,y1,z0);GL11.glVertex3d(x1,y1,z1);GL11.glVertex3d(x1,y0,z1);GL11.glNormal3f(0,1,0);GL11.glVertex3d(x0,y1,z0);GL11.glVertex3d(x0,y1,z1);GL11.glVertex3d(x1,y1,z1);GL11.glVertex3d(x1,y1,z0);GL11.glNormal3f(0,-1,0);GL11.glVertex3d(x0,y0,z1);GL11.glVertex3d(x0,y0,z0);GL11.glVertex3d(x1,y0,z0);GL11.glVertex3d(x1,y0,z1);GL11.glEnd();}
}
