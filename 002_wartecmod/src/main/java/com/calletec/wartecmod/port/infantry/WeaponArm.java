package com.calletec.wartecmod.port.infantry;

/** Two-bone IK for the arms holding a weapon. */
public final class WeaponArm {
    private WeaponArm() {}

    /** Returns the elbow position for the given shoulder and wrist; the segments stretch beyond full reach. */
    public static double[] solve(double[] shoulder, double[] wrist, boolean left) {
        double[] direction = new double[3]; double distance = 0;
        for (int i = 0; i < 3; i++) {
            direction[i] = wrist[i] - shoulder[i];
            distance += direction[i] * direction[i];
        }
        distance = Math.sqrt(distance);
        if (distance < 1.0E-8D) {
            /* Coincident points give no bend plane; place the elbow below the shoulder. */
            return new double[] { shoulder[0], shoulder[1] - 0.34D, shoulder[2] };
        }
        for (int i = 0; i < 3; i++) direction[i] /= distance;
        /* Beyond full reach both segments are scaled so the arm stays straight. */
        double limb = Math.max(1.0D, distance / 0.699D);
        double upper = 0.35D * limb, lower = 0.35D * limb;
        // With equal segments the elbow projects onto the midpoint of the shoulder-wrist line.
        double shoulderToProjection = distance * 0.5D;
        /* The clamp guards against rounding at full extension. */
        double bendHeight = Math.sqrt(Math.max(0.0D, upper * upper - shoulderToProjection * shoulderToProjection));
        // Bend hint, mirrored in x for the left arm; only its part orthogonal to the arm is used.
        double[] down = { left ? -0.8D : 0.8D, -1.0D, -0.1D };
        double dot = 0;
        for (int i = 0; i < 3; i++) dot += down[i] * direction[i];
        double orthogonalLength = 0;
        for (int i = 0; i < 3; i++) {
            down[i] -= dot * direction[i];
            orthogonalLength += down[i] * down[i];
        }
        double[] bend;
        if (orthogonalLength < 1.0E-8D) {
            // If the hint is parallel to the arm, use a perpendicular in the x-y plane, or the x
            // axis when the arm lies along z.
            bend = new double[] { direction[1], -direction[0], 0.0D };
            orthogonalLength = bend[0] * bend[0] + bend[1] * bend[1];
            if (orthogonalLength < 1.0E-8D) {
                bend = new double[] { 1.0D, 0.0D, 0.0D };
                orthogonalLength = 1;
            }
        } else {
            bend = down;
        }
        // Scales the bend vector to length bendHeight.
        double scale = bendHeight / Math.sqrt(orthogonalLength);
        double[] elbow = new double[3];
        for (int i = 0; i < 3; i++) {
            elbow[i] = shoulder[i] + direction[i] * shoulderToProjection + bend[i] * scale;
        }
        return elbow;
    }
}
