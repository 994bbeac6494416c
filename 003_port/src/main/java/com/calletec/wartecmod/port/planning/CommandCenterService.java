/*
 * Serves the server side of a planning terminal's command center. It claims the per-scope
 * CommandCenterState, checks roles and permissions, applies player mutations, builds the snapshot
 * sent back to the client, and advances tasks every tick. All methods read and write the world's
 * shared PlanningWorldData and mark it dirty after changes so they are saved. mutate rejects
 * requests whose revision differs from the state's current one. ensure, mutate and tick raise
 * those revisions.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.gui.ContainerPlanningTerminal;
import com.calletec.wartecmod.port.network.MissileTrackingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.WorldServer;

/** Server-side command-center access, permission, snapshot, mutation and automation. */
public final class CommandCenterService {
    private CommandCenterService() {}

    /** Returns the scope state, making the player commander of a center without roles when they may claim it. */
    public static CommandCenterState ensure(EntityPlayerMP player, ContainerPlanningTerminal container) {
        // A null state means the scope has no command center, and it is returned unchanged.
        PlanningWorldData data = PlanningWorldData.get(player.field_70170_p);
        CommandCenterState state = data.command(container.scope);
        // Only a center with no roles at all can be claimed. Once anyone holds a role, later
        // visitors get no automatic role here.
        if (state != null && state.roles.isEmpty()) {
            // The owner comes from the terminal tile when there is one, otherwise from the command
            // object. With neither, owner stays null and any viewer may claim the center.
            UUID owner = container.tile != null ? PlanningAccessPolicy.tileOwner(container.tile)
                    : container.command == null ? null : container.command.getOwnerUuid();
            // Scopes prefixed "player:" are claimable by whoever opens the terminal, whatever the
            // owner check says.
            if (owner == null || player.func_110124_au().equals(owner) || container.scope.startsWith("player:")) {
                state.roles.put(player.func_110124_au(), CommandCenterState.Role.COMMANDER);
                // Raising the revision makes older client revisions fail mutate's revision check.
                // Marking the data dirty saves the new role.
                state.revision++;
                data.func_76185_a();
            }
        }
        return state;
    }

    public static CommandCenterState.Role role(CommandCenterState state, UUID player) {
        // A missing state or an unclaimed center treats everyone as OBSERVER, so mayMutate refuses
        // writes until someone has claimed it.
        return state == null || state.roles.isEmpty() ? CommandCenterState.Role.OBSERVER : state.role(player);
    }

    public static boolean mayMutate(CommandCenterState state, UUID player, String action) {
        // Empty, fetch, validate and import_target pass for any role, even OBSERVER. mutate has no
        // branch for them, so they still end as unsupported.
        if (action.isEmpty() || "fetch".equals(action) || "validate".equals(action) || "import_target".equals(action)) {
            return true;
        }
        CommandCenterState.Role role = role(state, player);
        // Role and ally changes need COMMANDER. Every other action needs any role other than
        // OBSERVER.
        if ("cc_role".equals(action) || "ally_add".equals(action) || "ally_remove".equals(action)) {
            return role == CommandCenterState.Role.COMMANDER;
        }
        return role != CommandCenterState.Role.OBSERVER;
    }

