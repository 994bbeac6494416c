package com.calletec.wartecmod.port.integration;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Keeps the chunks under flying missiles and shells loaded. Each world holds at most FLIGHTS
 * tracked flights; a flight's ticket is dropped when it dies or is untracked.
 */
public final class MissileChunkLoader {
    public static final int FLIGHTS = 64;
    private static final Map<World, Set<Entity>> TICKETS = new WeakHashMap<>();

    private MissileChunkLoader() {}

    private static Set<Entity> tickets(World world) {
        Set<Entity> held = TICKETS.computeIfAbsent(world, w -> new HashSet<>());
        held.removeIf(e -> e.field_70128_L);
        return held;
    }

    public static int availableFlightSlots(World world) {
        return FLIGHTS - tickets(world).size();
    }

    public static boolean hasCapacity(World world) {
        return availableFlightSlots(world) > 0;
    }

    /** Takes a ticket for the entity's chunk; false when every flight slot is in use. */
    public static boolean prepare(Entity entity) {
        Set<Entity> held = tickets(entity.field_70170_p);
        return held.contains(entity) || (held.size() < FLIGHTS && held.add(entity));
    }

    /** Takes a ticket and spawns the entity; the ticket is returned when the spawn fails. */
    public static boolean spawnFlight(Entity entity) {
        if (!prepare(entity)) return false;
        if (entity.field_70170_p.func_72838_d(entity)) return true;
        untrack(entity);
        return false;
    }

    /**
     * Keeps the flight's ticket and answers whether the chunk it is about to enter is loaded, so
     * the flight waits instead of flying into unloaded terrain.
     */
    public static boolean flightReady(Entity entity, double dx, double dz) {
        return prepare(entity) && entity.field_70170_p.func_175667_e(new BlockPos(entity.field_70165_t + dx,
                Math.max(0.0D, Math.min(255.0D, entity.field_70163_u)), entity.field_70161_v + dz));
    }

    public static void untrack(Entity entity) {
        tickets(entity.field_70170_p).remove(entity);
    }
}
