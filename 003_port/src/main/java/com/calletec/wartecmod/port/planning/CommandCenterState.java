/*
 * Holds one scope's command-center data: fleet entries keyed by asset key, districts and tasks
 * keyed by UUID, player roles, alerts keyed by string, and the last observed state of each asset.
 * Mutators check their input, store new compounds and bump revision. Fleet, district and role
 * edits also bump configRevision, so readers can tell configuration changes apart from alert or
 * task churn. observe feeds asset states into notify and resolveNotice. The insertion-ordered
 * maps, together with trim, evict the oldest entries first, and write and read round-trip
 * everything through NBT.
 */
package com.calletec.wartecmod.port.planning;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public final class CommandCenterState {
    public static final int MAX_FLEET = 512, MAX_DISTRICTS = 64, MAX_ALERTS = 128, MAX_TASKS = 128;
    public long revision, configRevision;
    public enum Role { COMMANDER, OPERATOR, OBSERVER }
    public final LinkedHashMap<String, NBTTagCompound> fleet = new LinkedHashMap<>();
    public final LinkedHashMap<UUID, NBTTagCompound> districts = new LinkedHashMap<>();
    public final LinkedHashMap<UUID, Role> roles = new LinkedHashMap<>();
    public final LinkedHashMap<String, NBTTagCompound> alerts = new LinkedHashMap<>();
    public final LinkedHashMap<UUID, NBTTagCompound> tasks = new LinkedHashMap<>();
    /**
     * Maps each asset key to the last state string observe computed, so a notice is raised only
     * when that state changes.
     */
    private final Map<String, String> lastState = new LinkedHashMap<>();
    /**
     * configurationVersion advances on fleet changes and district removal. policyCacheVersion
     * starts at -1, so the first hasPolicies call scans the fleet.
     */
    private long configurationVersion, policyCacheVersion = -1L; private boolean policyCache;
    /**
     * Rescans the fleet only when configurationVersion has moved since the last scan. The result
     * is true once any entry has a positive Reserve or Priority or a non-empty District.
     */
    public boolean hasPolicies() { if (policyCacheVersion != configurationVersion) { policyCache = false; for (NBTTagCompound n : fleet.values()) { if (n.func_74762_e("Reserve") > 0 || n.func_74762_e("Priority") > 0 || !n.func_74779_i("District").isEmpty()) { policyCache = true; break; } } policyCacheVersion = configurationVersion; } return policyCache; }
    public Role role(UUID player) { return roles.getOrDefault(player, Role.OBSERVER); }
    public boolean mayOrder(UUID player) { return role(player) != Role.OBSERVER; }
    /**
     * Returns "" on success, otherwise an error code, and only a commander may assign roles. With
     * a single COMMANDER in the table, demoting that player returns "last_commander", while
     * setting them to COMMANDER again passes.
     */
    public String setRole(UUID actor, UUID target, Role role) {
        if (actor == null || target == null || role(actor) != Role.COMMANDER) return "access";
        // A new player is refused once MAX_DISTRICTS rows exist, but a player already in the table
        // can still have their role changed at the cap.
        if (!roles.containsKey(target) && roles.size() >= MAX_DISTRICTS) return "limits";
        long commanders = roles.values().stream().filter(r -> r == Role.COMMANDER).count();
        if (roles.get(target) == Role.COMMANDER && role != Role.COMMANDER && commanders <= 1) return "last_commander";
        roles.put(target, role); revision++; configRevision++; return "";
    }
    /**
     * Stores or replaces the fleet entry for key and returns "", "limits" or "district". Reserve
     * must be 0..256, ReserveTier 1..4 and Priority 0..2; ReserveTier is 3 when the tag is absent.
     */
    public String configure(String key, NBTTagCompound input) {
        if (key.isEmpty() || key.length() > 180 || (!fleet.containsKey(key) && fleet.size() >= MAX_FLEET)) return "limits";
        int reserve = input.func_74762_e("Reserve"), tier = input.func_74764_b("ReserveTier") ? input.func_74762_e("ReserveTier") : 3, priority = input.func_74762_e("Priority");
        if (reserve < 0 || reserve > 256 || tier < 1 || tier > 4 || priority < 0 || priority > 2) return "limits";
        String district = input.func_74779_i("District");
        // A non-empty District must parse as a UUID that names a known district. A malformed
        // string gets the same "district" code as an unknown one.
        if (!district.isEmpty()) try { if (!districts.containsKey(UUID.fromString(district))) return "district"; } catch (IllegalArgumentException e) { return "district"; }
        NBTTagCompound n = new NBTTagCompound();
        n.func_74778_a("Key", key); n.func_74778_a("Title", clean(input.func_74779_i("Title"), 64)); n.func_74778_a("Group", clean(input.func_74779_i("Group"), 40));
        n.func_74778_a("District", district); n.func_74768_a("Reserve", reserve); n.func_74768_a("ReserveTier", tier); n.func_74768_a("Priority", priority);
        fleet.put(key, n); revision++; configRevision++; configurationVersion++; return "";
    }
    public String district(NBTTagCompound input) {
        // Without an Id, a random UUID is made, so each call creates a district. An existing Id
        // updates that district in place.
        UUID id = input.func_186855_b("Id") ? input.func_186857_a("Id") : UUID.randomUUID();
        double x = input.func_74769_h("X"), z = input.func_74769_h("Z"); int radius = input.func_74762_e("Radius");
        // Coordinate faults take precedence: a non-finite or out-of-world X or Z gives
        // "coordinates". A radius outside 32..4096, or a full table with a new Id, gives "limits".
        if (!Double.isFinite(x) || !Double.isFinite(z) || Math.abs(x) > 29_999_984 || Math.abs(z) > 29_999_984 || radius < 32 || radius > 4096 || (!districts.containsKey(id) && districts.size() >= MAX_DISTRICTS)) return Double.isFinite(x) && Double.isFinite(z) && Math.abs(x) <= 29_999_984 && Math.abs(z) <= 29_999_984 ? "limits" : "coordinates";
        NBTTagCompound n = new NBTTagCompound(); n.func_186854_a("Id", id); n.func_74778_a("Title", clean(input.func_74779_i("Title"), 64));
        n.func_74780_a("X", x); n.func_74780_a("Z", z); n.func_74768_a("Radius", radius); districts.put(id, n); revision++; configRevision++; return "";
    }
    public void removeFleet(String key) { if (fleet.remove(key) != null) { revision++; configRevision++; configurationVersion++; } }
    /**
     * Fleet entries that point at the removed district get their District cleared, which keeps
     * configure's rule that a stored District names a known district.
     */
    public void removeDistrict(UUID id) { districts.remove(id); for (NBTTagCompound n : fleet.values()) if (id.toString().equals(n.func_74779_i("District"))) n.func_74778_a("District", ""); revision++; configRevision++; configurationVersion++; }
    public void notify(String key, String kind, String asset, long tick) { notify(key, kind, asset, tick, "", ""); }
    /**
     * Keeps one alert per key. A repeat report with the same kind, asset and reason on an
     * unresolved alert only refreshes LastSeen and does not bump revision. Any other report
     * replaces the alert with a new one that carries no Resolved or Acknowledged flag.
     */
    public void notify(String key, String kind, String asset, long tick, String reason, String title) {
        NBTTagCompound previous = alerts.get(key);
        if (previous != null && !previous.func_74767_n("Resolved") && kind.equals(previous.func_74779_i("Kind")) && asset.equals(previous.func_74779_i("Asset")) && reason.equals(previous.func_74779_i("Reason"))) {
            previous.func_74772_a("LastSeen", tick); return;
        }
        NBTTagCompound n = new NBTTagCompound(); n.func_74778_a("Key", key); n.func_74778_a("Kind", kind); n.func_74778_a("Asset", asset); n.func_74778_a("Reason", reason); n.func_74778_a("Title", title); n.func_74772_a("Tick", tick); n.func_74772_a("LastSeen", tick);
        // Removing the key before putting it moves it to the end of the insertion order, so trim
        // drops the least recently raised alert once there are 129.
        alerts.remove(key); alerts.put(key, n); trim(alerts, MAX_ALERTS); revision++;
    }
    public void resolveNotice(String key, long now) { NBTTagCompound n = alerts.get(key); if (n != null && !n.func_74767_n("Resolved")) { n.func_74757_a("Resolved", true); n.func_74772_a("ResolvedAt", now); revision++; } }
    public void acknowledge(String key) { NBTTagCompound n = alerts.get(key); if (n != null) { n.func_74757_a("Acknowledged", true); revision++; } }
    /**
     * Assigns the asset a single state, checked in priority order so the first match wins. For
     * example, a loaded asset with capacity 100 and health 40 is "repair" even when it is out of
     * ammo. An empty state means no problem was found.
     */
    public void observe(PlanningAsset a, long now) {
        String state = "";
        if (!a.loaded) state = "unloaded";
        else if (a.capacity > 0 && a.health < a.capacity * 0.5D) state = "repair";
        else if ((a.attack || "pvo".equals(a.kind)) && a.ammo == 0 && !a.allows(AttackOperation.Action.OBSERVE)) state = "empty";
        else if (CommandCenterService.launchEnergy(a) > 0 && a.power < CommandCenterService.launchEnergy(a)) state = "power";
        else if ("pvo".equals(a.kind) && !a.network) state = "network";
        else if ((a.attack || "pvo".equals(a.kind)) && a.ammo > 0 && a.ammo <= 2) state = "low_ammo";
        // The previous state returned by put is compared below, so a notice is raised only on a
        // change. An empty state resolves the asset's alert instead.
        String old = lastState.put(a.key, state);
        if (state.isEmpty()) resolveNotice("asset:" + a.key, now);
        if (!state.isEmpty() && !state.equals(old)) notify("asset:" + a.key, state, a.key, now);
        trim(lastState, 2048);
    }
    /**
     * Returns the id of an open task with the same asset and kind rather than adding a duplicate.
     * When the map is full, the earliest done task is evicted; if all MAX_TASKS tasks are open,
     * null is returned and nothing is added.
     */
    public UUID task(String asset, String kind, String group, long now) {
        for (Map.Entry<UUID, NBTTagCompound> e : tasks.entrySet()) if (asset.equals(e.getValue().func_74779_i("Asset")) && kind.equals(e.getValue().func_74779_i("Kind")) && !e.getValue().func_74767_n("Done")) return e.getKey();
        if (tasks.size() >= MAX_TASKS) { UUID old = null; for (Map.Entry<UUID, NBTTagCompound> e : tasks.entrySet()) if (e.getValue().func_74767_n("Done")) { old = e.getKey(); break; } if (old == null) return null; tasks.remove(old); }
        UUID id = UUID.randomUUID(); NBTTagCompound n = new NBTTagCompound(); n.func_186854_a("Id", id); n.func_74778_a("Asset", asset); n.func_74778_a("Kind", kind); n.func_74778_a("Group", clean(group, 40)); n.func_74772_a("Tick", now); tasks.put(id, n); revision++; return id;
    }
    /**
     * A completed task stays in the map. It no longer blocks a new task for the same asset and
     * kind, and task can evict it.
     */
    public boolean completeTask(UUID id) { NBTTagCompound n = tasks.get(id); if (n == null) return false; n.func_74757_a("Done", true); revision++; return true; }
    public NBTTagCompound write() { NBTTagCompound n = new NBTTagCompound(); n.func_74772_a("Revision", revision); n.func_74772_a("ConfigRevision", configRevision); n.func_74782_a("Fleet", list(fleet.values())); n.func_74782_a("Districts", list(districts.values())); n.func_74782_a("Alerts", list(alerts.values())); n.func_74782_a("Tasks", list(tasks.values())); NBTTagList rs = new NBTTagList(); for (Map.Entry<UUID, Role> r : roles.entrySet()) { NBTTagCompound row = new NBTTagCompound(); row.func_186854_a("Player", r.getKey()); row.func_74778_a("Role", r.getValue().name()); rs.func_74742_a(row); } n.func_74782_a("Roles", rs); NBTTagList states = new NBTTagList(); for (Map.Entry<String, String> s : lastState.entrySet()) { NBTTagCompound row = new NBTTagCompound(); row.func_74778_a("Key", s.getKey()); row.func_74778_a("State", s.getValue()); states.func_74742_a(row); } n.func_74782_a("States", states); return n; }
    /**
     * Rebuilds state from write's output and reads each list only up to its cap. Districts are
     * replayed before the fleet so that configure can resolve District references, and rows that
     * fail validation are dropped.
     */
    public static CommandCenterState read(NBTTagCompound n) {
        CommandCenterState s = new CommandCenterState(); NBTTagList f = n.func_150295_c("Fleet", 10), ds = n.func_150295_c("Districts", 10);
        for (int i = 0; i < Math.min(MAX_DISTRICTS, ds.func_74745_c()); i++) s.district(ds.func_150305_b(i));
        for (int i = 0; i < Math.min(MAX_FLEET, f.func_74745_c()); i++) { NBTTagCompound row = f.func_150305_b(i); s.configure(row.func_74779_i("Key"), row); }
        NBTTagList rs = n.func_150295_c("Roles", 10); for (int i = 0; i < Math.min(MAX_DISTRICTS, rs.func_74745_c()); i++) { NBTTagCompound row = rs.func_150305_b(i); if (row.func_186855_b("Player")) try { s.roles.put(row.func_186857_a("Player"), Role.valueOf(row.func_74779_i("Role"))); } catch (IllegalArgumentException ignored) {} }
        // A loaded role table with no commander is discarded entirely.
        if (!s.roles.isEmpty() && !s.roles.containsValue(Role.COMMANDER)) s.roles.clear();
        NBTTagList as = n.func_150295_c("Alerts", 10); for (int i = 0; i < Math.min(MAX_ALERTS, as.func_74745_c()); i++) { NBTTagCompound row = as.func_150305_b(i).func_74737_b(); s.alerts.put(clean(row.func_74779_i("Key"), 220), row); } NBTTagList ts = n.func_150295_c("Tasks", 10); for (int i = 0; i < Math.min(MAX_TASKS, ts.func_74745_c()); i++) { NBTTagCompound row = ts.func_150305_b(i).func_74737_b(); if (row.func_186855_b("Id")) s.tasks.put(row.func_186857_a("Id"), row); }
        // Revision is restored last, which overwrites the increments made while replaying. Data
        // without ConfigRevision falls back to Revision.
        NBTTagList states = n.func_150295_c("States", 10); for (int i = 0; i < Math.min(2048, states.func_74745_c()); i++) { NBTTagCompound row = states.func_150305_b(i); s.lastState.put(row.func_74779_i("Key"), row.func_74779_i("State")); } s.revision = n.func_74763_f("Revision"); s.configRevision = n.func_74764_b("ConfigRevision") ? n.func_74763_f("ConfigRevision") : s.revision; return s;
    }
    public static NBTTagList list(Collection<NBTTagCompound> values) { NBTTagList list = new NBTTagList(); for (NBTTagCompound n : values) list.func_74742_a(n.func_74737_b()); return list; }
    private static String clean(String value, int max) { return AttackOperation.bounded(value.replaceAll("[\\p{Cntrl}]", ""), max).trim(); }
    /**
     * Repeatedly removes the first key in iteration order until the map holds at most max entries;
     * for these insertion-ordered maps, that is the oldest insertion.
     */
    private static void trim(Map<?, ?> map, int max) { while (map.size() > max) { Iterator<?> i = map.keySet().iterator(); i.next(); i.remove(); } }
}
