// Stand-in for the host class net.minecraft.util.math.MathHelper: holds only the members this mod calls.
package net.minecraft.util.math;

public final class MathHelper {
    private MathHelper() {}

    public static int func_76125_a(int v, int min, int max) { return v < min ? min : v > max ? max : v; }
    public static float func_76131_a(float v, float min, float max) { return v < min ? min : v > max ? max : v; }
    public static double func_151237_a(double v, double min, double max) { return v < min ? min : v > max ? max : v; }
    public static int func_76128_c(double v) { return (int) Math.floor(v); }

    /** Wraps an angle into [-180, 180). */
    public static float func_76142_g(float a) {
        a %= 360.0F;
        if (a >= 180.0F) a -= 360.0F;
        if (a < -180.0F) a += 360.0F;
        return a;
    }

    public static double func_76138_g(double a) {
        a %= 360.0D;
        if (a >= 180.0D) a -= 360.0D;
        if (a < -180.0D) a += 360.0D;
        return a;
    }
}
