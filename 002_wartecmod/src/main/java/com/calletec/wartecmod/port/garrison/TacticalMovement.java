package com.calletec.wartecmod.port.garrison;

import net.minecraft.util.math.MathHelper;

/** Deterministic tactical movement rules. */
public final class TacticalMovement {
    private TacticalMovement() {}

    /** 0-90 competence score used by tactical routines. */
    public static int quality(int command, int tactics, int composure, int fatigue, int stress) {
        // Weights are 4:4:2 over 10, with integer division. Example: command 50, tactics 60,
        // composure 40, fatigue 12, stress 20 gives 52-2-4=46.
        return MathHelper.func_76125_a((command * 4 + tactics * 4 + composure * 2) / 10 - fatigue / 6 - stress / 5, 0, 90);
    }

    /** Higher quality yields shorter bounds. */
    public static int boundLength(int quality) { return quality >= 60 ? 5 : quality >= 40 ? 7 : 10; }

    /** Spacing between followers; wider under threat. */
    public static double spacing(int quality, boolean threatened) {
        // The unthreatened range is 2.0-2.5; the threatened range is 2.2-3.4.
        return threatened ? 2.2 + quality / 90.0 * 1.2 : 2.0 + quality / 180.0;
    }

    /** Contact remains actionable longer with higher quality. */
    public static int contactMemory(int quality) { return 60 + quality; }

    /** Better control compares a larger neighbourhood of candidates. */
    public static int searchCandidates(int quality) { return quality >= 60 ? 24 : quality >= 40 ? 16 : 8; }

    /** Disciplined units value hard cover more heavily. */
    public static double coverWeight(int quality) { return 3.0 + quality * 0.15; }

    /** Movement speed factor; covering is slowest. */
    public static double speed(int quality, boolean threatened, boolean covering) {
        return covering ? 0.78 : threatened ? quality >= 60 ? 0.92 : 0.85 : 0.95;
    }

    /** While moving, heading turns by at most 8 degrees per call. */
    public static double heading(double previous, double movement, boolean moving) {
        // The wrapped difference takes the short way across 180. Example: 170 toward -170 is a
        // 20-degree difference, clamped to 8, giving 178.
        return moving ? previous + MathHelper.func_151237_a(MathHelper.func_76138_g(movement - previous), -8.0, 8.0) : previous;
    }
}
