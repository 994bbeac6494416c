/*
 * Checks, reports on and advances planned attack operations held in PlanningWorldData. validate
 * checks an operation before it runs: ammo per asset and per slot, repeated takeoffs, and clashes
 * with other running or paused operations. inspect builds one display row per step. tick moves
 * every running operation forward, dispatching at most 16 due steps per call, and fail applies
 * each step's failure policy. Changes bump the operation's revision and call func_76185_a on the
 * world data. Command-centre notices are keyed "operation:<id>:<step id>", so fail can raise a
 * notice that a later success resolves.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.garrison.MilitaryUnitAsset;

/**
 * Validates and runs planned operations step by step. Absent loaded assets wait; launch/release steps whose outcome
 * is unknown pause the operation and are never retried automatically.
 */
public final class OperationScheduler {
    private OperationScheduler() {}

    /**
     * Returns "" when every check passes, otherwise the first error code found. Only a step
     * adapter error also records o.reason, with a 1-based step number: a failing third step gives
     * "step:3:<error>".
     */
    public static String validate(net.minecraft.world.WorldServer w, AttackOperation o) {
        String e = o.validate();
        if (!e.isEmpty()) return e;
        java.util.Map<String, Integer> ammo = new java.util.HashMap<>();
        java.util.Map<String, Integer> slots = new java.util.HashMap<>();
        java.util.Set<String> reserved = new java.util.HashSet<>();
        java.util.Set<String> launches = new java.util.HashSet<>();
        PlanningWorldData d = PlanningWorldData.get(w);
        for (AttackOperation.Step s : o.steps) {
            // Every step's unit keys are gathered, whatever its action, so the check against other
            // operations after the loop covers all units this plan would use.
            reserved.addAll(MilitaryUnitAsset.keys(w, s.asset));
            e = PlanningAssetAdapter.validate(w, o, s);
            if (!e.isEmpty()) {
                o.reason = "step:" + (o.steps.indexOf(s) + 1) + ":" + e;
                return e;
            }
            // Totals are summed across steps and compared with the stored ammo only after the
            // loop. For example, LAUNCH 2 and RELEASE 3 on one asset need 5.
            if (s.action == AttackOperation.Action.LAUNCH || s.action == AttackOperation.Action.RELEASE)
                ammo.put(s.asset, ammo.getOrDefault(s.asset, 0) + s.count);
            // The per-slot total is checked at once against that slot's stack, and only when the
            // asset resolves to an inventory. An unresolved asset passes this check.
            if (s.slot >= 0 && (s.action == AttackOperation.Action.LAUNCH || s.action == AttackOperation.Action.RELEASE)) {
                String key = s.asset + ":" + s.slot;
                int count = slots.getOrDefault(key, 0) + s.count;
                slots.put(key, count);
                Object unit = PlanningAssetRegistry.resolve(w, s.asset);
                if (unit instanceof net.minecraft.inventory.IInventory
                        && ((net.minecraft.inventory.IInventory) unit).func_70301_a(s.slot).func_190916_E() < count)
                    return "empty";
            }
            // Set.add returns false on a second TAKEOFF for the same asset.
            if (s.action == AttackOperation.Action.TAKEOFF && !launches.add(s.asset)) return "conflict";
        }
        // Paused operations still hold their units. Only their non-terminal steps count, so
        // finished steps free their units.
        for (AttackOperation other : d.operations.values())
            if (other != o && (other.state == AttackOperation.State.RUNNING
                    || other.state == AttackOperation.State.PAUSED))
                for (AttackOperation.Step s : other.steps)
                    if (!s.terminal() && !java.util.Collections.disjoint(reserved,
                            MilitaryUnitAsset.keys(w, s.asset))) return "conflict";
        for (java.util.Map.Entry<String, Integer> row : ammo.entrySet()) {
            PlanningAsset asset = d.assets.get(row.getKey());
            // An asset with launch or release steps but no PlanningAsset record is reported as
            // "empty".
            if (asset == null || row.getValue() > asset.ammo) return "empty";
        }
        return "";
    }

