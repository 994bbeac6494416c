package com.calletec.wartecmod.port.cruise;

import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;

/**
 * Where a loaded missile sits on its pad and the space it needs to leave it. Offsets are in the
 * model's frame (+Z forward) and turned into the world by yaw about Y, then pitch about X.
 */
public final class CruiseVisuals {
    /** How far along its launch line a missile must find no block. */
    private static final double CLEARANCE = 8.0D;

    private CruiseVisuals() {}

    /** Above the pad's centre: a rail holds the missile low, a booster cradle higher. */
    public static Vec3d launchOrigin(CruiseBuild build) {
        return new Vec3d(0.0D, build.get(CruiseSlot.LAUNCH) == CruisePartDefinition.LAUNCH_RAIL ? 1.1D : 1.6D, 0.0D);
    }

    /** The model-frame offset turned by pitch about X (negative lifts +Z) and then yaw about Y. */
    public static Vec3d worldOffset(Vec3d offset, float yaw, float pitch) {
        double p = Math.toRadians(pitch), w = Math.toRadians(yaw);
        double y = offset.field_72448_b * Math.cos(p) - offset.field_72449_c * Math.sin(p);
        double z = offset.field_72448_b * Math.sin(p) + offset.field_72449_c * Math.cos(p);
        return new Vec3d(offset.field_72450_a * Math.cos(w) + z * Math.sin(w), y, -offset.field_72450_a * Math.sin(w) + z * Math.cos(w));
    }

    /** The box along the first blocks of the launch line, at the rail's or booster's pitch, for a missile facing yaw. */
    public static AxisAlignedBB launchClearance(CruiseBuild build, Vec3d start, float yaw) {
        float pitch = build.get(CruiseSlot.LAUNCH) == CruisePartDefinition.LAUNCH_RAIL ? -12.0F : -65.0F;
        Vec3d end = start.func_178787_e(worldOffset(new Vec3d(0.0D, 0.0D, CLEARANCE), -yaw, pitch));
        return new AxisAlignedBB(start.field_72450_a, start.field_72448_b + 0.1D, start.field_72449_c,
                end.field_72450_a, end.field_72448_b, end.field_72449_c).func_72314_b(0.4D, 0.0D, 0.4D);
    }
}
