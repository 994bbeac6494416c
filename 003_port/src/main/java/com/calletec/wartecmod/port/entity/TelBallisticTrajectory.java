/*
 * Computes a launched missile's world position at a given tick. Horizontal motion eases from
 * origin to target along a smoothstep curve. Altitude follows a cubic Bezier whose two middle
 * control points sit at an arc height, plus a decaying separation boost taken from the ISKANDER
 * profile. Duration comes from horizontal distance and is recomputed on each call.
 */
package com.calletec.wartecmod.port.entity;

import net.minecraft.util.math.Vec3d;

public final class TelBallisticTrajectory {
    private TelBallisticTrajectory() {}

    public static int duration(Vec3d origin, Vec3d target) {
        double horizontal = Math.hypot(target.field_72450_a - origin.field_72450_a,
                target.field_72449_c - origin.field_72449_c);
        // Example: a horizontal distance of 320 gives ceil(100) + 80 = 180 ticks. Even a zero
        // distance lasts 80 ticks, so the divisions in point never divide by zero.
        return (int) Math.ceil(horizontal / 3.2d) + 80;
    }

    public static Vec3d point(Vec3d origin, Vec3d target, int tick) {
        // Clamping keeps ticks at or below 0 on the origin and ticks at or past the duration on
        // the target, because the boost term is zero at both ends.
        double progress = Math.max(0d, Math.min(1d, tick / (double) duration(origin, target)));
        double remaining = 1d - progress;
        double distance = Math.hypot(target.field_72450_a - origin.field_72450_a,
                target.field_72449_c - origin.field_72449_c);
        double arc = Math.max(origin.field_72448_b, target.field_72448_b)
                + Math.min(360d, 95d + distance * 0.045d);
        double position = progress * progress * (3d - 2d * progress);
        double altitude = remaining * remaining * remaining * origin.field_72448_b
                + 3d * remaining * remaining * progress * arc
                + 3d * remaining * progress * progress * arc
                + progress * progress * progress * target.field_72448_b;
        // Evaluates the same Bezier at tick 1 to measure the plain curve's height there.
        double durationInverse = 1d / duration(origin, target);
        double inverse = 1d - durationInverse;
        double tangent = inverse * inverse * inverse * origin.field_72448_b
                + 3d * inverse * inverse * durationInverse * arc
                + 3d * inverse * durationInverse * durationInverse * arc
                + durationInverse * durationInverse * durationInverse * target.field_72448_b;
        double separation = StrategicSystemProfile.ISKANDER.separationSpeed()
                - (tangent - origin.field_72448_b);
        // At tick 1 both scaling factors equal 1, so the altitude equals the origin height plus
        // separationSpeed. The boost then fades with remaining squared.
        altitude += separation * (1d - Math.exp(-Math.max(0, tick) / 20d))
                / (1d - Math.exp(-0.05d)) * remaining * remaining
                / (inverse * inverse);
        return new Vec3d(origin.field_72450_a + (target.field_72450_a - origin.field_72450_a) * position,
                altitude,
                origin.field_72449_c + (target.field_72449_c - origin.field_72449_c) * position);
    }
}
