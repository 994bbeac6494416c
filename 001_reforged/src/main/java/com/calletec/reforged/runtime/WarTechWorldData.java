/*
 * Records which team owns which 512-block square sectors of a level's X/Z plane, stored through
 * the level's saved-data storage under a fixed name. claim allows one owner per sector and at most
 * 64 sectors per team, and returns one of the status codes. load and m_7176_ convert between the
 * map and a list of team compounds, each holding the team name and a long array of sector keys.
 */
package com.calletec.reforged.runtime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class WarTechWorldData extends SavedData {
    public static final int SECTOR_SIZE = 512;
    public static final int CLAIMED = 1;
    public static final int ALREADY_OWNED = 2;
    public static final int CONFLICT = 3;
    public static final int INVALID_TEAM = 4;
    public static final int LIMIT_REACHED = 5;

    private static final String NAME = "calletec_faction_territory";
    private static final int MAX_SECTORS_PER_TEAM = 64;

    private final Map<String, Set<Long>> sectors = new HashMap<>();

    public static WarTechWorldData get(ServerLevel level) {
        return level.m_8895_().m_164861_(WarTechWorldData::load, WarTechWorldData::new, NAME);
    }

    /**
     * Existing ownership is checked before the limit, so a team at 64 still gets ALREADY_OWNED for
     * its own sector. Team names are compared exactly, not case-insensitively as in
     * WarTechFactions.
     */
    public int claim(String team, double x, double z) {
        if (team == null || team.isBlank()) return INVALID_TEAM;
        long key = key(sector(x), sector(z));
        for (Map.Entry<String, Set<Long>> entry : sectors.entrySet()) {
            if (!entry.getValue().contains(key)) continue;
            return entry.getKey().equals(team) ? ALREADY_OWNED : CONFLICT;
        }
        Set<Long> owned = sectors.computeIfAbsent(team, ignored -> new HashSet<>());
        if (owned.size() >= MAX_SECTORS_PER_TEAM) return LIMIT_REACHED;
        owned.add(key);
        // Reached only when a sector was actually added.
        m_77762_();
        return CLAIMED;
    }

    public boolean isOwnedBy(String team, double x, double z) {
        return team != null && sectors.getOrDefault(team, Set.of()).contains(key(sector(x), sector(z)));
    }

    public int count(String team) {
        return sectors.getOrDefault(team, Set.of()).size();
    }

    /**
     * Floor division keeps negative coordinates in their own sectors: -1 gives -1, 511.9 gives 0,
     * and 512 gives 1.
     */
    public static int sector(double coordinate) {
        return (int) Math.floor(coordinate / SECTOR_SIZE);
    }

    private static long key(int x, int z) {
        // X goes in the high 32 bits and z in the low 32. Masking z stops a negative z from
        // setting the high bits, so x=1, z=-1 gives 0x1FFFFFFFF.
        return (long) x << 32 ^ (z & 0xffffffffL);
    }

    public static WarTechWorldData load(CompoundTag tag) {
        WarTechWorldData data = new WarTechWorldData();
        // 10 is the compound tag type id
        ListTag teams = tag.m_128437_("Teams", 10);
        for (int i = 0; i < teams.size(); i++) {
            CompoundTag teamTag = teams.m_128728_(i);
            long[] claimed = teamTag.m_128467_("Sectors");
            Set<Long> values = new HashSet<>();
            for (long value : claimed) values.add(value);
            // If two entries carry the same team name, the later one replaces the earlier.
            data.sectors.put(teamTag.m_128461_("Team"), values);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag teams = new ListTag();
        sectors.forEach((team, claimed) -> {
            CompoundTag teamTag = new CompoundTag();
            teamTag.m_128359_("Team", team);
            teamTag.m_128388_("Sectors", claimed.stream().mapToLong(Long::longValue).toArray());
            teams.add(teamTag);
        });
        tag.m_128365_("Teams", teams);
        return tag;
    }
}
