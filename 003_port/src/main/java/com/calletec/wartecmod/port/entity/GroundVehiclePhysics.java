/*
 * Advances a vehicle's speed, steering and yaw by one tick from clamped driver input and a chassis
 * profile, then turns the speed into an x/z displacement along the hull heading. step builds a
 * Motion that cannot be changed, and withGrip can then add a bounded sideways slip taken from the
 * previous displacement. All easing goes through approach, which moves a value toward a target
 * without going past it.
 */
package com.calletec.wartecmod.port.entity;

/**
 * Pure arcade-vehicle math. Steering is authored in the vehicle frame and
 * projected through the hull yaw.
 */
public final class GroundVehiclePhysics {
    private GroundVehiclePhysics() {}

    public static final class Motion {
        public final double speed, steering, x, z;
        public final float yaw;

        Motion(double speed, double steering, float yaw, double x, double z) {
            this.speed = speed; this.steering = steering; this.yaw = yaw; this.x = x; this.z = z;
        }
    }

    public static Motion step(VehicleChassisProfile p, double speed, double steering, float yaw,
                              float throttle, float turn, boolean brake, boolean parking, boolean grounded) {
        throttle = finiteClamp(throttle);
        turn = finiteClamp(turn);

        // Low speed allows pivot turns; high speed automatically limits steering.
        double targetSteering = turn / (1.0 + 2.0 * Math.pow(Math.abs(speed) / p.forwardSpeed, 2.0));
        steering = approach(steering, targetSteering, Math.abs(turn) < 0.02 ? 0.095 : 0.07);

        // Throttle against the current direction of travel is treated as braking, and the
        // threshold ignores products that are close to zero.
        boolean opposing = speed * throttle < -0.0008;
        if (brake || parking || opposing) {
            speed = approach(speed, 0.0, p.brakeForce * (parking ? 1.35 : 1.0));
        } else if (Math.abs(throttle) > 0.02 && grounded) {
            double target = throttle >= 0.0F ? throttle * p.forwardSpeed : throttle * p.reverseSpeed;
            speed = approach(speed, target, p.acceleration);
        } else {
            // Coasting bleeds momentum without making the vehicle snap to zero.
            speed = approach(speed, 0.0, 0.0012 + Math.abs(speed) * 0.009);
        }
        // Any leftover speed under 0.0012 is set to zero, so a vehicle that has stopped reports
        // exactly zero.
        if (Math.abs(speed) < 0.0012) speed = 0.0;

        double yawDelta = 0.0;
        if (grounded && !parking && !brake) {
            if (p.tracked) {
                // Tracked hulls still turn at zero speed: pivot goes from 0.90 at rest up to 1.55
                // at forwardSpeed or faster.
                double pivot = 0.90 + Math.min(1.0, Math.abs(speed) / p.forwardSpeed) * 0.65;
                yawDelta = -steering * pivot;
            } else {
                // The speed sign flips the turn direction when reversing.
                yawDelta = -Math.toDegrees(speed * Math.tan(steering * Math.toRadians(32.0)) / p.wheelbase);
            }
        }
        yaw += (float) yawDelta;
        double yawRad = Math.toRadians(yaw + p.frontYaw);
        // The heading vector is (-sin, cos) of yaw plus frontYaw, so when both are zero the
        // vehicle moves along +z.
        return new Motion(speed, steering, yaw, -Math.sin(yawRad) * speed, Math.cos(yawRad) * speed);
    }

    public static float finiteClamp(float input) {
        if (Float.isNaN(input) || Float.isInfinite(input)) return 0.0F;
        return Math.max(-1.0F, Math.min(1.0F, input));
    }

    public static Motion withGrip(Motion next, double previousX, double previousZ,
                                  VehicleChassisProfile p, double grip) {
        double rad = Math.toRadians(next.yaw + p.frontYaw);
        double rx = Math.cos(rad), rz = Math.sin(rad);
        double side = previousX * rx + previousZ * rz;
        // Only the part of the previous displacement along the lateral axis carries over. Grip 1
        // gives no slip, grip 0 or less keeps 90%, and the result is capped at ±0.08.
        double slip = side * Math.max(0.0, Math.min(0.90, 1.0 - grip));
        slip = Math.max(-0.08, Math.min(0.08, slip));
        return new Motion(next.speed, next.steering, next.yaw, next.x + rx * slip, next.z + rz * slip);
    }

    /**
     * A value that already equals the target comes back unchanged; any other value moves by at
     * most step.
     */
    public static double approach(double value, double target, double step) {
        if (value < target) return Math.min(target, value + step);
        return Math.max(target, value - step);
    }
}
