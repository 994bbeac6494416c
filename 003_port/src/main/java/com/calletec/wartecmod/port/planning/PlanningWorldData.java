/*
 * Keeps one saved-data record per world holding planning assets, per-scope intel, defense logs and
 * command-center state, and attack operations keyed by id. get fetches or creates and registers
 * the record. command, intel and defense create a missing scope entry on demand, bounded by a cap
 * on distinct scopes, and mark the record dirty. saveDraft inserts or replaces operations after a
 * revision check. Loading and saving go through NBT with one row per scope, and loading re-applies
 * the caps and drops invalid operations.
 */
package com.calletec.wartecmod.port.planning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import net.minecraft.world.storage.WorldSavedData;

/** Per-world planning archive: assets, scoped intel, defense logs, command centers and operations. */
public final class PlanningWorldData extends WorldSavedData {

    /**
     * Key under which get looks up and registers this record in the world's per-world storage.
     */
    private static final String NAME = "wartech_planning_v1";
    /**
     * Limits enforced by saveDraft and by loading; MAX_SCOPES counts distinct keys across intel,
     * defense and commandCenters together.
     */
    public static final int MAX_ASSETS = 2048;
    public static final int MAX_SCOPES = 128;
    public static final int MAX_OPERATIONS = 32;
    public static final int MAX_RUNNING = 8;
    public static final int MAX_WORLD_OPERATIONS = 256;
    public static final int MAX_WORLD_RUNNING = 32;
    /**
     * Insertion-ordered maps, so the saved lists keep the order in which entries were first added.
     */
    public final LinkedHashMap<String, PlanningAsset> assets = new LinkedHashMap<String, PlanningAsset>();
    public final LinkedHashMap<String, TeamIntelData> intel = new LinkedHashMap<String, TeamIntelData>();
    public final LinkedHashMap<String, DefenseBattleLog> defense = new LinkedHashMap<String, DefenseBattleLog>();
    public final LinkedHashMap<UUID, AttackOperation> operations = new LinkedHashMap<UUID, AttackOperation>();
    public final LinkedHashMap<String, CommandCenterState> commandCenters =
            new LinkedHashMap<String, CommandCenterState>();

    public PlanningWorldData() { super(NAME); }
    public PlanningWorldData(String name) { super(name); }

    public static PlanningWorldData get(World world) {
        PlanningWorldData data = (PlanningWorldData) world.getPerWorldStorage()
                .func_75742_a(PlanningWorldData.class, NAME);
        // A new record is registered right away, so later calls in the same world return this same
        // instance.
        if (data == null) {
            data = new PlanningWorldData();
            world.getPerWorldStorage().func_75745_a(NAME, data);
        }
        return data;
    }

    /**
     * An existing scope is always allowed. A new one is allowed only while the union of scope keys
     * has fewer than 128 entries, so the 129th distinct scope is refused.
     */
    private boolean scopeAvailable(String scope) {
        if (intel.containsKey(scope) || defense.containsKey(scope)
                || commandCenters.containsKey(scope)) return true;
        Set<String> scopes = new HashSet<String>(intel.keySet());
        scopes.addAll(defense.keySet()); scopes.addAll(commandCenters.keySet());
        return scopes.size() < MAX_SCOPES;
    }

    public CommandCenterState command(String scope) {
        // Callers get null both for an empty scope and for a new scope refused by the cap.
        if (scope.isEmpty()) return null;
        CommandCenterState value = commandCenters.get(scope);
        if (value == null && scopeAvailable(scope)) {
            // Marking the record dirty makes the new entry part of the next save.
            value = new CommandCenterState(); commandCenters.put(scope, value); func_76185_a();
        }
        return value;
    }

    public TeamIntelData intel(String scope) {
        if (scope.isEmpty()) return null;
        TeamIntelData value = intel.get(scope);
        if (value == null && scopeAvailable(scope)) {
            value = new TeamIntelData(); intel.put(scope, value); func_76185_a();
        }
        return value;
    }
    public DefenseBattleLog defense(String scope) {
        if (scope.isEmpty()) return null;
        DefenseBattleLog value = defense.get(scope);
        if (value == null && scopeAvailable(scope)) {
            value = new DefenseBattleLog(); defense.put(scope, value); func_76185_a();
        }
        return value;
    }
    /**
     * Builds a fresh list on each call, matching scopes through PlanningAccessPolicy.same rather
     * than string equality.
     */
    public List<AttackOperation> operations(String scope) {
        List<AttackOperation> result = new ArrayList<AttackOperation>();
        for (AttackOperation operation : operations.values()) {
            if (PlanningAccessPolicy.same(scope, operation.scope)) result.add(operation);
        }
        return result;
    }

