/*
 * Carries out military requests from a garrison terminal, chosen by the tag's "Action" string, and
 * returns an error key, or "" on success. handle first works out the organization, the optional
 * unit and NPC, the caller's admin right and the world time. It then handles, in order: creating a
 * unit, NPC course and promotion actions, and finally actions on one unit, which must belong to
 * the terminal's scope and match the client's revision. The tactic and patrol actions build an
 * AttackOperation, save it as a draft and validate it through OperationScheduler. If that passes,
 * the operation is set RUNNING and linked to the unit; if not, the draft is removed again. Changed
 * data is saved by marking MilitaryOrganization or PlanningWorldData dirty.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.OperationScheduler;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;
import com.calletec.wartecmod.port.planning.PlanningAssetRegistry;
import com.calletec.wartecmod.port.planning.PlanningControl;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;

/** Handles military unit actions requested from a garrison terminal; returns an error key or "" on success. */
public final class MilitaryService {
    /**
     * Holds static entry points only, so it is never instantiated.
     */
    private MilitaryService() {}

    /**
     * The order of checks matters: the error key returned is the first failed check, so the client
     * sees one reason even when several apply.
     */
    public static String handle(EntityPlayerMP player, GarrisonContainer container, NBTTagCompound tag) {
        String action = tag.func_74779_i("Action");
        MilitaryOrganization organization = MilitaryOrganization.get(player.field_70170_p);
        // Unit and Npc are optional UUID keys; a missing key or an unknown id leaves the value
        // null, and each branch turns that null into its own error key.
        MilitaryOrganization.Unit unit = tag.func_186855_b("Unit") ? organization.units.get(tag.func_186857_a("Unit")) : null;
        Entity entity = tag.func_186855_b("Npc") ? player.func_71121_q().func_175733_a(tag.func_186857_a("Npc")) : null;
        EntityGarrisonNpc npc = entity instanceof EntityGarrisonNpc ? (EntityGarrisonNpc)entity : null;
        boolean admin = GarrisonAccess.manage(player, container.scope);
        // World total time, used as the pause timestamp and as the resume point for operations.
        long now = player.field_70170_p.func_82737_E();
        if (action.equals("military_create")) {
            if (!admin) return "access";
            MilitaryOrganization.Echelon level;
            // Unknown echelon names make valueOf throw, and that is reported as "invalid" instead
            // of failing the request.
            try { level = MilitaryOrganization.Echelon.valueOf(tag.func_74779_i("Echelon")); }
            catch (IllegalArgumentException bad) { return "invalid"; }
            MilitaryOrganization.Unit created = organization.create(container.scope, tag.func_74779_i("Name"), level);
            // create returns null when it refuses, which the client reads as the "limits" key.
            if (created == null) return "limits";
            // The new id is written back into the request tag so the caller can read which unit
            // was created.
            tag.func_186854_a("CreatedUnit", created.id);
            return "";
        }
        if (action.equals("military_course") || action.equals("military_promote")) {
            // The NPC must be loaded, share the terminal's scope, stand within the container's
            // range and accept orders from this player.
            if (npc == null || !container.scope.equals(npc.scope()) || !container.within(npc) || !GarrisonAccess.mayOrder(player, npc))
                return "access";
            // A revision mismatch means the client acted on an outdated view of the NPC.
            if (tag.func_74762_e("Revision") != npc.revision) return "revision";
            // An NPC that is reserved for planning, training in a role or busy with construction
            // cannot start or drop a course or be promoted.
            if (GarrisonPlanning.reserved(npc) || npc.trainingRole != null || BaseConstruction.busy(npc)) return "busy";
            if (action.equals("military_course") && tag.func_74767_n("Cancel")) {
                // Course value 0 means no course is running, so there is nothing to cancel.
                if (npc.career().course == 0) return "course";
                npc.cancelCourse();
                return "";
            }
            if (action.equals("military_promote")) {
                // Unlike starting or cancelling a course, promotion also needs the admin right.
                if (!admin) return "access";
                // An empty reason means the NPC qualifies; any other text is returned as the error
                // key.
                String reason = npc.career().promotionReason();
                if (!reason.isEmpty()) return reason;
                npc.career().promote();
                npc.changed();
                return "";
            }
            // A course needs a barracks within 12 blocks of the NPC's position.
            if (GarrisonContent.barracks(player.field_70170_p, container.scope, npc.func_180425_c(), 12) == null) return "barracks";
            // Education is capped at 3, and only one course can run at a time.
            if (npc.career().education >= 3 || npc.career().course != 0) return "course";
            // A course consumes one sheet of paper from the NPC's inventory slots 1..16.
            int paper = -1;
            // The first slot that holds paper is used; slot 0 is never searched.
            for (int i = 1; i < 17; i++) if (npc.func_70301_a(i).func_77973_b() == Items.field_151121_aF) { paper = i; break; }
            if (paper < 0) return "training_supply";
            // The next level is asked for, e.g. education 1 starts course 2; paper is only taken
            // after this succeeds, so a refused course costs nothing.
            if (!npc.career().startCourse(npc.career().education + 1)) return "course";
            npc.func_70298_a(paper, 1);
            // Training starts with the NPC's current order passed along.
            npc.startTraining(npc.order); npc.changed();
            return "";
        }
        // Every path that does not target a unit has returned by now; from here on a valid unit in
        // the terminal's scope is required.
        if (unit == null || !unit.scope.equals(container.scope)) return "select_unit";
        // Like the NPC revision check, this rejects requests built from an outdated unit view.
        if (tag.func_74762_e("UnitRevision") != unit.revision) return "revision";
        // Any one of three rights is enough to order the unit; a caller with none of them falls
        // through to "access" at the end.
        if (admin || GarrisonAccess.mayOrder(player, container.scope) || organization.canOrder(player, unit)) {
            // All transport actions are handed over as a whole, with the original tag.
            if (action.startsWith("military_transport_")) return UnitTransport.handle(player, unit, tag);
            // Pause/cancel act on an active transport first, otherwise on the unit's running operation.
            if ((action.equals("military_pause") || action.equals("military_cancel")) && unit.transport != null && unit.transport.active) {
                // Works on a copy so the caller's tag keeps its original Action while the
                // transport handler gets the translated one.
                NBTTagCompound request = tag.func_74737_b();
                request.func_74778_a("Action", action.equals("military_pause")
                    ? "military_transport_pause" : "military_transport_cancel");
                return UnitTransport.handle(player, unit, request);
            }
            if (action.equals("military_pause") || action.equals("military_cancel")) {
                // With no transport active, pause and cancel act on the unit's running or paused
                // operation.
                AttackOperation operation = active(player, unit);
                if (operation == null) return "operation";
                // Planning rights are checked per operation, on top of the unit-level check above.
                if (!MilitaryUnitAsset.mayPlan(player.func_71121_q(), player.func_110124_au(), operation)) return "access";
                // Pause works as a toggle: a RUNNING operation is paused, and a PAUSED one is
                // resumed from the same action.
                if (action.equals("military_cancel")) PlanningControl.revoke(player.func_71121_q(), operation, false);
                else if (operation.state == AttackOperation.State.RUNNING) {
                    // pausedAt records when the pause began, so resumeClock can later account for
                    // the time spent paused.
                    operation.state = AttackOperation.State.PAUSED; operation.pausedAt = now; operation.revision++; PlanningWorldData.get(player.field_70170_p).func_76185_a();
                } else if (operation.state == AttackOperation.State.PAUSED) {
                    operation.resumeClock(now); operation.state = AttackOperation.State.RUNNING; operation.revision++; PlanningWorldData.get(player.field_70170_p).func_76185_a();
                }
                return "";
            }
            // This busy check comes after pause and cancel, so a unit that is busy in an operation
            // can still be paused or cancelled.
            if (organization.busy(player.field_70170_p, unit)) return "busy";
            if (action.equals("military_tactic")) return tactical(player, container, unit, tag);
            if (action.equals("military_order")) return order(player, container, unit, tag.func_74779_i("Quick"));
            if (action.equals("military_plan")) return plan(player, unit, tag);
            // Changes to membership, structure, command and bases are for admins only.
            if (!admin) return "access";
            if (action.equals("military_unassign")) {
                // The NPC must currently be a member of this very unit.
                if (npc == null || organization.member(npc.func_110124_au()) != unit || !container.within(npc)) return "unit_member";
                if (tag.func_74762_e("Revision") != npc.revision) return "revision";
                organization.remove(npc.func_110124_au());
                // The group field is cleared when the NPC leaves, as it also is after a successful
                // assign.
                npc.group = ""; npc.changed();
                return "";
            }
            if (action.equals("military_assign")) {
                if (npc == null || !container.scope.equals(npc.scope()) || !container.within(npc)) return "select";
                MilitaryOrganization.Unit old = organization.member(npc.func_110124_au());
                // Moving an NPC is refused if it is training or planning-busy, or if its current
                // unit is busy.
                if (TrainingAcademy.active(npc) || GarrisonPlanning.busy(npc) || (old != null && organization.busy(player.field_70170_p, old))) return "busy";
                // assign returns "" on success or an error key, which is passed straight back.
                String result = organization.assign(unit, npc.func_110124_au(), container.scope);
                if (result.isEmpty()) { npc.group = ""; npc.changed(); }
                return result;
            }
            if (action.equals("military_parent")) {
                // An absent or unknown Parent id passes null to organization.parent.
                MilitaryOrganization.Unit parent = tag.func_186855_b("Parent") ? organization.units.get(tag.func_186857_a("Parent")) : null;
                if (parent != null && organization.busy(player.field_70170_p, parent)) return "busy";
                // assign, unassign and parent return early, so the revision bump at the end is
                // never reached for them.
                return organization.parent(unit, parent);
            }
            if (action.equals("military_commander")) {
                String kind = tag.func_74779_i("CommanderKind");
                if (kind.equals("player")) {
                    // The holder name is cleaned to at most 16 characters and looked up among the
                    // players online on the server; the lookup gives null if that player is not
                    // online.
                    EntityPlayerMP holder = player.func_184102_h().func_184103_al().func_152612_a(GarrisonService.clean(tag.func_74779_i("Holder"), 16));
                    if (holder == null || !container.scope.equals(PlanningAccessPolicy.scope(holder))) return "holder";
                    unit.commander = holder.func_110124_au(); unit.playerCommander = true;
                } else if (kind.equals("npc")) {
                    if (npc == null || !organization.actors(unit).contains(npc.func_110124_au())) return "unit_member";
                    // Rank is compared by enum order against the least rank the unit's echelon
                    // needs.
                    if (npc.career().rank.ordinal() < MilitaryOrganization.minimumRank(unit.echelon).ordinal()) return "qualification";
                    unit.commander = npc.func_110124_au(); unit.playerCommander = false;
                } else return "invalid";
            } else if (action.equals("military_deputy")) {
                if (npc == null || !organization.actors(unit).contains(npc.func_110124_au())) return "unit_member";
                // A deputy may be one rank below the commander's minimum, but never below ordinal
                // 1; e.g. a minimum of 3 allows 2, and a minimum of 0 or 1 allows 1.
                if (npc.career().rank.ordinal() < Math.max(1, MilitaryOrganization.minimumRank(unit.echelon).ordinal() - 1))
                    return "qualification";
                unit.deputy = npc.func_110124_au();
            } else if (action.equals("military_uniform")) {
                // The uniform cycles through 0, 1, 2; the new colour goes to every unit for which
                // under(child, unit) holds.
                int color = (unit.uniform + 1) % 3;
                for (MilitaryOrganization.Unit child : organization.units.values())
                    if (organization.under(child, unit)) { child.uniform = color; child.revision++; }
            } else if (action.equals("military_base")) {
                // Bases can only be set from a station tile that counts as a base.
                if (!(container.terminal instanceof GarrisonStationTile) || !GarrisonContent.isBase(container.terminal))
                    return "recruit_place";
                BlockPos pos = container.terminal.func_174877_v();
                // Toggles the terminal's position in or out of the unit's bases, which hold at
                // most 8.
                if (unit.bases.contains(pos)) unit.bases.remove(pos);
                else if (unit.bases.size() >= 8) return "limits";
                else unit.bases.add(pos);
            } else return "unsupported";
            // Shared ending for commander, deputy, uniform and base: the unit's revision is bumped
            // and the organization is marked dirty.
            unit.revision++; organization.func_76185_a();
            return "";
        }
        return "access";
    }

