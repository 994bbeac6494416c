/*
 * Holds two maps: a roster of NPC summary tags keyed by NPC UUID, and passes tied to one scope and
 * holder that last 24000 ticks. The roster is capped at 512 per world and 64 per scope, and passes
 * at 256. Loading rebuilds both maps from tag lists, truncated to these caps, and saving writes
 * copies of every entry.
 */
package com.calletec.wartecmod.port.garrison;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import net.minecraft.world.storage.WorldSavedData;

/** Garrison roster and time-limited passes, saved with the world. */
public final class GarrisonData extends WorldSavedData {
	public static final int MAX_WORLD = 512, MAX_SCOPE = 64, MAX_PASSES = 256;
	private static final String NAME = "wartech_garrison_v1";
	public final Map<UUID, NBTTagCompound> roster = new LinkedHashMap<>(), passes = new LinkedHashMap<>();
	public GarrisonData() { super(NAME); }
	public GarrisonData(String name) { super(name); }
	/**
	 * Returns the shared instance from per-world storage, creating and registering an empty one on
	 * first use.
	 */
	public static GarrisonData get(World world) {
		GarrisonData data = (GarrisonData)world.getPerWorldStorage().func_75742_a(GarrisonData.class, NAME);
		if (data == null) world.getPerWorldStorage().func_75745_a(NAME, data = new GarrisonData());
		return data;
	}

	public boolean room(String scope) {
		return roster.size() < MAX_WORLD && roster.values().stream().filter(tag -> scope.equals(tag.func_74779_i("Scope"))).count() < MAX_SCOPE;
	}
	public void observe(EntityGarrisonNpc npc) {
		UUID id = npc.func_110124_au();
		// Known NPCs are always refreshed. New ones are added only while room allows and are
		// otherwise skipped without notice.
		if (!roster.containsKey(id) && !room(npc.scope())) return;
		roster.put(id, npc.summary()); func_76185_a();
	}
	public void remove(UUID id) {
		if (roster.remove(id) != null) func_76185_a();
	}
	public UUID issue(String scope, UUID holder, long now) {
		// Returns null when 256 passes exist, the scope is empty or there is no holder.
		if (passes.size() >= MAX_PASSES || scope.isEmpty() || holder == null) return null;
		UUID id = UUID.randomUUID();
		NBTTagCompound tag = new NBTTagCompound();
		// A pass issued at tick 1000 expires at 25000.
		tag.func_186854_a("Id", id); tag.func_186854_a("Holder", holder); tag.func_74778_a("Scope", scope); tag.func_74772_a("Expires", now + 24000L);
		passes.put(id, tag); func_76185_a(); return id;
	}
	public boolean valid(UUID id, String scope, UUID holder, long now) {
		NBTTagCompound tag = passes.get(id);
		// A pass is valid only before its expiry tick, which matches expire dropping it at that
		// tick.
		return tag != null && scope.equals(tag.func_74779_i("Scope")) && holder.equals(tag.func_186857_a("Holder")) && now < tag.func_74763_f("Expires");
	}
	public void expire(long now) {
		if (passes.values().removeIf(tag -> tag.func_74763_f("Expires") <= now)) func_76185_a();
	}

	@Override public void func_76184_a(NBTTagCompound tag) {
		roster.clear(); passes.clear();
		// Both lists are read as compound tags (type 10) and cut to their limits.
		read(tag.func_150295_c("Roster", 10), roster, MAX_WORLD); read(tag.func_150295_c("Passes", 10), passes, MAX_PASSES);
	}

	private static void read(NBTTagList list, Map<UUID, NBTTagCompound> into, int limit) {
		for (int i = 0; i < Math.min(limit, list.func_74745_c()); i++) {
			NBTTagCompound tag = list.func_150305_b(i);
			// Entries without an Id or with an empty Scope are skipped. Stored tags are copies.
			if (tag.func_186855_b("Id") && !tag.func_74779_i("Scope").isEmpty()) into.put(tag.func_186857_a("Id"), tag.func_74737_b());
		}
	}

	@Override public NBTTagCompound func_189551_b(NBTTagCompound tag) {
		NBTTagList rows = new NBTTagList(), permits = new NBTTagList();
		roster.values().forEach(entry -> rows.func_74742_a(entry.func_74737_b()));
		passes.values().forEach(entry -> permits.func_74742_a(entry.func_74737_b()));
		tag.func_74782_a("Roster", rows); tag.func_74782_a("Passes", permits);
		return tag;
	}
}