    /**
     * If the whole operation fails its own validation, that error is copied into every row and no
     * per-step check runs. "Waiting" is filled only for steps with no error, using the adapter
     * check with its extra true argument.
     */
    public static net.minecraft.nbt.NBTTagList inspect(net.minecraft.world.WorldServer world, AttackOperation o) {
        net.minecraft.nbt.NBTTagList rows = new net.minecraft.nbt.NBTTagList();
        String whole = o.validate();
        for (AttackOperation.Step s : o.steps) {
            net.minecraft.nbt.NBTTagCompound n = new net.minecraft.nbt.NBTTagCompound();
            n.func_186854_a("Step", s.id);
            n.func_74778_a("Asset", s.asset);
            n.func_74768_a("Number", o.steps.indexOf(s) + 1);
            String error = whole.isEmpty() ? PlanningAssetAdapter.validate(world, o, s) : whole;
            String waiting = error.isEmpty() ? PlanningAssetAdapter.validate(world, o, s, true) : "";
            n.func_74778_a("Error", error);
            n.func_74778_a("Waiting", waiting);
            n.func_74768_a("RequiredAmmo",
                    s.action == AttackOperation.Action.LAUNCH || s.action == AttackOperation.Action.RELEASE
                            ? s.count
                            : 0);
            rows.func_74742_a(n);
        }
        return rows;
    }