    /**
     * Checks the unit's linked operation first, and only if that is missing, in another scope or
     * finished does it scan all operations.
     */
    public static AttackOperation active(EntityPlayer player, MilitaryOrganization.Unit unit) {
        AttackOperation current = unit.operation == null ? null
            : PlanningWorldData.get(player.field_70170_p).operations.get(unit.operation);
        if (current != null && unit.scope.equals(current.scope) && (current.state == AttackOperation.State.RUNNING
            || current.state == AttackOperation.State.PAUSED)) return current;
        // The fallback finds any running or paused operation in the unit's scope that still has an
        // unfinished step for asset "u:<id>".
        for (AttackOperation o : PlanningWorldData.get(player.field_70170_p).operations.values()) {
            if (!unit.scope.equals(o.scope) || (o.state != AttackOperation.State.RUNNING
                && o.state != AttackOperation.State.PAUSED)) continue;
            for (AttackOperation.Step step : o.steps)
                if (!step.terminal() && step.asset.equals("u:" + unit.id)) return o;
        }
        return null;
    }

    /**
     * Starts a single-step operation for one unit, with the task, goal and limits taken from the
     * tag.
     */
    private static String tactical(EntityPlayerMP player, GarrisonContainer container,
        MilitaryOrganization.Unit unit, NBTTagCompound tag) {
        // Units that count as parents are handed to formation orders instead.
        if (FormationOrders.parent(MilitaryOrganization.get(player.field_70170_p), unit))
            return FormationOrders.start(player, unit, tag);
        AttackOperation.Action action;
        try { action = AttackOperation.Action.valueOf(tag.func_74779_i("Task")); }
        catch (IllegalArgumentException bad) { return "invalid"; }
        if (!SquadMission.action(action)) return "unsupported";
        // Goal is a packed block position; if it is absent, the player's own position is used.
        BlockPos goal = tag.func_74764_b("Goal") ? BlockPos.func_177969_a(tag.func_74763_f("Goal")) : player.func_180425_c();
        int seconds = tag.func_74762_e("Seconds"), radius = tag.func_74762_e("Radius"),
            loss = tag.func_74762_e("LossLimit");
        // Accepted ranges: 5–300 seconds, a radius of 4–24, and a loss limit of 25–100.
        if (seconds < 5 || seconds > 300 || radius < 4 || radius > 24 || loss < 25 || loss > 100) return "limits";
        // 65,536 is a squared distance, i.e. 256 blocks; the goal must also be loaded and inside
        // the world border.
        if (goal.func_177956_o() < 1 || goal.func_177956_o() > 254 || player.func_174831_c(goal) > 65_536.0D
            || !player.field_70170_p.func_175667_e(goal) || !player.field_70170_p.func_175723_af().func_177746_a(goal))
            return "coordinates";
        MilitaryOrganization units = MilitaryOrganization.get(player.field_70170_p);
        // Every member must be loaded, within range and orderable; one failing member rejects the
        // whole request.
        for (UUID id : units.actors(unit)) {
            Entity e = player.func_71121_q().func_175733_a(id);
            if (!(e instanceof EntityGarrisonNpc) || !container.within(e) || !GarrisonAccess.mayOrder(player, (EntityGarrisonNpc)e))
                return "access";
        }
        PlanningWorldData data = PlanningWorldData.get(player.field_70170_p);
        // Only running or paused operations count: at most 8 per scope and 32 in the world.
        int total = 0, running = 0;
        for (AttackOperation o : data.operations.values()) {
            if (o.state != AttackOperation.State.RUNNING && o.state != AttackOperation.State.PAUSED) continue;
            total++; if (o.scope.equals(unit.scope)) running++;
        }
        if (running >= 8 || total >= 32) return "operations_full";
        AttackOperation o = new AttackOperation();
        o.scope = unit.scope; o.author = player.func_110124_au(); o.title = unit.name + " / " + action.name();
        o.originX = player.field_70165_t; o.originY = player.field_70163_u; o.originZ = player.field_70161_v;
        AttackOperation.Step step = new AttackOperation.Step();
        step.asset = "u:" + unit.id; step.action = action;
        step.x = goal.func_177958_n(); step.y = goal.func_177956_o(); step.z = goal.func_177952_p();
        step.facing = player.field_70177_z; step.tacticalRadius = radius; step.lossLimit = loss;
        // Seconds become ticks, e.g. 30 s gives an interval of 600 and a deadline of 6,600.
        step.interval = seconds * 20; step.deadline = seconds * 20 + 6000; step.failure = AttackOperation.Failure.STOP_BRANCH;
        o.steps.add(step);
        String error = data.saveDraft(o, unit.scope, player.func_110124_au(), 0);
        if (!error.isEmpty()) return error;
        // The registry is refreshed before validation so the scheduler can resolve this unit as an
        // asset.
        PlanningAssetRegistry.refresh(player.func_71121_q());
        error = OperationScheduler.validate(player.func_71121_q(), o);
        // If validation fails, the saved draft is removed again so no orphan operation stays
        // behind.
        if (!error.isEmpty()) { data.operations.remove(o.id); data.func_76185_a(); return error; }
        o.state = AttackOperation.State.RUNNING; o.started = player.field_70170_p.func_82737_E();
        // Linking the operation lets active() find it directly, without scanning.
        unit.operation = o.id; unit.status = "in_operation"; units.func_76185_a(); data.func_76185_a();
        return "";
    }