    /**
     * Returns an empty string on success, otherwise an error code. An existing operation must be
     * in the same scope, still be a DRAFT and have exactly the expected revision: previous
     * revision 3 with expected 2 gives "revision", while expected 3 stores revision 4.
     */
    public String saveDraft(AttackOperation incoming, String scope, UUID author, int expected) {
        AttackOperation previous = operations.get(incoming.id);
        if (previous != null && (!PlanningAccessPolicy.same(scope, previous.scope)
                || previous.revision != expected || previous.state != AttackOperation.State.DRAFT))
            return "revision";
        // Only brand-new operations count against the caps of 32 per scope and 256 per world.
        if (previous == null && (operations(scope).size() >= MAX_OPERATIONS
                || operations.size() >= MAX_WORLD_OPERATIONS)) return "archive_full";
        // Scope, author and state come from the arguments and overwrite whatever the incoming
        // object carried.
        incoming.scope = scope; incoming.author = author; incoming.state = AttackOperation.State.DRAFT;
        incoming.started = -1L; incoming.clockOffset = 0L; incoming.pausedAt = -1L;
        for (AttackOperation.Step step : incoming.steps) {
            // A saved draft starts without any runtime progress.
            step.phase = AttackOperation.Phase.PENDING; step.completed = -1L;
            step.actual = -1L; step.accepted = -1L; step.nextAttempt = 0L;
            step.acceptedPause = 0L; step.pausedDelay = 0L; step.emitted = 0;
            step.flights.clear(); step.reason = "";
        }
        String error = incoming.validate();
        // A draft with no steps is still saved when validate objects only to the missing steps.
        if (!error.isEmpty() && !(incoming.steps.isEmpty() && "steps".equals(error))) return error;
        incoming.revision = previous == null ? 1 : previous.revision + 1;
        // Replacing an existing id keeps its original position in the insertion-ordered map.
        operations.put(incoming.id, incoming); func_76185_a(); return "";
    }

    @Override
    public void func_76184_a(NBTTagCompound n) {
        // Everything is cleared first, so a reload replaces the in-memory state instead of merging
        // into it.
        assets.clear(); intel.clear(); defense.clear(); operations.clear(); commandCenters.clear();
        NBTTagList assetList = n.func_150295_c("Assets", 10);
        for (int i = 0; i < Math.min(MAX_ASSETS, assetList.func_74745_c()); i++) {
            // Each loaded asset starts with loaded set to false; a later row with the same key
            // overwrites an earlier one.
            PlanningAsset a = PlanningAsset.read(assetList.func_150305_b(i)); a.loaded = false;
            assets.put(a.key, a);
        }
        NBTTagList scopes = n.func_150295_c("Scopes", 10);
        for (int i = 0; i < Math.min(MAX_SCOPES, scopes.func_74745_c()); i++) {
            NBTTagCompound row = scopes.func_150305_b(i); String key = row.func_74779_i("Scope");
            // Every row creates both an intel entry and a defense entry, built from an empty
            // compound when that part is missing, while a command entry is created only when a
            // "Command" compound is present.
            intel.put(key, TeamIntelData.read(row.func_74775_l("Intel")));
            defense.put(key, DefenseBattleLog.read(row.func_74775_l("Defense")));
            if (row.func_150297_b("Command", 10))
                commandCenters.put(key, CommandCenterState.read(row.func_74775_l("Command")));
        }
        NBTTagList operationList = n.func_150295_c("Operations", 10);
        Map<String, Integer> counts = new HashMap<String, Integer>();
        // At most the first 256 stored operations are examined, and a scope stops accepting them
        // after 32 have been kept.
        for (int i = 0; i < Math.min(MAX_WORLD_OPERATIONS, operationList.func_74745_c()); i++) {
            AttackOperation op = AttackOperation.read(operationList.func_150305_b(i)); int count = counts.getOrDefault(op.scope, 0);
            if (count >= MAX_OPERATIONS) continue;
            // Invalid operations are dropped, except empty drafts.
            if (!op.validate().isEmpty() && (op.state != AttackOperation.State.DRAFT || !op.steps.isEmpty()))
                continue;
            // The scope count grows only for operations that are kept, so skipped ones don't use
            // up a scope's quota.
            operations.put(op.id, op); counts.put(op.scope, count + 1);
        }
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound n) {
        NBTTagList assetList = new NBTTagList(), scopes = new NBTTagList(), operationList = new NBTTagList();
        for (PlanningAsset a : assets.values()) assetList.func_74742_a(a.write());
        // Scope rows cover the union of keys, ordered intel keys first, then defense-only keys,
        // then command-only keys.
        Set<String> scopeKeys = new LinkedHashSet<String>(intel.keySet());
        scopeKeys.addAll(defense.keySet()); scopeKeys.addAll(commandCenters.keySet());
        for (String key : scopeKeys) {
            NBTTagCompound row = new NBTTagCompound(); row.func_74778_a("Scope", key);
            // A row carries only the parts that exist for its scope.
            if (intel.containsKey(key)) row.func_74782_a("Intel", intel.get(key).write());
            if (defense.containsKey(key)) row.func_74782_a("Defense", defense.get(key).write());
            if (commandCenters.containsKey(key)) row.func_74782_a("Command", commandCenters.get(key).write());
            scopes.func_74742_a(row);
        }
        for (AttackOperation op : operations.values()) operationList.func_74742_a(op.write());
        n.func_74782_a("Assets", assetList); n.func_74782_a("Scopes", scopes); n.func_74782_a("Operations", operationList);
        return n;
    }

}