    /**
     * Runs once per call for one world. Steps held back by the budget stay as they are and are
     * tried on a later call.
     */
    public static void tick(net.minecraft.world.WorldServer w) {
        PlanningWorldData data = PlanningWorldData.get(w);
        long now = w.func_82737_E();
        int budget = 16;
        // Iterates over a snapshot of the operations rather than the live map.
        for (AttackOperation o : new java.util.ArrayList<>(data.operations.values())) {
            if (o.state != AttackOperation.State.RUNNING) continue;
            net.minecraft.entity.player.EntityPlayerMP author = w.func_73046_m().func_184103_al()
                    .func_177451_a(o.author);
            CommandCenterState center = data.commandCenters.get(o.scope);
            // Because && binds tighter than ||, this pauses in two cases. The first is when the
            // scope's command centre has roles and the author may neither order nor plan. The
            // second is when the author is online and is now in a different scope. An offline
            // author skips the scope test.
            if (center != null && !center.roles.isEmpty() && !center.mayOrder(o.author)
                    && !MilitaryUnitAsset.mayPlan(w, o.author, o)
                    || author != null
                            && !PlanningAccessPolicy.same(o.scope, PlanningAccessPolicy.scope(author))) {
                o.state = AttackOperation.State.PAUSED;
                o.pausedAt = now;
                o.reason = "mandate";
                o.revision++;
                data.func_76185_a();
                continue;
            }
            // all stays true only if every step is terminal. failed records any terminal step that
            // ended other than DONE, which makes the result PARTIAL.
            boolean all = true;
            boolean failed = false;
            for (AttackOperation.Step s : o.steps) {
                if (s.terminal()) {
                    failed |= s.phase != AttackOperation.Phase.DONE;
                    continue;
                }
                all = false;
                // An uncertain step is never retried, and it keeps all false, so the operation
                // cannot complete until something outside this loop changes that step.
                if (s.phase == AttackOperation.Phase.UNCERTAIN) continue;
                if (s.phase == AttackOperation.Phase.ACCEPTED) {
                    if (PlanningAssetAdapter.finished(w, s)) {
                        s.phase = AttackOperation.Phase.DONE;
                        // actual keeps an earlier recorded time if one exists.
                        if (s.actual < 0) s.actual = now;
                        s.completed = now;
                        s.reason = "";
                        CommandCenterState notices = data.commandCenters.get(o.scope);
                        if (notices != null) notices.resolveNotice("operation:" + o.id + ":" + s.id, now);
                        o.revision++;
                        data.func_76185_a();
                        continue;
                    }
                    // Elapsed time leaves out paused time. With accepted 1000, acceptedPause 200
                    // and deadline 100, the step still waits at 1250 (elapsed 50) but has timed
                    // out at 1301 (elapsed 101).
                    if (PlanningAssetRegistry.resolve(w, s.asset) == null
                            && now - s.accepted - s.acceptedPause <= s.deadline) {
                        s.reason = "unloaded";
                        continue;
                    }
                    if (now - s.accepted - s.acceptedPause <= s.deadline) continue;
                    // Once past the deadline, a launch or release may already have taken effect,
                    // so the step is marked uncertain and the whole operation pauses instead of
                    // failing. Other actions fail with "timeout".
                    if (s.action == AttackOperation.Action.LAUNCH || s.action == AttackOperation.Action.RELEASE) {
                        s.phase = AttackOperation.Phase.UNCERTAIN;
                        s.reason = "uncertain";
                        o.reason = "uncertain";
                        CommandCenterState notices = data.commandCenters.get(o.scope);
                        if (notices != null)
                            notices.notify("operation:" + o.id + ":" + s.id, "operation", s.asset, now, "uncertain",
                                    o.title);
                        o.state = AttackOperation.State.PAUSED;
                        o.pausedAt = now;
                        o.revision++;
                        data.func_76185_a();
                        break;
                    } else {
                        fail(w, o, s, "timeout", now, data);
                        if (o.state != AttackOperation.State.RUNNING) break;
                    }
                    continue;
                }
                // A step whose parent failed or was skipped is skipped too, which carries skips
                // down a chain of steps.
                AttackOperation.Step parent = s.after == null ? null : o.step(s.after);
                if (parent != null
                        && (parent.phase == AttackOperation.Phase.FAILED
                                || parent.phase == AttackOperation.Phase.SKIPPED)) {
                    s.phase = AttackOperation.Phase.SKIPPED;
                    s.reason = "dependency_failed";
                    s.completed = now;
                    o.revision++;
                    data.func_76185_a();
                    continue;
                }
                // A step with no parent is timed from the operation start plus clockOffset. A
                // negative base means no time is known yet, and the step waits.
                long base = parent == null ? o.started + o.clockOffset : parent.eventTime(s.event);
                if (base < 0) continue;
                // Arrival steps are moved earlier by the adapter's estimate. With base 500, offset
                // 40, pausedDelay 10 and an estimate of 30, due is 520.
                long due = base + s.offset + s.pausedDelay
                        - (s.arrival ? PlanningAssetAdapter.estimate(w, s) : 0);
                if (now < due || now < s.nextAttempt) continue;
                // A step is late once now is past due plus deadline. A step held back by
                // nextAttempt can pass that point and then time out here.
                if (now > due + s.deadline) {
                    fail(w, o, s, "timeout", now, data);
                    if (o.state != AttackOperation.State.RUNNING) break;
                    continue;
                }
                // The budget is used up only by steps that are due, so steps still waiting on
                // their time never count against it.
                if (budget-- <= 0) continue;
                String error = CommandConditions.check(w, o, s, now);
                if (error.isEmpty()) error = PlanningAssetAdapter.validate(w, o, s, true);
                // busy runs last because it scans every operation.
                if (error.isEmpty() && busy(w, data, o, s)) error = "conflict";
                if (error.isEmpty()) {
                    // The step is marked accepted before execute is called. If execute returns
                    // false, both fields are reset and the step goes through fail as "not_ready",
                    // so its failure policy decides whether it is retried.
                    s.phase = AttackOperation.Phase.ACCEPTED;
                    s.accepted = now;
                    if (PlanningAssetAdapter.execute(w, o, s)) {
                        s.reason = "";
                        CommandCenterState notices = data.commandCenters.get(o.scope);
                        if (notices != null) notices.resolveNotice("operation:" + o.id + ":" + s.id, now);
                        o.revision++;
                        data.func_76185_a();
                        continue;
                    }
                    s.accepted = -1;
                    s.phase = AttackOperation.Phase.WAITING;
                    error = "not_ready";
                }
                fail(w, o, s, error, now, data);
                if (o.state != AttackOperation.State.RUNNING) break;
            }
            if (all) {
                o.state = failed ? AttackOperation.State.PARTIAL : AttackOperation.State.COMPLETE;
                o.revision++;
                data.func_76185_a();
            }
        }
    }

