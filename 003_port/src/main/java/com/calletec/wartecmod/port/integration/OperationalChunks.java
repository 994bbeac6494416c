package com.calletec.wartecmod.port.integration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Holds the chunks within radius (in chunks) of a position loaded for a pending operation (a
 * queued salvo, a remote launch). Each world tick a request is dropped once keepWaiting fails or
 * done answers true; one key holds one request, and a world holds at most 32.
 */
@Mod.EventBusSubscriber(modid = "wartecmod")
public final class OperationalChunks {
    private static final int LIMIT = 32;
    private static final Map<World, Map<String, Request>> REQUESTS = new WeakHashMap<>();

    private OperationalChunks() {}

    private static final class Request {
        final BooleanSupplier keepWaiting, done;

        Request(BooleanSupplier keepWaiting, BooleanSupplier done) { this.keepWaiting = keepWaiting; this.done = done; }
    }

    /** Starts or renews the request under key; false when the world's request limit is reached. */
    public static boolean requestUntil(WorldServer world, BlockPos center, int radius, String key,
                                       BooleanSupplier keepWaiting, BooleanSupplier done) {
        Map<String, Request> held = REQUESTS.computeIfAbsent(world, w -> new LinkedHashMap<>());
        if (!held.containsKey(key) && held.size() >= LIMIT) return false;
        held.put(key, new Request(keepWaiting, done));
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.WorldTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.world.field_72995_K) return;
        Map<String, Request> held = REQUESTS.get(event.world);
        if (held != null) held.values().removeIf(r -> !r.keepWaiting.getAsBoolean() || r.done.getAsBoolean());
    }
}