    /** Applies one authorized metadata or automation mutation; empty means success. */
    public static String mutate(EntityPlayerMP player, ContainerPlanningTerminal container,
                                NBTTagCompound compound, CommandCenterState state) {
        if (state == null) {
            // A missing center is reported as limits, not access.
            return "limits";
        }
        String action = compound.func_74779_i("Action");
        if (!mayMutate(state, player.func_110124_au(), action)) {
            return "access";
        }
        // Fleet, district and role edits are config actions. When the request carries
        // ConfigRevision, they are checked against configRevision instead of the general revision.
        boolean config = Arrays.asList("cc_fleet", "cc_district", "cc_district_delete", "cc_role").contains(action);
        // The ternary binds last, so (config && has ConfigRevision) picks the config comparison
        // and every other case compares CommandRevision. For example, an ack sent with
        // CommandRevision 7 while the state is at 8 fails with revision.
        if (config && compound.func_74764_b("ConfigRevision")
                ? compound.func_74763_f("ConfigRevision") != state.configRevision
                : compound.func_74763_f("CommandRevision") != state.revision) {
            return "revision";
        }
        PlanningWorldData data = PlanningWorldData.get(player.field_70170_p);
        WorldServer world = player.func_71121_q();
        String error = "";
        if ("cc_fleet".equals(action)) {
            // FleetKeys is read as a list of string tags (type 8). A missing list has zero entries
            // and fails the 1..64 limit.
            NBTTagList keys = compound.func_150295_c("FleetKeys", 8);
            if (keys.func_74745_c() < 1 || keys.func_74745_c() > 64) {
                return "limits";
            }
            // Ownership of every key is checked before anything is edited, so one foreign key
            // rejects the whole batch.
            for (int index = 0; index < keys.func_74745_c(); index++) {
                if (!owns(world, data, container.scope, keys.func_150307_f(index))) {
                    return "access";
                }
            }
            NBTTagCompound input = compound.func_74775_l("Fleet");
            // The trial is a write/read copy, so configuring it cannot touch the live state. If
            // any key fails, the method returns with the live state unchanged.
            CommandCenterState trial = CommandCenterState.read(state.write());
            for (int index = 0; index < keys.func_74745_c(); index++) {
                // Each key gets a fresh copy of the shared Fleet input, so the title set for one
                // key does not carry into the next.
                NBTTagCompound edit = input.func_74737_b();
                // Without Rename, each unit keeps its existing title, or gets an empty one if it
                // has no entry, so a batch edit does not give every unit the same title.
                if (!compound.func_74767_n("Rename")) {
                    NBTTagCompound old = state.fleet.get(keys.func_150307_f(index));
                    edit.func_74778_a("Title", old == null ? "" : old.func_74779_i("Title"));
                }
                error = trial.configure(keys.func_150307_f(index), edit);
                if (!error.isEmpty()) {
                    return error;
                }
            }
            // Only after every key has passed are the trial results copied into the live state.
            for (int index = 0; index < keys.func_74745_c(); index++) {
                state.configure(keys.func_150307_f(index), trial.fleet.get(keys.func_150307_f(index)));
            }
        } else if ("cc_district".equals(action)) {
            error = state.district(compound.func_74775_l("District"));
        } else if ("cc_district_delete".equals(action) && compound.func_186855_b("DistrictId")) {
            state.removeDistrict(compound.func_186857_a("DistrictId"));
        } else if ("cc_ack".equals(action)) {
            state.acknowledge(compound.func_74779_i("AlertKey"));
        } else if ("cc_task".equals(action)) {
            String asset = compound.func_74779_i("Asset");
            String kind = compound.func_74779_i("Kind");
            if (!owns(world, data, container.scope, asset)) {
                return "access";
            }
            if (!Arrays.asList("ammo", "power", "repair", "return").contains(kind)) {
                return "unsupported";
            }
            PlanningAsset a = data.assets.get(asset);
            if (a == null) {
                return "unloaded";
            }
            // A quantity of 0 means no explicit goal. Negative values and values over one billion
            // are refused.
            long requested = compound.func_74763_f("Quantity");
            if (requested < 0 || requested > 1_000_000_000L) {
                return "limits";
            }
            // Repair needs real damage: with capacity 200, health 190 already reaches the 95% mark
            // and is not_ready. Return needs the asset to be airborne.
            if ("repair".equals(kind) && (a.capacity <= 0 || a.health >= a.capacity * .95)
                    || "return".equals(kind) && !a.airborne) {
                return "not_ready";
            }
            // Power tasks measure stored power, and every other kind measures ammo.
            long baseline = "power".equals(kind) ? a.power : a.ammo;
            // The default goal is one above the baseline, and for power at least max(120, launch
            // energy). A silo holding 10,000 power gets max(10,001, 75,000) = 75,000; ammo 3 gets
            // 4.
            long goal = requested > 0 ? requested : Math.max(baseline + 1,
                    "power".equals(kind) ? Math.max(120, launchEnergy(a)) : 1);
            // The goal check applies only to ammo and power. Repair and return keep the computed
            // goal unchecked.
            if (("ammo".equals(kind) || "power".equals(kind)) && goal <= baseline) {
                return "task_goal";
            }
            UUID id = state.task(asset, kind, compound.func_74779_i("SupportGroup"), world.func_82737_E());
            if (id == null) {
                return "limits";
            }
            NBTTagCompound task = state.tasks.get(id);
            // An existing baseline and goal on the task are not overwritten by a later request.
            if (!task.func_74767_n("BaselineSet")) {
                task.func_74757_a("BaselineSet", true);
                task.func_74772_a("Baseline", baseline);
                task.func_74772_a("Goal", goal);
                task.func_74776_a("HealthBefore", a.health);
                task.func_74778_a("Name", a.name);
            }
        } else if ("cc_task_done".equals(action) && compound.func_186855_b("TaskId")) {
            if (!state.completeTask(compound.func_186857_a("TaskId"))) {
                return "not_ready";
            }
        } else if ("cc_role".equals(action) && compound.func_186855_b("Player")) {
            UUID id = compound.func_186857_a("Player");
            // The target is looked up among online players, and null means they are offline.
            EntityPlayerMP target = world.func_73046_m().func_184103_al().func_177451_a(id);
            // Online targets must share the terminal's scope. Offline targets are accepted only if
            // they already hold a role here, so absent members can be changed but strangers cannot
            // be added.
            if ((target == null || !PlanningAccessPolicy.same(container.scope, PlanningAccessPolicy.scope(target)))
                    && (target != null || !state.roles.containsKey(id))) {
                return "access";
            }
            try {
                // Role.valueOf throws IllegalArgumentException for any string that names no
                // constant, the empty string included. That case is reported as role.
                error = state.setRole(player.func_110124_au(), id,
                        CommandCenterState.Role.valueOf(compound.func_74779_i("Role")));
            } catch (IllegalArgumentException invalid) {
                return "role";
            }
        } else {
            return "unsupported";
        }
        // Only a successful mutation marks the world data for saving.
        if (error.isEmpty()) {
            data.func_76185_a();
        }
        return error;
    }

