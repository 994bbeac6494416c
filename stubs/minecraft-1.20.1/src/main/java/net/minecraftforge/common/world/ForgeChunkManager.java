// Stand-in for net.minecraftforge.common.world.ForgeChunkManager: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraftforge.common.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Which entities hold which chunks of each level loaded. Chunk loading itself is not rebuilt. */
public final class ForgeChunkManager {
    private static final Map<ServerLevel, Map<Long, Set<UUID>>> FORCED = new WeakHashMap<>();

    private ForgeChunkManager() {}

    /** Adds or removes the owner's ticket on the chunk; returns whether that changed anything. */
    public static synchronized boolean forceChunk(ServerLevel level, String modId, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        Map<Long, Set<UUID>> chunks = FORCED.computeIfAbsent(level, ignored -> new HashMap<>());
        long key = (long) chunkX << 32 ^ (chunkZ & 0xffffffffL);
        if (add) return chunks.computeIfAbsent(key, ignored -> new HashSet<>()).add(owner.m_20148_());
        Set<UUID> owners = chunks.get(key);
        boolean removed = owners != null && owners.remove(owner.m_20148_());
        if (owners != null && owners.isEmpty()) chunks.remove(key);
        return removed;
    }

    /** Host side: whether any ticket holds the chunk. */
    public static synchronized boolean isForced(ServerLevel level, int chunkX, int chunkZ) {
        Map<Long, Set<UUID>> chunks = FORCED.get(level);
        return chunks != null && chunks.containsKey((long) chunkX << 32 ^ (chunkZ & 0xffffffffL));
    }
}
