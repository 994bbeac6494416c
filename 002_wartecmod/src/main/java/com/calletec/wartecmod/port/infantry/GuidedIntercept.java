/*
 * Computes lead and closest-approach geometry for a projectile against a target moving in a
 * straight line at constant velocity. lead solves for an intercept time and returns where the
 * target will be at that time. closestFraction and missDistance measure how close a straight
 * segment passes a moving center, and missDistance reuses closestFraction so both sample the same
 * instant. No method keeps state.
 */
package com.calletec.wartecmod.port.infantry;

import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;

public final class GuidedIntercept {
    private GuidedIntercept() {}

    // Aim point where a projectile of the given speed meets a target moving at constant velocity.
    public static Vec3d lead(Vec3d shooter, Vec3d target, Vec3d velocity, double speed) {
        Vec3d offset = target.func_178788_d(shooter);
        // These are the coefficients of |offset + velocity·t|² = (speed·t)², which holds when the
        // projectile reaches the target at time t. Example: a target 10 ahead moving 1 sideways,
        // with speed 2, gives -3t² + 0t + 100 = 0, so t ≈ 5.77.
        double quadratic = velocity.func_189985_c() - speed * speed;
        double linear = 2.0 * offset.func_72430_b(velocity);
        double constant = offset.func_189985_c();
        double time = 0.0;
        // Equal speeds make the equation linear. It has a positive root only when the target
        // closes in (linear < 0); otherwise time stays 0 and the current target position is
        // returned.
        if (Math.abs(quadratic) < 1.0e-8) {
            if (linear < 0.0) time = -constant / linear;
        } else {
            double discriminant = linear * linear - 4.0 * quadratic * constant;
            if (discriminant >= 0.0) {
                double root = Math.sqrt(discriminant);
                double first = (-linear - root) / (2.0 * quadratic);
                double second = (-linear + root) / (2.0 * quadratic);
                time = first > 0.0 ? first : second > 0.0 ? second : 0.0;
                // The sign of quadratic decides which root is larger, so the smaller of two
                // positive roots is picked explicitly.
                if (second > 0.0 && first > 0.0) time = Math.min(first, second);
            }
        }
        // The lead is capped at 40 time units, then scaled down so the target is never projected
        // more than 64 units along its velocity.
        time = MathHelper.func_151237_a(time, 0.0, 40.0);
        double targetDistance = velocity.func_72433_c() * time;
        if (targetDistance > 64.0) time *= 64.0 / targetDistance;
        return target.func_178787_e(velocity.func_186678_a(time));
    }

    // Fraction along the segment from -> to at which the moving center comes closest.
    public static double closestFraction(Vec3d from, Vec3d to, Vec3d center,
            Vec3d motion) {
        Vec3d position = from.func_178788_d(center);
        // This is the segment's motion relative to the center, which is taken to move by motion
        // over the whole segment.
        Vec3d relative = to.func_178788_d(from).func_178788_d(motion);
        return relative.func_189985_c() < 1.0e-10 ? 0.0
                : MathHelper.func_151237_a(-position.func_72430_b(relative)
                / relative.func_189985_c(), 0.0, 1.0);
    }

    /**
     * Example: from the origin to (10,0,0), with a still center at (5,1,0), gives fraction 0.5 and
     * a miss of 1.
     */
    public static double missDistance(Vec3d from, Vec3d to, Vec3d center,
            Vec3d motion) {
        double time = closestFraction(from, to, center, motion);
        return from.func_178787_e(to.func_178788_d(from).func_186678_a(time))
                .func_72438_d(center.func_178787_e(motion.func_186678_a(time)));
    }
}