    private static boolean owns(WorldServer world, PlanningWorldData data, String scope, String key) {
        PlanningAsset a = data.assets.get(key);
        Object actual;
        // The stored asset must exist and share the scope. If a live object resolves, its current
        // scope must match as well. An unresolved asset is judged on its stored scope alone.
        return a != null && PlanningAccessPolicy.same(scope, a.scope)
                && ((actual = PlanningAssetRegistry.resolve(world, key)) == null
                || PlanningAccessPolicy.same(scope, PlanningAssetRegistry.scope(actual)));
    }

    /** Adds the unit's command metadata to its row, if any. */
    public static void decorate(NBTTagCompound unit, CommandCenterState state) {
        if (state == null) {
            return;
        }
        // Metadata is found by the row's Key and copied, so later edits to the row do not reach
        // the fleet state.
        NBTTagCompound meta = state.fleet.get(unit.func_74779_i("Key"));
        if (meta != null) {
            unit.func_74782_a("CommandMeta", meta.func_74737_b());
        }
    }

    /** Builds the command-center snapshot for the requested workspace. */
    public static NBTTagCompound snapshot(EntityPlayerMP player, ContainerPlanningTerminal container,
                                          NBTTagCompound request, CommandCenterState state) {
        NBTTagCompound result = new NBTTagCompound();
        WorldServer world = player.func_71121_q();
        PlanningWorldData data = PlanningWorldData.get(world);
        long now = world.func_82737_E();
        // Role, both revisions and the summary are always returned. The sections after the
        // Workspace check are built only when the request asks for them.
        result.func_74778_a("Role", role(state, player.func_110124_au()).name());
        result.func_74772_a("Revision", state == null ? 0 : state.revision);
        result.func_74772_a("ConfigRevision", state == null ? 0 : state.configRevision);
        if (state != null) {
            result.func_74782_a("Districts", CommandCenterState.list(state.districts.values()));
        }
        if (request.func_74767_n("Coverage")) {
            result.func_74782_a("Coverage", CommandCoverage.view(world, container.scope,
                    request.func_74779_i("CoverageAsset"), request.func_74769_h("X"), request.func_74769_h("Z"),
                    request.func_74762_e("Radius"), request.func_74769_h("Aspect")));
        }
        NBTTagCompound summary = new NBTTagCompound();
        // Empty counts attack or pvo assets with no ammo. Repair counts assets below half
        // capacity, such as 90 of 200. Offline counts unloaded assets plus loaded defenses that
        // are off the network, except terminals.
        int total = 0, ready = 0, empty = 0, repair = 0, offline = 0, radars = 0;
        // Only assets in the terminal's scope are kept. This list later feeds the unit pages, the
        // pvo count and the surveyors.
        List<PlanningAsset> assets = new ArrayList<>();
        for (PlanningAsset a : data.assets.values()) {
            if (!PlanningAccessPolicy.same(container.scope, a.scope)) {
                continue;
            }
            assets.add(a);
            total++;
            if (CommandConditions.ready(a)) {
                ready++;
            }
            if ((a.attack || "pvo".equals(a.kind)) && a.ammo == 0) {
                empty++;
            }
            if (a.capacity > 0 && a.health < a.capacity * .50) {
                repair++;
            }
            if (!a.loaded || a.defense && !a.network && !"terminal".equals(a.kind)) {
                offline++;
            }
            if ("radar".equals(a.kind)) {
                radars++;
            }
        }
        summary.func_74768_a("Total", total);
        summary.func_74768_a("Ready", ready);
        summary.func_74768_a("Empty", empty);
        summary.func_74768_a("Repair", repair);
        summary.func_74768_a("Offline", offline);
        summary.func_74768_a("Radars", radars);
        NBTTagList contacts = new NBTTagList();
        int threats = 0, assigned = 0;
        for (MissileTrackingService.FactionContact c : MissileTrackingService.getPlanningContacts(world,
                container.scope, container.x(), container.z())) {
            // Threats counts hostile contacts, and Assigned counts those of them already assigned.
            if (!c.friendly) {
                threats++;
                if (c.assigned) {
                    assigned++;
                }
            }
            NBTTagCompound n = new NBTTagCompound();
            n.func_74768_a("Id", c.entityId);
            n.func_74780_a("X", c.x);
            n.func_74780_a("Y", c.y);
            n.func_74780_a("Z", c.z);
            n.func_74768_a("Tier", c.tier);
            n.func_74757_a("Friendly", c.friendly);
            n.func_74757_a("Assigned", c.assigned);
            n.func_74776_a("Quality", c.quality);
            contacts.func_74742_a(n);
            // The compound is already in the list by reference, so the name set after appending
            // still appears in that row.
            n.func_74778_a("Name", PlanningHooks.contactName(world.func_73045_a(c.entityId)));
        }
        summary.func_74768_a("Threats", threats);
        summary.func_74768_a("Assigned", assigned);
        TeamIntelData intel = data.intel.get(container.scope);
        int stale = 0;
        if (intel != null) {
            for (NBTTagCompound n : intel.contacts.values()) {
                // An intel contact is stale if unseen for more than 1,200 ticks or unconfirmed.
                // One seen at tick 10,000 counts as stale from tick 11,201.
                if (now - n.func_74763_f("Seen") > 1_200 || !n.func_74767_n("Confirmed")) {
                    stale++;
                }
            }
        }
        summary.func_74768_a("StaleIntel", stale);
        int unread = 0;
        if (state != null) {
            for (NBTTagCompound a : state.alerts.values()) {
                if (!a.func_74767_n("Acknowledged")) {
                    unread++;
                }
            }
        }
        summary.func_74768_a("Alerts", unread);
        result.func_74782_a("Summary", summary);
        // Without Workspace, only the header and summary are returned.
        if (!request.func_74767_n("Workspace")) {
            return result;
        }
        if (state != null) {
            result.func_74782_a("Districts", CommandCenterState.list(state.districts.values()));
            result.func_74782_a("Alerts", CommandCenterState.list(state.alerts.values()));
            result.func_74782_a("Tasks", CommandCenterState.list(state.tasks.values()));
        }
        // Units sort by fleet Group, then by name. Units without fleet metadata get an empty group
        // and so come first.
        assets.sort(Comparator
                .comparing((PlanningAsset a) -> state != null && state.fleet.containsKey(a.key)
                        ? state.fleet.get(a.key).func_74779_i("Group") : "")
                .thenComparing(a -> a.name));
        // Pages hold 64 units, and the page index is clamped to 0..31. Page 2 covers sorted
        // indices 128..191, cut at the list size.
        int page = Math.max(0, Math.min(31, request.func_74762_e("WorkspacePage")));
        NBTTagList units = new NBTTagList();
        for (int i = page * 64; i < Math.min(assets.size(), (page + 1) * 64); i++) {
            PlanningAsset a = assets.get(i);
            NBTTagCompound n = a.write();
            decorate(n, state);
            n.func_74772_a("LaunchEnergy", launchEnergy(a));
            n.func_74757_a("Ready", CommandConditions.ready(a));
            units.func_74742_a(n);
        }
        result.func_74782_a("Units", units);
        result.func_74768_a("UnitTotal", assets.size());
        result.func_74768_a("UnitPage", page);
        // The tab is clamped to 0..8. Tab 1 adds diagnostics, 2 preflight and timeline, 4 intel, 5
        // supplies and 6 battle logs.
        int workspace = Math.max(0, Math.min(8, request.func_74762_e("WorkspaceTab")));
        result.func_74782_a("Contacts", contacts);
        // Operation must be a compound tag (type 10). Preflight runs only for an operation of the
        // terminal's scope.
        if (workspace == 2 && request.func_150297_b("Operation", 10)) {
            AttackOperation report = AttackOperation.read(request.func_74775_l("Operation"));
            if (PlanningAccessPolicy.same(container.scope, report.scope)) {
                result.func_74782_a("Preflight", OperationScheduler.inspect(world, report));
            }
        }
        if (workspace == 1 && request.func_74764_b("DiagnosticTarget")) {
            int pvo = 0;
            for (PlanningAsset a : assets) {
                if ("pvo".equals(a.kind)) {
                    pvo++;
                }
            }
            // Diagnostics show 48 pvo assets per page. With 100 pvo assets the last page is 99/48
            // = 2, and with none the upper bound is 0.
            int diagnosticPage = Math.max(0,
                    Math.min(Math.max(0, (pvo - 1) / 48), request.func_74762_e("DiagnosticPage")));
            result.func_74768_a("DiagnosticPage", diagnosticPage);
            result.func_74768_a("DiagnosticTotal", pvo);
            result.func_74782_a("Diagnostics", CommandDefenseDiagnostics.inspect(world, container.scope,
                    request.func_74762_e("DiagnosticTarget"), diagnosticPage));
        }
        if (workspace == 4 && intel != null) {
            // The intel viewport radius is clamped to 64..4096.
            result.func_74782_a("Intel", intel.viewport(request.func_74769_h("X"), request.func_74769_h("Z"),
                    Math.max(64, Math.min(4096, request.func_74762_e("Radius")))));
            NBTTagCompound selected = intel.contacts.get(request.func_74779_i("IntelKey"));
            if (selected != null) {
                result.func_74782_a("IntelDetail", selected.func_74737_b());
            }
        }
        NBTTagList observers = new NBTTagList();
        for (PlanningAsset a : assets) {
            // Surveyors are the first 64 assets, in sorted order, that allow OBSERVE.
            if (a.allows(AttackOperation.Action.OBSERVE) && observers.func_74745_c() < 64) {
                NBTTagCompound n = a.write();
                decorate(n, state);
                observers.func_74742_a(n);
            }
        }
        result.func_74782_a("Surveyors", observers);
        NBTTagList members = new NBTTagList();
        Set<UUID> included = new HashSet<>();
        // Online players of the scope come first, then offline role holders, with 64 rows in all.
        // The included set keeps an online player from being listed twice. Offline rows use the
        // UUID as their name and carry no Online flag.
        for (EntityPlayerMP online : world.func_73046_m().func_184103_al().func_181057_v()) {
            if (!PlanningAccessPolicy.same(container.scope, PlanningAccessPolicy.scope(online))
                    || members.func_74745_c() >= 64) {
                continue;
            }
            NBTTagCompound n = new NBTTagCompound();
            n.func_186854_a("Player", online.func_110124_au());
            n.func_74778_a("Name", online.func_70005_c_());
            n.func_74778_a("Role", role(state, online.func_110124_au()).name());
            n.func_74757_a("Online", true);
            members.func_74742_a(n);
            included.add(online.func_110124_au());
        }
        if (state != null) {
            for (Map.Entry<UUID, CommandCenterState.Role> e : state.roles.entrySet()) {
                if (!included.contains(e.getKey()) && members.func_74745_c() < 64) {
                    NBTTagCompound n = new NBTTagCompound();
                    n.func_186854_a("Player", e.getKey());
                    n.func_74778_a("Name", e.getKey().toString());
                    n.func_74778_a("Role", e.getValue().name());
                    members.func_74742_a(n);
                }
            }
        }
        result.func_74782_a("Players", members);
        DefenseBattleLog log = data.defense.get(container.scope);
        if (workspace == 6 && log != null) {
            result.func_74782_a("Battles", log.episodes());
            // Replay is added only when the request names a ReplayTarget.
            if (request.func_186855_b("ReplayTarget")) {
                result.func_74782_a("Replay", log.replayEpisode(request.func_186857_a("ReplayTarget")));
            }
        }
        // The operation is read here for supplies and the timeline; requirements does its own
        // scope check.
        AttackOperation preview = request.func_150297_b("Operation", 10)
                ? AttackOperation.read(request.func_74775_l("Operation")) : null;
        if (workspace == 5) {
            result.func_74782_a("Supplies", requirements(data, container.scope, preview));
        }
        if (workspace == 2 && preview != null && PlanningAccessPolicy.same(container.scope, preview.scope)) {
            NBTTagList timeline = new NBTTagList();
            // Timeline rows skip steps whose asset is unknown or outside the scope.
            for (AttackOperation.Step step : preview.steps) {
                PlanningAsset a = data.assets.get(step.asset);
                if (a != null && PlanningAccessPolicy.same(container.scope, a.scope)) {
                    NBTTagCompound n = new NBTTagCompound();
                    n.func_186854_a("Id", step.id);
                    n.func_74772_a("Duration", OperationTimeline.duration(step));
                    n.func_74772_a("Flight", PlanningAssetAdapter.estimate(world, step));
                    timeline.func_74742_a(n);
                }
            }
            result.func_74782_a("Timeline", timeline);
        }
        return result;
    }

