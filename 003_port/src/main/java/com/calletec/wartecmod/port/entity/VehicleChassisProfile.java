/*
 * Holds fixed driving and size figures for each drivable ground vehicle and turns a vehicle into
 * one of them. of() checks the modern profiles first and indexes MODERN by their ordinal. It then
 * checks Caesar, then a switch whose default is COMMAND. isDrivable names the same profiles that
 * of() handles explicitly. offset, seat and eyes rotate a local seat point by hull pitch and by
 * yaw plus frontYaw, giving a vector relative to the vehicle's position.
 */
package com.calletec.wartecmod.port.entity;

import net.minecraft.util.math.Vec3d;

public final class VehicleChassisProfile {
    /**
     * Constructor arguments run in this order: tracked, forward speed, reverse speed,
     * acceleration, brake force, wheelbase, width, length, frontYaw, seat side, seat forward, seat
     * height and eye height. ISKANDER, TOPOL, ORESHNIK and COMMAND use a frontYaw of 180, so their
     * offsets and hulls face the opposite way to the entity yaw.
     */
    public static final VehicleChassisProfile ISKANDER = new VehicleChassisProfile(false, .270, .120, .0075, .030, 7.4, 3.55, 12.35, 180f, -.78, 5.32, 2.03, 2.60), TOPOL = new VehicleChassisProfile(false, .270, .120, .0048, .022, 11.2, 5.20, 18.55, 180f, -1.24, 8.27, 1.63, 2.42), ORESHNIK = new VehicleChassisProfile(false, .270, .120, .0055, .025, 9.7, 4.67, 16.78, 180f, -1.06, 7.36, 1.50, 2.28), TOR = new VehicleChassisProfile(true, .420, .200, .012, .041, 3.9, 3.28, 6.4, 0f, -.47, 2.30, 1.05, 1.72), PANTSIR = new VehicleChassisProfile(false, .460, .220, .012, .040, 4.6, 2.18, 7.87, 0f, -.55, 2.75, 1.17, 1.9), ARTILLERY = new VehicleChassisProfile(false, .380, .180, .0085, .032, 5.6, 3.0, 8.76, 0f, -.64, 3.85, 1.27, 2.03), CAESAR = new VehicleChassisProfile(false, .440, .200, .011, .040, 5.7, 3.1, 9.6, 0f, -.65, 3.2, 1.5, 2.28), COMMAND = new VehicleChassisProfile(false, .360, .170, .009, .034, 4.1, 2.64, 6.53, 180f, -.55, 1.78, 1.18, 1.95);
    public final boolean tracked;
    public final double forwardSpeed, reverseSpeed, acceleration, brakeForce, wheelbase, width, length, seatSide, seatForward, seatHeight, eyeHeight;
    /**
     * Degrees, added to the entity yaw wherever this profile is rotated, including by
     * VehicleCollisionHull.
     */
    public final float frontYaw;
    private VehicleChassisProfile(boolean t,double f,double r,double a,double b,double w,double wd,double l,float y,double s,double fw,double h,double e){tracked=t;forwardSpeed=f;reverseSpeed=r;acceleration=a;brakeForce=b;wheelbase=w;width=wd;length=l;frontYaw=y;seatSide=s;seatForward=fw;seatHeight=h;eyeHeight=e;}
    /**
     * Caesar is tested before the switch, so it gets its own profile. Air defense uses TOR only
     * for visual variant 0 and PANTSIR for any other variant. Every profile not listed, drivable
     * or not, falls back to COMMAND.
     */
    public static VehicleChassisProfile of(EntityWarTechGroundVehicle vehicle) { ModernVehicleProfile m = ModernVehicleProfile.of(vehicle.getProfile()); if (m != null) return MODERN[m.ordinal()]; if (vehicle.getProfile() == WarTechEntityProfile.ARTILLERY_CAESAR) return CAESAR; switch(vehicle.getProfile()) { case TACTICAL_ISKANDER: return ISKANDER; case STRATEGIC_TOPOL_M: case STRATEGIC_YARS: return TOPOL; case STRATEGIC_ORESHNIK: return ORESHNIK; case MOBILE_AIR_DEFENSE: return vehicle.getVisualVariant()==0?TOR:PANTSIR; case MOBILE_ARTILLERY: return ARTILLERY; default: return COMMAND; } }
    /**
     * Mirrors the explicit cases of of(), with COMMAND_TRUCK taking the place of the default
     * branch. Callers can use it to tell which vehicles have a real chassis profile rather than
     * the COMMAND fallback.
     */
    public static boolean isDrivable(WarTechEntityProfile p) { return p == WarTechEntityProfile.ARTILLERY_CAESAR || ModernVehicleProfile.of(p) != null || p == WarTechEntityProfile.COMMAND_TRUCK || p == WarTechEntityProfile.MOBILE_AIR_DEFENSE || p == WarTechEntityProfile.MOBILE_ARTILLERY || p == WarTechEntityProfile.TACTICAL_ISKANDER || p == WarTechEntityProfile.STRATEGIC_TOPOL_M || p == WarTechEntityProfile.STRATEGIC_ORESHNIK || p == WarTechEntityProfile.STRATEGIC_YARS; }
    // Rotates a local offset by pitch, then by the hull yaw (including the model's front direction).
    public Vec3d offset(double side,double h,double forward,float yaw,float pitch){double p=Math.toRadians(pitch),ch=h*Math.cos(p)-forward*Math.sin(p),cf=forward*Math.cos(p)+h*Math.sin(p),y=Math.toRadians(yaw+frontYaw);return new Vec3d(Math.cos(y)*side-Math.sin(y)*cf,ch,Math.sin(y)*side+Math.cos(y)*cf);}
    /**
     * Seat and eyes share the side and forward offsets and differ only in height. For example,
     * ISKANDER at yaw 0 and pitch 0 rotates by 180 degrees, so its seat (-.78, 2.03, 5.32) becomes
     * (0.78, 2.03, -5.32).
     */
    public Vec3d seat(float yaw,float pitch){return offset(seatSide,seatHeight,seatForward,yaw,pitch);} public Vec3d eyes(float yaw,float pitch){return offset(seatSide,eyeHeight,seatForward,yaw,pitch);}
    // Indexed by ModernVehicleProfile ordinal.
    private static final VehicleChassisProfile[] MODERN=new VehicleChassisProfile[]{
        new VehicleChassisProfile(false,.460,.200,.012,.042,4.6,3.27,8.2,0f,-.68,3.10,1.55,2.33),
        new VehicleChassisProfile(false,.480,.210,.013,.045,4.8,3.30,8.1,0f,-.67,2.90,1.48,2.26),
        new VehicleChassisProfile(false,.380,.170,.009,.035,6.3,3.43,11.0,0f,-.75,4.20,1.55,2.33),
        new VehicleChassisProfile(false,.360,.160,.0085,.034,6.8,4.0,11.0,0f,-.83,4.20,1.68,2.46),
        new VehicleChassisProfile(true,.360,.180,.010,.040,4.8,3.44,10.36,0f,-.65,3.80,1.42,2.20),
        new VehicleChassisProfile(false,.420,.180,.011,.042,4.8,2.94,9.04,0f,-.60,3.25,1.42,2.20),
        new VehicleChassisProfile(true,.320,.160,.009,.038,4.8,3.87,10.28,0f,-.65,3.80,1.55,2.33)};
}
