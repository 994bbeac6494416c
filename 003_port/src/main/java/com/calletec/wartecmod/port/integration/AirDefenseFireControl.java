package com.calletec.wartecmod.port.integration;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;

/** Lead and launch-window arithmetic for air-defence interceptors. */
public final class AirDefenseFireControl {
    private AirDefenseFireControl() {}

    /** Interceptor speed in blocks per tick: 3 for tier 1, 4.5 for tier 2, 6 above. */
    private static double speed(int tier) {
        return tier <= 1 ? 3.0D : tier == 2 ? 4.5D : 6.0D;
    }

    /**
     * Where the target will be when an interceptor launched after delay ticks reaches it,
     * assuming the target holds its velocity; refined twice from the flight time.
     */
    public static Vec3d lead(Entity target, Vec3d sensor, int delay, int tier) {
        Vec3d velocity = new Vec3d(target.field_70159_w, target.field_70181_x, target.field_70179_y);
        Vec3d point = target.func_174791_d();
        for (int i = 0; i < 3; i++) {
            double ticks = delay + point.func_72438_d(sensor) / speed(tier);
            point = target.func_174791_d().func_178787_e(velocity.func_186678_a(ticks));
        }
        return point;
    }

    /** Whether an interceptor launched after delay ticks still meets the target inside range. */
    public static boolean canLaunch(Entity target, Vec3d origin, int range, int tier, int delay) {
        return lead(target, origin, delay, tier).func_72438_d(origin) <= range;
    }
}