    /** Minimum launch energy of an asset, falling back to per-kind defaults. */
    public static long launchEnergy(PlanningAsset a) {
        // An explicit minimum wins. Otherwise a tier 4 pvo needs 200,000, other pvo 50,000, a silo
        // 75,000, mlrs 2,500, and any other kind 0.
        return a.launchPowerMinimum > 0 ? a.launchPowerMinimum
                : "pvo".equals(a.kind) ? a.tier == 4 ? 200_000L : 50_000L
                : "silo".equals(a.kind) ? 75_000L : "mlrs".equals(a.kind) ? 2_500L : 0L;
    }

    /** Ammunition, power and store requirements of every asset used by an operation's launch and release steps. */
    public static NBTTagList requirements(PlanningWorldData data, String scope, AttackOperation operation) {
        NBTTagList rows = new NBTTagList();
        // A missing operation, or one from another scope, yields an empty list.
        if (operation == null || !PlanningAccessPolicy.same(scope, operation.scope)) {
            return rows;
        }
        // The insertion-ordered map sums counts per asset over LAUNCH and RELEASE steps, so rows
        // follow first appearance. For example, two launches of 2 and 3 give 5.
        Map<String, Integer> ammo = new LinkedHashMap<>();
        for (AttackOperation.Step s : operation.steps) {
            if (s.action == AttackOperation.Action.LAUNCH || s.action == AttackOperation.Action.RELEASE) {
                ammo.put(s.asset, ammo.getOrDefault(s.asset, 0) + s.count);
            }
        }
        for (Map.Entry<String, Integer> e : ammo.entrySet()) {
            PlanningAsset a = data.assets.get(e.getKey());
            if (a == null || !PlanningAccessPolicy.same(scope, a.scope)) {
                continue;
            }
            NBTTagCompound n = a.write();
            n.func_74768_a("RequiredAmmo", e.getValue());
            // With 5 required and 3 loaded, MissingAmmo is 2; with more loaded than required it is
            // 0.
            n.func_74768_a("MissingAmmo", Math.max(0, e.getValue() - a.ammo));
            long cost = a.launchPowerCost > 0 ? a.launchPowerCost : launchEnergy(a);
            // The first launch costs launch energy, and each further one costs the per-launch
            // cost, falling back to launch energy. A silo with no set cost and two launches needs
            // 75,000 + 75,000 = 150,000.
            n.func_74772_a("RequiredPower", cost * Math.max(0, e.getValue() - 1) + launchEnergy(a));
            n.func_74772_a("MissingPower", Math.max(0, n.func_74763_f("RequiredPower") - a.power));
            n.func_74757_a("UnknownCarrierPower", "aircraft".equals(a.kind) || "uav".equals(a.kind));
            NBTTagList required = new NBTTagList();
            Map<Integer, Integer> slots = new LinkedHashMap<>();
            for (AttackOperation.Step s : operation.steps) {
                // Per-slot totals count only steps with slot 0 or above. A step with a negative
                // slot adds to the ammo total but to no store row.
                if (s.asset.equals(a.key) && s.slot >= 0
                        && (s.action == AttackOperation.Action.LAUNCH || s.action == AttackOperation.Action.RELEASE)) {
                    slots.put(s.slot, slots.getOrDefault(s.slot, 0) + s.count);
                }
            }
            for (Map.Entry<Integer, Integer> slot : slots.entrySet()) {
                NBTTagCompound store = new NBTTagCompound();
                // The matching store is copied so the added fields leave the asset untouched. If
                // several stores share the slot, the last one wins. With none, an empty store
                // reads Count 0, so Missing equals Required.
                for (int i = 0; i < a.stores.func_74745_c(); i++) {
                    if (a.stores.func_150305_b(i).func_74762_e("Slot") == slot.getKey()) {
                        store = a.stores.func_150305_b(i).func_74737_b();
                    }
                }
                store.func_74768_a("Slot", slot.getKey());
                store.func_74768_a("Required", slot.getValue());
                store.func_74768_a("Missing", Math.max(0, slot.getValue() - store.func_74762_e("Count")));
                required.func_74742_a(store);
            }
            n.func_74782_a("RequiredStores", required);
            rows.func_74742_a(n);
        }
        return rows;
    }

