/*
 * Turns an order for a platoon or company into one attack operation for the lowest units under it,
 * and follows that operation afterwards. start checks the unit tree, the task and its limits, the
 * goal and every NPC involved. It then builds one or two steps per child unit, saves and validates
 * the operation, and marks it running while storing a Plan on the root. tick keeps the Plan's
 * reason matched to the operation's state: it releases the root when the operation ends or
 * disappears, and pauses it when the root loses its commander. snapshot merges the Plan, each
 * child's readiness and its current step into one NBT tree.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.OperationScheduler;
import com.calletec.wartecmod.port.planning.PlanningAssetRegistry;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;

public final class FormationOrders
{
    private FormationOrders()
    {
    }

    /**
     * Record kept on a root unit while it runs a formation: the operation id, the task, a status
     * reason, the player's facing, and each child unit's role in the order the roles were
     * assigned.
     */
    public static final class Plan
    {
        public UUID operation;
        public String task = "";
        public String reason = "running";
        public float facing;
        public final LinkedHashMap<UUID, String> roles = new LinkedHashMap<>();

        public NBTTagCompound write()
        {
            NBTTagCompound n = new NBTTagCompound();
            // The Operation key is written only when set, and read turns its absence back into
            // null.
            if (this.operation != null)
                n.func_186854_a("Operation", this.operation);
            n.func_74778_a("Task", this.task);
            n.func_74778_a("Reason", this.reason);
            n.func_74776_a("Facing", this.facing);
            NBTTagList l = new NBTTagList();
            for (Map.Entry<UUID, String> e : this.roles.entrySet())
            {
                NBTTagCompound c = new NBTTagCompound();
                c.func_186854_a("Unit", e.getKey());
                c.func_74778_a("Role", e.getValue());
                l.func_74742_a(c);
            }
            // One compound per role entry, holding keys Unit and Role, in the map's insertion
            // order.
            n.func_74782_a("Children", l);
            return n;
        }

        public static Plan read(NBTTagCompound n)
        {
            Plan p = new Plan();
            p.operation = n.func_186855_b("Operation") ? n.func_186857_a("Operation") : null;
            // Text fields pass through GarrisonService.clean with a cap of 24 or 32.
            p.task = GarrisonService.clean(n.func_74779_i("Task"), 24);
            p.reason = GarrisonService.clean(n.func_74779_i("Reason"), 32);
            // A stored facing of NaN or infinity falls back to 0.
            p.facing = Float.isFinite(n.func_74760_g("Facing")) ? n.func_74760_g("Facing") : 0f;
            // Type 10 asks for compound entries. At most 8 entries are read, which is the same cap
            // structure puts on child units, and entries without a Unit id are skipped.
            NBTTagList l = n.func_150295_c("Children", 10);
            for (int i = 0; i < Math.min(8, l.func_74745_c()); i++)
            {
                NBTTagCompound c = l.func_150305_b(i);
                if (c.func_186855_b("Unit"))
                    p.roles.put(c.func_186857_a("Unit"), GarrisonService.clean(c.func_74779_i("Role"), 24));
            }
            return p;
        }
    }

    /**
     * True when any unit in d names u as its parent, so u has children. This is a linear scan over
     * all units.
     */
    public static boolean parent(MilitaryOrganization d, MilitaryOrganization.Unit u)
    {
        for (MilitaryOrganization.Unit c : d.units.values())
            if (u.id.equals(c.parent))
                return true;
        return false;
    }

    /**
     * Units below root that have no children of their own, so middle echelons are skipped and only
     * the lowest units get steps. Root itself is excluded. Each candidate runs parent, so the cost
     * grows with the square of the unit count.
     */
    public static List<MilitaryOrganization.Unit> leaves(MilitaryOrganization d, MilitaryOrganization.Unit root)
    {
        List<MilitaryOrganization.Unit> out = new ArrayList<>();
        for (MilitaryOrganization.Unit u : d.units.values())
            if (u != root && d.under(u, root) && !parent(d, u))
                out.add(u);
        return out;
    }

    /**
     * Returns an empty string when root can lead a formation, else "formation_size". Root must be
     * a platoon or company with no direct members, 2 to 8 leaf units and at most 64 actors in
     * total. Each leaf must be squad level or lower by enum ordinal and hold 1 to 16 actors. For
     * example, a platoon of three squads of 10 passes, while a platoon with a single squad fails
     * on children.size() < 2.
     */
    public static String structure(MilitaryOrganization d, MilitaryOrganization.Unit root)
    {
        List<MilitaryOrganization.Unit> children = leaves(d, root);
        if ((root.echelon != MilitaryOrganization.Echelon.PLATOON
                && root.echelon != MilitaryOrganization.Echelon.COMPANY)
                || !root.members.isEmpty() || children.size() < 2 || children.size() > 8
                || d.actors(root).size() > 64)
            return "formation_size";
        for (MilitaryOrganization.Unit u : children)
            if (u.echelon.ordinal() > MilitaryOrganization.Echelon.SQUAD.ordinal()
                    || d.actors(u).isEmpty() || d.actors(u).size() > 16)
                return "formation_size";
        return "";
    }

    /**
     * Returns an empty string on success, else the key of the first check that failed. q carries
     * Task, Seconds, Radius, LossLimit and an optional packed Goal. Nothing is stored before
     * saveDraft, so an early return leaves no state behind.
     */
    public static String start(EntityPlayerMP p, MilitaryOrganization.Unit root,
            NBTTagCompound q)
    {
        WorldServer w = p.func_71121_q();
        MilitaryOrganization d = MilitaryOrganization.get(w);
        String error = structure(d, root);
        if (!error.isEmpty())
            return error;
        if (d.commander(w, root) == null)
            return "squad_commander";
        if (d.busy(w, root))
            return "busy";

        String task = q.func_74779_i("Task");
        // For tasks other than ADVANCE, the task text is later passed to
        // AttackOperation.Action.valueOf.
        if (!Arrays.asList("ADVANCE", "DEFEND", "COVER", "WITHDRAW").contains(task))
            return "formation_task";
        int seconds = q.func_74762_e("Seconds");
        int radius = q.func_74762_e("Radius");
        int loss = q.func_74762_e("LossLimit");
        if (!InfantryCommandGuide.validTask(seconds, radius, loss))
            return "limits";
        // Without a Goal key, the player's own position is used as the goal.
        BlockPos goal = q.func_74764_b("Goal") ? BlockPos.func_177969_a(q.func_74763_f("Goal"))
            : p.func_180425_c();
        // The goal's height must lie in 1..254, and the player-to-goal value may not exceed 65536.
        if (goal.func_177956_o() < 1 || goal.func_177956_o() > 254 || p.func_174831_c(goal) > 65536)
            return "coordinates";
        if (!(w.func_175667_e(goal) && w.func_175723_af().func_177746_a(goal)))
            return "coordinates";

        List<MilitaryOrganization.Unit> children = leaves(d, root);
        // Every actor of every leaf must be a loaded, living garrison NPC. The player must be
        // allowed to order it, it must have no command blocker, and it must not be busy with
        // planning or sustainment. One failing NPC rejects the whole order.
        for (MilitaryOrganization.Unit child : children)
        {
            if (d.commander(w, child) == null)
                return "squad_commander";
            for (UUID id : d.actors(child))
            {
                Entity e = w.func_175733_a(id);
                if (!(e instanceof EntityGarrisonNpc) || !e.func_70089_S())
                    return "unloaded";
                EntityGarrisonNpc n = (EntityGarrisonNpc) e;
                if (!GarrisonAccess.mayOrder(p, n)
                        || !UnitCommandStatus.unavailable(n).isEmpty()
                        || GarrisonPlanning.busy(n)
                        || UnitSustainment.busy(n))
                    return "not_ready";
            }
        }
        // Sorted by machine gunner count, most first, so under ADVANCE the "support" role at index
        // 0 goes to the child with the most gunners. List.sort is stable, so ties keep the order
        // from leaves.
        children.sort(Comparator.comparingInt(u -> -machineGuns(w, d, u)));

        PlanningWorldData data = PlanningWorldData.get(w);
        AttackOperation o = new AttackOperation();
        o.scope = root.scope;
        o.author = p.func_110124_au();
        o.title = root.name + " / " + task;
        o.originX = p.field_70165_t;
        o.originY = p.field_70163_u;
        o.originZ = p.field_70161_v;
        Plan plan = new Plan();
        plan.operation = o.id;
        plan.task = task;
        plan.facing = p.field_70177_z;
        // Unit vector (cos yaw, 0, sin yaw) from the player's yaw, used as the sideways axis for
        // spreading destinations.
        Vec3d right = new Vec3d(Math.cos(Math.toRadians(p.field_70177_z)), 0,
            Math.sin(Math.toRadians(p.field_70177_z)));
        for (int i = 0; i < children.size(); ++i)
        {
            MilitaryOrganization.Unit child = children.get(i);
            BlockPos origin = center(w, d, child);
            // Non-ADVANCE tasks make every child "line". ADVANCE gives index 0 "support", index 2
            // "reserve" and all others "assault". With 4 children: support, assault, reserve,
            // assault.
            String role = !task.equals("ADVANCE") ? "line" : i == 0 ? "support"
                : i == 2 ? "reserve" : "assault";
            plan.roles.put(child.id, role);
            // Destinations lie 10 blocks apart along the right axis, centred on the goal, using
            // the factor i - (n-1)/2. With 3 children the factors are -1, 0 and 1, giving -10, 0
            // and +10 blocks. At yaw 0, right is (1,0,0), so only x changes.
            BlockPos destination = goal.func_177982_a(
                (int) Math.round(right.field_72450_a * (i - (children.size() - 1) * .5) * 10), 0,
                (int) Math.round(right.field_72449_c * (i - (children.size() - 1) * .5) * 10));
            // Support covers and reserve defends at the child's current centre, not at its
            // destination.
            if (role.equals("support"))
                step(o, child, AttackOperation.Action.COVER, origin, seconds, radius, loss,
                    p.field_70177_z, null);
            else if (role.equals("reserve"))
                step(o, child, AttackOperation.Action.DEFEND, origin, seconds, radius, loss,
                    p.field_70177_z, null);
            else if (task.equals("ADVANCE"))
            {
                // Assault children first move to a point 18 blocks to one side of the goal: even
                // indexes go to -1, odd ones to +1. Their ADVANCE step then waits on that TRANSIT
                // step through its id.
                double side = i % 2 == 0 ? -1 : 1;
                BlockPos flank = goal.func_177982_a(
                    (int) Math.round(right.field_72450_a * 18 * side), 0,
                    (int) Math.round(right.field_72449_c * 18 * side));
                AttackOperation.Step approach = step(o, child, AttackOperation.Action.TRANSIT, flank,
                    seconds, radius, loss, p.field_70177_z, null);
                step(o, child, AttackOperation.Action.ADVANCE, destination, seconds, radius, loss,
                    p.field_70177_z, approach.id);
            }
            else
                step(o, child, AttackOperation.Action.valueOf(task), destination, seconds, radius,
                    loss, p.field_70177_z, null);
        }

        // Counts running and paused operations, both in root's scope and overall. The limits are 8
        // per scope and 32 in total. The check runs before saving, so a rejection stores nothing.
        int running = 0;
        int total = 0;
        for (AttackOperation existing : data.operations.values())
            if (existing.state == AttackOperation.State.RUNNING
                    || existing.state == AttackOperation.State.PAUSED)
            {
                ++total;
                if (root.scope.equals(existing.scope))
                    ++running;
            }
        if (running >= 8 || total >= 32)
            return "operations_full";
        // From here on o is stored in data, so a later failure has to remove it again, as the
        // validate branch does.
        error = data.saveDraft(o, root.scope, p.func_110124_au(), 0);
        if (!error.isEmpty())
            return error;
        PlanningAssetRegistry.refresh(w);
        error = OperationScheduler.validate(w, o);
        if (!error.isEmpty())
        {
            // A failed validation removes the draft and marks the planning data dirty.
            data.operations.remove(o.id);
            data.func_76185_a();
            return error;
        }
        // The operation only runs after validation succeeds. The root then records the operation
        // id and the Plan, which tick requires to match, bumps its revision, and both data sets
        // are marked dirty.
        o.state = AttackOperation.State.RUNNING;
        o.started = w.func_82737_E();
        root.operation = o.id;
        root.formation = plan;
        ++root.revision;
        root.status = "in_operation";
        d.func_76185_a();
        data.func_76185_a();
        return "";
    }

    /**
     * Counts the child's actors that are currently loaded as garrison NPCs with the machine gunner
     * role. Unloaded actors are not counted.
     */
    private static int machineGuns(WorldServer w, MilitaryOrganization d,
            MilitaryOrganization.Unit u)
    {
        int count = 0;
        for (UUID id : d.actors(u))
        {
            Entity e = w.func_175733_a(id);
            if (e instanceof EntityGarrisonNpc
                    && ((EntityGarrisonNpc) e).role() == GarrisonRole.MACHINE_GUNNER)
                ++count;
        }
        return count;
    }

    /**
     * Average position of the child's actors. start has already checked that each actor is loaded,
     * and structure ensures the list is non-empty, so the division never divides by zero. For
     * example, two actors at x 0 and 10 give x 5.
     */
    private static BlockPos center(WorldServer w, MilitaryOrganization d,
            MilitaryOrganization.Unit u)
    {
        double x = 0;
        double y = 0;
        double z = 0;
        List<UUID> ids = d.actors(u);
        for (UUID id : ids)
        {
            Entity e = w.func_175733_a(id);
            x += e.field_70165_t;
            y += e.field_70163_u;
            z += e.field_70161_v;
        }
        return new BlockPos(x / ids.size(), y / ids.size(), z / ids.size());
    }

    /**
     * Adds one step for asset "u:" plus the unit id. The interval is seconds times 20, and the
     * deadline adds 6000 to that: 30 seconds gives 600 and 6600. A failure stops only this step's
     * branch. after links the step to a step that must run first.
     */
    private static AttackOperation.Step step(AttackOperation o, MilitaryOrganization.Unit u,
            AttackOperation.Action action, BlockPos goal, int seconds, int radius, int loss,
            float facing, UUID after)
    {
        AttackOperation.Step s = new AttackOperation.Step();
        s.asset = "u:" + u.id;
        s.action = action;
        s.x = goal.func_177958_n();
        s.y = goal.func_177956_o();
        s.z = goal.func_177952_p();
        s.facing = facing;
        s.tacticalRadius = radius;
        s.lossLimit = loss;
        s.interval = seconds * 20;
        s.deadline = seconds * 20 + 6000;
        s.failure = AttackOperation.Failure.STOP_BRANCH;
        s.after = after;
        s.event = AttackOperation.Event.COMPLETE;
        o.steps.add(s);
        return s;
    }

    /**
     * Does nothing unless root's Plan belongs to root's current operation. When the operation is
     * missing, complete, partial or cancelled, the reason records "missing" or the lower-case
     * state, and the root goes back to "ready". The Plan itself stays on the root.
     */
    public static void tick(WorldServer w, MilitaryOrganization.Unit root)
    {
        Plan p = root.formation;
        if (p == null || p.operation == null || !p.operation.equals(root.operation))
            return;
        AttackOperation o = PlanningWorldData.get(w).operations.get(p.operation);
        if (o == null || o.state == AttackOperation.State.COMPLETE
                || o.state == AttackOperation.State.PARTIAL
                || o.state == AttackOperation.State.CANCELLED)
        {
            p.reason = o == null ? "missing" : o.state.name().toLowerCase(Locale.ROOT);
            root.operation = null;
            root.status = "ready";
            ++root.revision;
            MilitaryOrganization.get(w).func_76185_a();
            return;
        }
        // A running operation whose root has no commander is paused with the current time and
        // reason "formation_commander".
        if (o.state == AttackOperation.State.RUNNING
                && MilitaryOrganization.get(w).commander(w, root) == null)
        {
            o.state = AttackOperation.State.PAUSED;
            o.pausedAt = w.func_82737_E();
            o.reason = "formation_commander";
            ++o.revision;
            PlanningWorldData.get(w).func_76185_a();
        }
        // The reason ends as "paused" or "running". Just after the pause above, it reads "paused".
        p.reason = o.state == AttackOperation.State.PAUSED ? "paused" : "running";
    }

    /**
     * Starts from the written Plan, or an empty tag if there is none. Each leaf gets a row with
     * its name, its role (default "line") and the Ready, Total and Blocker values from
     * UnitCommandStatus.
     */
    public static NBTTagCompound snapshot(WorldServer w, MilitaryOrganization.Unit root)
    {
        NBTTagCompound out = root.formation == null ? new NBTTagCompound()
            : root.formation.write();
        MilitaryOrganization d = MilitaryOrganization.get(w);
        AttackOperation o = root.formation == null ? null
            : PlanningWorldData.get(w).operations.get(root.formation.operation);
        NBTTagList rows = new NBTTagList();
        for (MilitaryOrganization.Unit u : leaves(d, root))
        {
            NBTTagCompound row = new NBTTagCompound();
            row.func_186854_a("Unit", u.id);
            row.func_74778_a("Name", u.name);
            row.func_74778_a("Role", root.formation == null ? "line"
                : root.formation.roles.getOrDefault(u.id, "line"));
            NBTTagCompound command = UnitCommandStatus.snapshot(w, u);
            row.func_74768_a("Ready", command.func_74762_e("Ready"));
            row.func_74768_a("Total", command.func_74762_e("Total"));
            String state = "ready";
            String reason = command.func_74779_i("Blocker");
            // Walks the unit's steps in order, keeping each one's phase and reason, and stops at
            // the first step that is not terminal. If TRANSIT is finished and ADVANCE is running,
            // the row shows ADVANCE. If all steps are finished, it shows the last one.
            if (o != null)
                for (AttackOperation.Step s : o.steps)
                    if (s.asset.equals("u:" + u.id))
                    {
                        state = s.phase.name().toLowerCase(Locale.ROOT);
                        reason = s.reason;
                        if (!s.terminal())
                            break;
                    }
            row.func_74778_a("State", state);
            row.func_74778_a("Reason", reason);
            if (u.mission != null)
                row.func_74778_a("Report", u.mission.reason);
            rows.func_74742_a(row);
        }
        // Replaces the Children list that Plan.write produced with these status rows.
        out.func_74782_a("Children", rows);
        return out;
    }
}