    private static String order(EntityPlayerMP player, GarrisonContainer container, MilitaryOrganization.Unit unit, String action) {
        // Only these four quick orders are accepted.
        if (!Arrays.asList(new String[]{"guard", "hold", "follow", "rest"}).contains(action)) return "unsupported";
        MilitaryOrganization organization = MilitaryOrganization.get(player.field_70170_p);
        List<UUID> ids = organization.actors(unit);
        if (ids.isEmpty()) return "empty_unit";
        // If fewer positions come back than there are members, some member could not be placed,
        // and the order is refused.
        Map<EntityGarrisonNpc, BlockPos> positions = MilitaryUnitAsset.positions(player.func_71121_q(), ids, player.func_180425_c());
        if (positions.size() != ids.size()) return "positions";
        // All members are checked before any of them is changed, so the order applies to everyone
        // or to no one.
        for (EntityGarrisonNpc npc : positions.keySet()) {
            if (!container.within(npc) || !GarrisonAccess.mayOrder(player, npc) || TrainingAcademy.active(npc)
                || npc.trainingRole != null || npc.career().course != 0 || (action.equals("rest") && npc.rest == null))
                return "not_ready";
        }
        Entity commander = organization.commander(player.func_71121_q(), unit);
        for (Map.Entry<EntityGarrisonNpc, BlockPos> row : positions.entrySet()) {
            // Hold keeps each NPC where it stands; the other orders use the assigned position.
            EntityGarrisonNpc npc = row.getKey(); npc.post = action.equals("hold") ? npc.func_180425_c() : row.getValue();
            npc.sectorYaw = player.field_70177_z; npc.order = action.equals("follow") ? GarrisonOrder.FOLLOW
                : action.equals("rest") ? GarrisonOrder.REST : action.equals("guard") ? GarrisonOrder.GUARD : GarrisonOrder.HOLD;
            // If there is no commander, or the NPC is its own commander, the player becomes the
            // leader.
            npc.leader = commander == null || commander == npc ? player.func_110124_au() : commander.func_110124_au();
            npc.changed();
        }
        return "";
    }

