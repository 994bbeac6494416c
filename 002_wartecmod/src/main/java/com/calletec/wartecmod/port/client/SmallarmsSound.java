/*
 * Each client tick, follows every nearby weapon's current animation clip and plays the sound
 * events whose times the clip has just passed. It builds the weapon's Frame through SmallarmsModel
 * and keeps a per-weapon cursor with the last clip time seen. cosmetic() stores world times for
 * dry-fire and selector events. dryAge() and selectorAge() turn those into ages in ticks, which
 * SmallarmsModel.frame() reads to pick overlays. Cursors for weapons not seen in a tick are
 * dropped.
 */
package com.calletec.wartecmod.port.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundEvent;

/** Plays the sound events authored in weapon animation clips and tracks dry-fire and selector times. */
public final class SmallarmsSound {
    /**
     * Holds the clip name, the ActionStart and the last clip time reached, so tick() can tell a
     * continuing action from a new one.
     */
    private static final class Cursor { String clip; long start; double time; Cursor(String c, long s, double t) { clip = c; start = s; time = t; } }
    private static final Map<UUID, Cursor> cursors = new HashMap<>();
    // World time of the last dry fire and selector change, per weapon id
    private static final Map<UUID, Double> dry = new LinkedHashMap<>(), selector = new LinkedHashMap<>();
    public static void clear() { cursors.clear(); dry.clear(); selector.clear(); }

    /** Records the time of a dry-fire (3) or selector (5) event for the held weapon. */
    public static void cosmetic(net.minecraft.entity.EntityLivingBase holder, int event) {
        if (event != 3 && event != 5) return;
        Minecraft mc = Minecraft.func_71410_x(); ItemStack gun = holder.func_184614_ca();
        if (!InfantryContent.weapon(gun)) return;
        java.util.Map<UUID, Double> map = event == 3 ? dry : selector;
        // Keyed by the weapon's NBT "Id". Re-recording an id keeps its original insertion
        // position, so past 256 entries the earliest-inserted ids are evicted first.
        map.put(InfantryWeapons.view(gun).func_186857_a("Id"), (double) mc.field_71441_e.func_82737_E());
        while (map.size() > 256) map.remove(map.keySet().iterator().next());
    }
    public static double selectorAge(ItemStack gun, float partial) {
        Minecraft mc = Minecraft.func_71410_x();
        // Returns 100 with no world. An unrecorded id counts from -1000, so at time 500 the age is
        // 1500, well past any overlay window.
        return mc.field_71441_e == null ? 100 : mc.field_71441_e.func_82737_E() + partial - selector.getOrDefault(InfantryWeapons.view(gun).func_186857_a("Id"), -1000D);
    }
    public static double dryAge(ItemStack gun, float partial) {
        Minecraft mc = Minecraft.func_71410_x();
        return mc.field_71441_e == null ? 100 : mc.field_71441_e.func_82737_E() + partial - dry.getOrDefault(InfantryWeapons.view(gun).func_186857_a("Id"), -1000D);
    }

    public static void tick() {
        Minecraft mc = Minecraft.func_71410_x();
        Set<UUID> present = new HashSet<>();
        int count = 0;
        for (net.minecraft.entity.Entity e : mc.field_71441_e.field_72996_f) {
            // Skips non-living entities and those beyond the 4096 threshold.
            if (!(e instanceof net.minecraft.entity.EntityLivingBase) || e.func_70068_e(mc.field_71439_g) > 4096) continue;
            ItemStack gun = ((net.minecraft.entity.EntityLivingBase) e).func_184614_ca();
            if (!InfantryContent.weapon(gun)) continue;
            // Stops after 128 armed entities; ids not reached are missing from present, so their
            // cursors are dropped at the end.
            if (++count > 128) break;
            UUID id = InfantryWeapons.view(gun).func_186857_a("Id");
            present.add(id);
            String action = InfantryWeapons.view(gun).func_74779_i("Action");
            if (action.isEmpty()) { cursors.remove(id); continue; }
            // Uses the distant model and partial 0, since sound timing needs no render
            // interpolation.
            SmallarmsModel model = SmallarmsModel.get(gun, true);
            SmallarmsModel.Frame f = model.frame(gun, 0, true);
            long start = InfantryWeapons.view(gun).func_74763_f("ActionStart");
            Cursor old = cursors.get(id);
            // A new ActionStart or a different clip restarts the cursor.
            boolean fresh = old == null || old.start != start || !old.clip.equals(f.clip);
            // Events between the previous and the current clip time play once.
            double previous = fresh ? Math.max(-0.001, f.time - 0.1) : old.time;
            JsonObject events = model.data.getAsJsonObject("events");
            if (events.has(f.clip)) for (JsonElement item : events.getAsJsonArray(f.clip)) {
                JsonObject event = item.getAsJsonObject();
                double at = event.get("time").getAsDouble();
                // Only sound events in (previous, f.time] play.
                if (!event.get("type").getAsString().equals("sound") || at <= previous || at > f.time) continue;
                // For example, "audio/x.wav" becomes "x". Names missing from IMPORTED play
                // nothing. The id:action:start key is passed on with each sound.
                String name = event.get("file").getAsString().replace("audio/", "").replace(".wav", "");
                SoundEvent sound = InfantryContent.IMPORTED.get(name);
                if (sound != null) WeaponAudio.mechanic((net.minecraft.entity.EntityLivingBase) e, name, id + ":" + action + ":" + start);
            }
            cursors.put(id, new Cursor(f.clip, start, f.time));
        }
        // Cursors for weapons that were idle or not seen this tick have already been removed or
        // are removed here.
        cursors.keySet().retainAll(present);
    }
}
