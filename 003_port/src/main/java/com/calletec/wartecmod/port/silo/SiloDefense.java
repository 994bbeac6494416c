/*
 * Decides whether a silo interceptor can engage a strategic missile. Eligible targets are live,
 * non-debris missiles whose system is an ABM target. reachable steps forward tick by tick with
 * forecast until the predicted point lies within range and within what the interceptor covers
 * after its launch delay. select passes both tests to the tracking service as a filter.
 */
package com.calletec.wartecmod.port.silo;

import com.calletec.wartecmod.port.entity.EntityStrategicMissile;
import com.calletec.wartecmod.port.network.MissileTrackingService;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

public final class SiloDefense {
    public static final double RANGE = 40.0 * 40.0;
    public static final double SPEED = 9.0;
    public static final long ENERGY = 200_000L;
    private SiloDefense() {}

    public static boolean eligible(Entity target) {
        if (!(target instanceof EntityStrategicMissile) || target.field_70128_L) return false;
        EntityStrategicMissile missile = (EntityStrategicMissile) target;
        return !missile.isFallingDebris() && missile.getStrategicSystem().isAbmTarget();
    }

    public static boolean reachable(Entity target, Vec3d origin, int delay) {
        if (!eligible(target) || delay < 0) return false;
        int remaining = remaining(target);
        // Search window past the delay: ceil(1600 / 9) = 178 plus 24, so 202 ticks, also cut short
        // by the ticks the current flight phase has left.
        int horizon = delay + (int) Math.ceil(RANGE / SPEED) + 24;
        for (int tick = delay + 1; tick <= horizon && tick < remaining; tick++) {
            Vec3d point = forecast(target, tick).func_178788_d(origin);
            double distance = point.func_72433_c();
            // The point must sit no more than 2 blocks below the origin and within SPEED blocks
            // for each tick after launch. At tick delay + 10, that allows up to 90.
            if (Double.isFinite(distance) && point.field_72448_b >= -2.0 &&
                    distance <= RANGE && distance <= SPEED * (tick - delay)) return true;
        }
        return false;
    }

    public static Vec3d forecast(Entity target, int ticks) {
        EntityStrategicMissile missile = (EntityStrategicMissile) target;
        // Boosting missiles are extrapolated in a straight line, with vertical speed held at no
        // less than 0.5 so the forecast always climbs.
        if (!missile.isReentryVehicle()) {
            return target.func_174791_d().func_72441_c(target.field_70159_w * ticks,
                    Math.max(0.5, target.field_70181_x) * ticks, target.field_70179_y * ticks);
        }

        Vec3d aim = new Vec3d(missile.getTargetX(), missile.getTargetY(), missile.getTargetZ());
        Vec3d here = target.func_174791_d();
        Vec3d delta = aim.func_178788_d(here);
        double distance = delta.func_72433_c();
        if (distance < 0.001) return aim;

        // Part of the straight path still higher than 260 blocks above the target. From 560 above,
        // with a 700-block path: 700 * 300 / 560 = 375, about 208 ticks at 1.8. After 250 ticks it
        // travels 375 + 41.7 * 5.4 = 600.
        double upperDistance = delta.field_72448_b < -0.001
                ? distance * Math.max(0.0, here.field_72448_b - aim.field_72448_b - 260.0) / -delta.field_72448_b
                : 0.0;
        double upperTicks = upperDistance / 1.8;
        // Capped at the full distance, so the forecast stops at the aim point and never passes it.
        double travel = Math.min(distance, Math.min(ticks, upperTicks) * 1.8 + Math.max(0.0, ticks - upperTicks) * 5.4);
        return here.func_178787_e(delta.func_186678_a(travel / distance));
    }

    private static int remaining(Entity target) {
        // Boost phase ends at whichever comes first: the missile's boost ticks or the climb to
        // height 300.
        if (!((EntityStrategicMissile) target).isReentryVehicle()) {
            return Math.max(0, Math.min(((EntityStrategicMissile) target).boostTicksRemaining(),
                    (int) Math.ceil(Math.max(0.0, 300.0 - target.field_70163_u) / Math.max(0.5, target.field_70181_x))));
        }
        EntityStrategicMissile m = (EntityStrategicMissile) target;
        // Counts vertical height only. At 560 above the target, 300 / 1.8 + 260 / 5.4 = 214 ticks
        // after truncation.
        return (int) (Math.max(0.0, target.field_70163_u - m.getTargetY() - 260.0) / 1.8 +
                Math.min(260.0, Math.max(0.0, target.field_70163_u - m.getTargetY())) / 5.4);
    }

    public static Entity select(World world, Vec3d origin, long key, String team, int delay) {
        return MissileTrackingService.findLaunchThreat(world, origin, 4, RANGE, key, team,
                true, delay, t -> eligible(t) && reachable(t, origin, delay));
    }
}
