/*
 * Finds a per-tick launch velocity that lands a shell on the target under constant gravity. It
 * tries every flight time from 8 to 600 ticks.
 */
package com.calletec.wartecmod.port.entity;

import net.minecraft.util.math.Vec3d;

public final class TubeArtilleryBallistics {
    public static final double GRAVITY = 0.08d;

    private TubeArtilleryBallistics() {}

    public static Vec3d solve(Vec3d origin, Vec3d target, double speed) {
        Vec3d delta = target.func_178788_d(origin);
        double horizontal = Math.hypot(delta.field_72450_a, delta.field_72449_c);
        // Returns null when the target is less than one block away horizontally or the offsets are
        // not finite.
        if (horizontal < 1d || !Double.isFinite(horizontal + delta.field_72448_b)) {
            return null;
        }

        Vec3d best = null;
        double bestError = Double.MAX_VALUE;
        for (int ticks = 8; ticks <= 600; ticks++) {
            double horizontalSpeed = horizontal / ticks;
            // Solves dy = v*t - g*t(t-1)/2 for v, so that gravity subtracted after each tick's
            // move brings the shell to the target height at tick t.
            double vertical = delta.field_72448_b / ticks + GRAVITY * (ticks - 1) / 2d;
            double elevation = Math.toDegrees(Math.atan2(vertical, horizontalSpeed));
            if (elevation < 12d || elevation > 70d)
                continue;
            if (horizontalSpeed * horizontalSpeed + vertical * vertical > speed * speed)
                continue;

            // Among times with elevation 12 to 70 degrees and a speed within the limit, keeps the
            // one closest to 45 degrees. Returns null if no time qualifies.
            double error = Math.abs(elevation - 45d);
            if (error < bestError) {
                bestError = error;
                best = new Vec3d(delta.field_72450_a / ticks, vertical, delta.field_72449_c / ticks);
            }
        }
        return best;
    }
}
