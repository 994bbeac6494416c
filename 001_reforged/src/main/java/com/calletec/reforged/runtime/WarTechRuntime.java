/*
 * Keeps, for each server level, the set of registered war machine positions and finds the nearest
 * launcher among them. Callers add and remove positions as machines appear and go away. Lookups
 * copy the set under its lock, then read each block entity to check that it is a launcher. Levels
 * are weak keys, so a level's set does not hold the level in memory.
 */
package com.calletec.reforged.runtime;

import com.calletec.reforged.block.entity.WarMachineBlockEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class WarTechRuntime {
    private static final Map<ServerLevel, Set<BlockPos>> MACHINES = Collections.synchronizedMap(new WeakHashMap<>());

    private WarTechRuntime() {
    }

    public static void addMachine(ServerLevel level, BlockPos pos) {
        MACHINES.computeIfAbsent(level, ignored -> Collections.synchronizedSet(new HashSet<>())).add(pos.m_7949_());
    }

    public static void removeMachine(ServerLevel level, BlockPos pos) {
        Set<BlockPos> positions = MACHINES.get(level);
        if (positions != null) positions.remove(pos);
    }

    public static WarMachineBlockEntity nearestLauncher(ServerLevel level, BlockPos origin, double radius) {
        Set<BlockPos> positions = MACHINES.get(level);
        if (positions == null) return null;
        WarMachineBlockEntity best = null;
        // The bound starts at radius squared and shrinks to each accepted machine's distance
        // value; radius 10 admits values up to 100. Because the test is ">", a later machine at an
        // equal distance replaces the earlier one.
        double bestDistance = radius * radius;
        for (BlockPos pos : ListCopy.copy(positions)) {
            double distance = pos.m_123331_(origin);
            // Positions whose block entity is missing or not a launcher are skipped but stay
            // registered.
            if (distance > bestDistance || !(level.m_7702_(pos) instanceof WarMachineBlockEntity machine) || !machine.isLauncher()) continue;
            best = machine;
            bestDistance = distance;
        }
        return best;
    }

    private static final class ListCopy {
        private static Set<BlockPos> copy(Set<BlockPos> source) {
            // Iteration over a synchronized set must hold its monitor, so the set is copied under
            // the lock and the loop then reads block entities without holding it.
            synchronized (source) {
                return Set.copyOf(source);
            }
        }
    }
}
