package com.calletec.wartecmod.port.garrison;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.World;

/**
 * Per-world budget that limits path requests and other requests separately.
 * Counters reset once per world tick.
 */
public final class GarrisonBudget {
    private static final Map<World, long[]> budgets = new WeakHashMap<>();

    private GarrisonBudget() {}

    public static boolean take(World world, boolean path) {
        // The slots hold the last tick seen, the path count and the other count. The -1 forces a
        // reset on first use.
        long[] state = budgets.computeIfAbsent(world, w -> new long[]{-1, 0, 0});
        if (state[0] != world.func_82737_E()) {
            state[0] = world.func_82737_E();
            state[1] = 0;
            state[2] = 0;
        }
        int i = path ? 1 : 2;
        // Allows up to 6 path and 12 other requests per tick, and a refused request is not
        // counted.
        int limit = path ? 6 : 12;
        if (state[i] >= limit) return false;
        state[i]++;
        return true;
    }
}
