/*
 * Fixed silo shaft measurements, a rotation from local offsets to world positions, and an eased
 * ejection curve for missile variants.
 */
package com.calletec.wartecmod.port.silo;

import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;

public final class SiloGeometry {
    public static final int DEPTH = 32;
    public static final int START_DEPTH = 26;
    public static final int RADIUS = 8;
    public static final int[] FLOORS = {-29, -23, -17, -11, -5};

    private SiloGeometry() {}

    /**
     * Rotates local offsets by facing around the anchor. Local (1,0,2) maps to (-2,0,1) for WEST
     * and (2,0,-1) for EAST. NORTH negates both axes.
     */
    public static BlockPos at(BlockPos anchor, EnumFacing facing, int x, int y, int z) {
        switch (facing) {
            case WEST: return anchor.func_177982_a(-z, y, x);
            case NORTH: return anchor.func_177982_a(-x, y, -z);
            case EAST: return anchor.func_177982_a(z, y, -x);
            default: return anchor.func_177982_a(x, y, z);
        }
    }

    public static double length(int variant) { return variant == 2 ? 13.6 : 15.3; }
    public static double width(int variant) { return variant == 2 ? 2.2 : 1.7775; }
    public static double ejectionDistance(int variant) { return 29.5; }

    /**
     * Eases over 30 ticks to 29.5 blocks. At tick 15, t = 0.5 gives 29.5 * 0.4125 ≈ 12.2. Clamping
     * holds it at 0 before start and 29.5 after.
     */
    public static double ejectionTravel(double tick) {
        double t = Math.max(0.0, Math.min(1.0, tick / 30.0));
        return ejectionDistance(1) * (0.65 * t + 0.35 * t * t);
    }

    /**
     * Per-tick step of the curve; 0 at tick 0 and after tick 31.
     */
    public static double ejectionSpeed(double tick) { return ejectionTravel(tick) - ejectionTravel(tick - 1.0); }

    public static boolean floor(int y) {
        for (int f : FLOORS) if (f == y) return true;
        return false;
    }
}
