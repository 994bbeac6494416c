/*
 * Adjusts a reload pose: pulls ReloadRound toward LoadedRound and, from about 0.35 to 2.8 seconds,
 * blends the support hand toward a grip point beside the round.
 */
package com.calletec.wartecmod.port.infantry;

public final class RpgReloadPose {
    private RpgReloadPose() {
    }

    /**
     * Smoothstep on v clamped to 0..1, so 0.5 maps to 0.5.
     */
    private static double smooth(double v) {
        v = Math.max(0, Math.min(1, v));
        return v * v * (3 - 2 * v);
    }

    public static void apply(InfantryAnimation.Pose p, double seconds) {
        int round = p.find("ReloadRound");
        int loaded = p.find("LoadedRound");
        int support = p.find("SupportHandTarget");
        if (round < 0 || loaded < 0 || support < 0) return;
        double[] r = p.t[round];
        double[] seat = p.t[loaded];
        // Keeps the round within a soft 0.62 range of its seat along x and
        // shrinks its y and z offsets.
        double dx = r[0] - seat[0];
        r[0] = seat[0] + 0.62 * Math.tanh(dx / 0.62);
        r[1] = seat[1] + (r[1] - seat[1]) * 0.65;
        r[2] = seat[2] + (r[2] - seat[2]) * 0.65;
        // handoff rises from 0.35 to 0.75 s, holds at 1 until 2.15 s and falls to 0 by 2.80 s.
        double handoff = smooth((seconds - 0.35) / 0.40)
                * (1 - smooth((seconds - 2.15) / 0.65));
        double[] grip = new double[]{r[0] + 0.22, r[1] - 0.035, r[2] + 0.035};
        for (int k = 0; k < 3; k++) p.t[support][k] += (grip[k] - p.t[support][k]) * handoff;
    }
}
