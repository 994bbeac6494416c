package com.calletec.wartecmod.port.integration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Keeps the chunks under flying missiles and shells loaded. Each world holds at most FLIGHTS
 * tracked flights; a flight's ticket follows it and is dropped when it dies or is untracked.
 */
@Mod.EventBusSubscriber(modid = "wartecmod")
public final class MissileChunkLoader {
    public static final int FLIGHTS = 64;
    private static final Map<World, Map<Entity, Long>> TICKETS = new HashMap<>();

    private MissileChunkLoader() {}

    private static Map<Entity, Long> tickets(World world) {
        Map<Entity, Long> held = TICKETS.computeIfAbsent(world, w -> new HashMap<>());
        held.keySet().removeIf(e -> e.field_70128_L);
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
        Map<Entity, Long> held = tickets(entity.field_70170_p);
        if (!held.containsKey(entity) && held.size() >= FLIGHTS) return false;
        held.put(entity, chunk(entity.field_70165_t, entity.field_70161_v));
        return true;
    }

    /** Takes a ticket and spawns the entity; the ticket is returned when the spawn fails. */
    public static boolean spawnFlight(Entity entity) {
        if (!prepare(entity)) return false;
        if (entity.field_70170_p.func_72838_d(entity)) return true;
        untrack(entity);
        return false;
    }

    /**
     * Moves the flight's ticket to the chunk it is about to enter and answers whether that
     * chunk is loaded, so the flight waits instead of flying into unloaded terrain.
     */
    public static boolean flightReady(Entity entity, double dx, double dz) {
        if (!prepare(entity)) return false;
        double x = entity.field_70165_t + dx, z = entity.field_70161_v + dz;
        tickets(entity.field_70170_p).put(entity, chunk(x, z));
        return entity.field_70170_p.func_175667_e(new BlockPos(x, Math.max(0.0D, Math.min(255.0D, entity.field_70163_u)), z));
    }

    public static void untrack(Entity entity) {
        tickets(entity.field_70170_p).remove(entity);
    }

    private static long chunk(double x, double z) {
        return ((long) ((int) Math.floor(x) >> 4) << 32) | (((int) Math.floor(z) >> 4) & 0xFFFFFFFFL);
    }

    @SubscribeEvent
    public static void tick(TickEvent.WorldTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !event.world.field_72995_K) tickets(event.world);
    }
}