    /**
     * Builds a three-step patrol operation to the goal, with the same checks and commit steps as
     * tactical.
     */
    private static String plan(EntityPlayerMP player, MilitaryOrganization.Unit unit, NBTTagCompound tag) {
        BlockPos goal = tag.func_74764_b("Goal") ? BlockPos.func_177969_a(tag.func_74763_f("Goal")) : player.func_180425_c();
        // Seconds defaults to 10 and is clamped to 1–300, e.g. 500 becomes 300 and 0 becomes 1.
        int seconds = Math.max(1, Math.min(300, tag.func_74764_b("Seconds") ? tag.func_74762_e("Seconds") : 10));
        if (goal.func_177956_o() < 1 || goal.func_177956_o() > 254 || player.func_174831_c(goal) > 65_536.0D
            || !player.field_70170_p.func_175667_e(goal) || !player.field_70170_p.func_175723_af().func_177746_a(goal))
            return "coordinates";
        PlanningWorldData data = PlanningWorldData.get(player.field_70170_p);
        int running = 0, total = 0;
        for (AttackOperation o : data.operations.values()) {
            if (o.state != AttackOperation.State.RUNNING && o.state != AttackOperation.State.PAUSED) continue;
            total++; if (unit.scope.equals(o.scope)) running++;
        }
        if (running >= 8 || total >= 32) return "operations_full";
        AttackOperation o = new AttackOperation();
        o.scope = unit.scope; o.author = player.func_110124_au(); o.title = unit.name + " / patrol";
        o.originX = player.field_70165_t; o.originY = player.field_70163_u; o.originZ = player.field_70161_v;
        // Patrol: transit to the goal, observe there, then return, each step chained after the previous one.
        UUID previous = null;
        for (AttackOperation.Action a : new AttackOperation.Action[]{AttackOperation.Action.TRANSIT,
            AttackOperation.Action.OBSERVE, AttackOperation.Action.RETURN}) {
            AttackOperation.Step step = new AttackOperation.Step(); step.asset = "u:" + unit.id; step.action = a;
            step.x = goal.func_177958_n(); step.y = goal.func_177956_o(); step.z = goal.func_177952_p();
            // The first step has no predecessor; every step gets a deadline of 2,400 ticks.
            step.after = previous; step.event = AttackOperation.Event.COMPLETE; step.deadline = 2_400L;
            // Only the observe step lasts the chosen time, e.g. 10 s gives 200 ticks; the other
            // steps use 20.
            step.interval = a == AttackOperation.Action.OBSERVE ? seconds * 20 : 20; step.count = 1;
            o.steps.add(step); previous = step.id;
        }
        String error = data.saveDraft(o, unit.scope, player.func_110124_au(), 0);
        if (!error.isEmpty()) return error;
        PlanningAssetRegistry.refresh(player.func_71121_q());
        error = OperationScheduler.validate(player.func_71121_q(), o);
        if (!error.isEmpty()) { data.operations.remove(o.id); data.func_76185_a(); return error; }
        o.state = AttackOperation.State.RUNNING; o.started = player.field_70170_p.func_82737_E();
        unit.operation = o.id; unit.status = "in_operation";
        // Both stores are marked dirty so the new operation link is saved.
        MilitaryOrganization.get(player.field_70170_p).func_76185_a(); data.func_76185_a(); return "";
    }
}
