/*
 * aim predicts where the target will be after the rocket's flight, asks solution for a launch
 * angle, and feeds the solved flight time back for three rounds. solution scans angles and
 * bisects, and each probe calls trace, which returns the height and tick at which a 2D flight
 * crosses the horizontal distance. Any unreachable case yields null.
 */
package com.calletec.wartecmod.port.infantry;

import net.minecraft.util.math.Vec3d;

// Finds an RPG launch direction by simulating the flight tick by tick. The launch
// angle is first searched in 5 degree steps, then refined with 14 bisection steps.
public final class RpgBallistics {
    private RpgBallistics() {
    }

    /**
     * Speed grows by 0.15 per tick from 0.4 and reaches the 1.7 cap on tick 9, and later ticks
     * apply drag instead. A path longer than 128, or a flight over 100 ticks, returns null.
     */
    private static double[] trace(double horizontal, double angle) {
        double speed = 0.4;
        double drag = 0.997;
        double gravity = 0.008;
        double cruise = 1.7;
        double vx = speed * Math.cos(angle), vy = speed * Math.sin(angle);
        double x = 0, y = 0, path = 0;
        for (int tick = 1; tick <= 100; tick++) {
            if (tick < 10) {
                double current = Math.sqrt(vx * vx + vy * vy);
                double target = Math.min(cruise, current + 0.15);
                vx *= target / current;
                vy *= target / current;
            } else {
                vx *= drag;
                vy *= drag;
            }
            vy -= gravity;
            double nextX = x + vx, nextY = y + vy;
            path += Math.sqrt(vx * vx + vy * vy);
            if (path > 128) return null;
            if (nextX >= horizontal) {
                // Interpolates within the crossing tick, so the time is fractional, e.g. 12.4
                // ticks.
                double f = (horizontal - x) / vx;
                return new double[]{y + (nextY - y) * f, tick - 1 + f};
            }
            x = nextX;
            y = nextY;
        }
        return null;
    }

    private static double[] solution(double r, double h) {
        double low = Double.NaN;
        for (int degrees = -50; degrees <= 55; degrees += 5) {
            double a = Math.toRadians(degrees);
            double[] p = trace(r, a);
            if (p == null) continue;
            // Angles ascend, so the first one reaching height h brackets the answer with the
            // previous reachable angle, and the lower trajectory is found. If no angle came
            // before, as when -50 already reaches h, that angle is returned unrefined.
            if (p[0] >= h) {
                if (!Double.isFinite(low)) return new double[]{a, p[1]};
                double near = low, far = a;
                for (int step = 0; step < 14; step++) {
                    double mid = (near + far) * 0.5;
                    double[] q = trace(r, mid);
                    // A probe that fails to arrive is treated as too low.
                    if (q == null || q[0] < h) near = mid;
                    else far = mid;
                }
                double angle = (near + far) * 0.5;
                double[] q = trace(r, angle);
                return q == null ? null : new double[]{angle, q[1]};
            }
            low = a;
        }
        return null;
    }

    public static Vec3d aim(Vec3d displacement, Vec3d velocity) {
        if (!Double.isFinite(displacement.field_72450_a + displacement.field_72448_b + displacement.field_72449_c
                + velocity.field_72450_a + velocity.field_72448_b + velocity.field_72449_c)) return null;
        // The first flight-time guess for 30 horizontal blocks is 30 / 1.5 + 5 = 25 ticks.
        double time = Math.sqrt(displacement.field_72450_a * displacement.field_72450_a + displacement.field_72449_c
                * displacement.field_72449_c) / 1.5 + 5;
        double[] solved = null;
        Vec3d future = displacement;
        for (int i = 0; i < 3; i++) {
            future = displacement.func_178787_e(velocity.func_186678_a(time));
            double r = Math.sqrt(future.field_72450_a * future.field_72450_a + future.field_72449_c * future.field_72449_c);
            if (r < 1 || r > 128) return null;
            solved = solution(r, future.field_72448_b);
            if (solved == null) return null;
            time = solved[1];
        }
        double r = Math.sqrt(future.field_72450_a * future.field_72450_a + future.field_72449_c * future.field_72449_c);
        double cosine = Math.cos(solved[0]);
        // The horizontal direction scaled by the cosine, plus the sine upward, gives a unit
        // vector.
        return new Vec3d(future.field_72450_a / r * cosine, Math.sin(solved[0]),
                future.field_72449_c / r * cosine);
    }
}