    /** Lets each command center observe its assets and completes tasks whose goals are reached. */
    public static void tick(WorldServer world) {
        PlanningWorldData data = PlanningWorldData.get(world);
        long now = world.func_82737_E();
        // Each center's revision is saved first, so any change made by observe or completeTask
        // leads to a single dirty mark below.
        for (Map.Entry<String, CommandCenterState> e : data.commandCenters.entrySet()) {
            CommandCenterState state = e.getValue();
            long revision = state.revision;
            for (PlanningAsset a : data.assets.values()) {
                if (PlanningAccessPolicy.same(e.getKey(), a.scope)) {
                    state.observe(a, now);
                }
            }
            for (NBTTagCompound task : state.tasks.values()) {
                if (task.func_74767_n("Done")) {
                    continue;
                }
                PlanningAsset a = data.assets.get(task.func_74779_i("Asset"));
                // Open tasks wait while their asset is unknown, unloaded or outside the center's
                // scope.
                if (a == null || !a.loaded || !PlanningAccessPolicy.same(e.getKey(), a.scope)) {
                    continue;
                }
                String kind = task.func_74779_i("Kind");
                // A task without a baseline gets one here, using the same default-goal rule as
                // mutate.
                if (!task.func_74767_n("BaselineSet")) {
                    task.func_74757_a("BaselineSet", true);
                    long baseline = "power".equals(kind) ? a.power : a.ammo;
                    task.func_74772_a("Baseline", baseline);
                    task.func_74772_a("Goal", Math.max(baseline + 1,
                            "power".equals(kind) ? Math.max(120, launchEnergy(a)) : 1));
                    task.func_74776_a("HealthBefore", a.health);
                    data.func_76185_a();
                }
                // && binds tighter than ||, so each kind has its own clause. Ammo and power must
                // reach the goal and exceed the baseline. Repair must reach 95% of capacity and
                // exceed the health at creation. Return needs a landed, living, uncrashed asset.
                boolean fulfilled = "ammo".equals(kind) && a.ammo >= task.func_74763_f("Goal")
                        && a.ammo > task.func_74763_f("Baseline")
                        || "repair".equals(kind) && a.capacity > 0 && a.health >= a.capacity * .95
                        && a.health > task.func_74760_g("HealthBefore")
                        || "power".equals(kind) && a.power >= task.func_74763_f("Goal")
                        && a.power > task.func_74763_f("Baseline")
                        || "return".equals(kind) && !a.airborne && a.health > 0 && !"crashed".equals(a.state);
                if (fulfilled) {
                    state.completeTask(task.func_186857_a("Id"));
                    // These fields are written on the task compound held in state.tasks, so they
                    // are saved along with the state.
                    task.func_74778_a("Completion", "fulfilled");
                    task.func_74772_a("CompletedAt", now);
                }
            }
            // Only a revision change marks the data dirty here; the baseline step above marks it
            // on its own.
            if (state.revision != revision) {
                data.func_76185_a();
            }
        }
    }
}