    /**
     * Returns true if any other step that shares a unit key with s and is currently ACCEPTED
     * belongs to a running or paused operation, including the same operation. Unlike validate,
     * only steps in progress block here.
     */
    private static boolean busy(net.minecraft.world.WorldServer w, PlanningWorldData d, AttackOperation o,
            AttackOperation.Step s) {
        for (AttackOperation other : d.operations.values()) {
            if (other.state != AttackOperation.State.RUNNING && other.state != AttackOperation.State.PAUSED) continue;
            for (AttackOperation.Step p : other.steps)
                if (p != s && !java.util.Collections.disjoint(MilitaryUnitAsset.keys(w, p.asset),
                        MilitaryUnitAsset.keys(w, s.asset)) && p.phase == AttackOperation.Phase.ACCEPTED)
                    return true;
        }
        return false;
    }

    private static void releaseMilitary(net.minecraft.world.WorldServer w, AttackOperation o,
            AttackOperation.Step step) {
        // Withdraws this operation's id from a military unit or garrison NPC. Any other resolved
        // type, or an asset that does not resolve, is left alone.
        Object asset = PlanningAssetRegistry.resolve(w, step.asset);
        if (asset instanceof MilitaryUnitAsset)
            ((MilitaryUnitAsset) asset).revoke(o.id);
        else if (asset instanceof com.calletec.wartecmod.port.garrison.EntityGarrisonNpc)
            com.calletec.wartecmod.port.garrison.GarrisonPlanning
                    .revoke((com.calletec.wartecmod.port.garrison.EntityGarrisonNpc) asset, o.id);
    }

    private static void fail(net.minecraft.world.WorldServer w, AttackOperation o, AttackOperation.Step s, String reason,
            long now, PlanningWorldData d) {
        // The notice is raised before the policy is applied, so even a WAIT retry produces an
        // alert, with its title and reason refreshed.
        CommandCenterState center = d.commandCenters.get(o.scope);
        if (center != null) {
            String key = "operation:" + o.id + ":" + s.id;
            center.notify(key, "operation", s.asset, now, reason, o.title);
            net.minecraft.nbt.NBTTagCompound n = center.alerts.get(key);
            if (n != null) {
                n.func_74778_a("Title", o.title);
                n.func_74778_a("Reason", reason);
            }
        }
        // A WAIT policy schedules a retry 10 later without bumping revision. A "timeout" always
        // bypasses WAIT and ends the step.
        if (s.failure == AttackOperation.Failure.WAIT && !"timeout".equals(reason)) {
            s.phase = AttackOperation.Phase.WAITING;
            s.reason = reason;
            s.nextAttempt = now + 10;
            d.func_76185_a();
            return;
        }
        // The unit is released before the step is marked terminal.
        releaseMilitary(w, o, s);
        s.phase = s.failure == AttackOperation.Failure.SKIP
                ? AttackOperation.Phase.SKIPPED
                : AttackOperation.Phase.FAILED;
        s.reason = reason;
        s.completed = now;
        // STOP_ALL pauses the whole operation, and tick's callers stop the loop once the state is
        // no longer RUNNING.
        if (s.failure == AttackOperation.Failure.STOP_ALL) {
            o.state = AttackOperation.State.PAUSED;
            o.pausedAt = now;
        }
        // STOP_BRANCH skips every unfinished step that depends on this one or shares its non-empty
        // group. Those steps are released but get no notice of their own.
        if (s.failure == AttackOperation.Failure.STOP_BRANCH)
            for (AttackOperation.Step p : o.steps)
                if (!p.terminal()
                        && (o.dependsOn(p, s.id) || !s.group.isEmpty() && s.group.equals(p.group))) {
                    releaseMilitary(w, o, p);
                    p.phase = AttackOperation.Phase.SKIPPED;
                    p.reason = "dependency_failed";
                    p.completed = now;
                }
        o.revision++;
        d.func_76185_a();
    }
}
