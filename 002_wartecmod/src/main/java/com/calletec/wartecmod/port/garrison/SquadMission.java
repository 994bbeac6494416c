/*
 * Runs one squad's part of a planned operation step. validate checks that the unit can take the
 * step, begin records the squad and its rally point, and then each member's duty call drives a
 * shared update, limited to one pass every four ticks, before steering that member. The update
 * gives each member a formation slot in positions. While advancing or withdrawing under fire, it
 * splits the squad into two fire teams that leapfrog toward the target, one team covering while
 * the other moves. Deaths, cancellation and completion all go through the same mission object,
 * which write and read persist as NBT; read clamps every number into range.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.CommandCenterState;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;

public final class SquadMission {
    /**
     * Cap on squad size. It also limits how many fire-team, dead and position rows read accepts.
     */
    public static final int MAX_MEMBERS = 16;

    /**
     * phase is the state shown in statuses (moving, defending, withdrawing, complete, cancelled).
     * reason holds the last key passed to report, even when that report was throttled; duty and
     * mayFire test it for unloaded, scope and commander.
     */
    public String task = "", phase = "moving", reason = "moving";
    /**
     * goal comes from the step and rally is the squad's centroid at begin. anchor is where the
     * current bounding leg starts, and bound is the point that positions were last built around.
     */
    public BlockPos goal = BlockPos.field_177992_a, rally = BlockPos.field_177992_a,
            anchor = BlockPos.field_177992_a, bound = BlockPos.field_177992_a;
    /**
     * Last block where an enemy was seen; null until a member sees a threat. It is kept after
     * sight is lost, so contactAt can age it.
     */
    public BlockPos contact;
    /**
     * initial is the squad size at begin and is the base for the loss check. wave counts finished
     * bounds, and its parity picks which fire team moves.
     */
    public int radius = 8, lossLimit = 40, initial, wave;
    public float facing;
    /**
     * elapsed adds up the ticks spent holding position on defend-type tasks. lastReport starts far
     * in the past, so the first report is never throttled.
     */
    public long elapsed, contactAt, lastReport = -1000L;
    public UUID leader;
    public boolean complete, retreating;
    /**
     * Insertion-ordered map from member id to assigned foot position. Clearing it forces a new
     * formation on the next update.
     */
    public final LinkedHashMap<UUID, BlockPos> positions = new LinkedHashMap<>();
    /**
     * Rolling log of the newest twelve reports, each holding Reason and At.
     */
    public final List<NBTTagCompound> reports = new ArrayList<>();
    /**
     * Next game tick at which update may run. -1 marks that it has never run, which gives a zero
     * first delta.
     */
    private long nextUpdate = -1L;
    public boolean bounding;
    /**
     * Ids recorded by death. They count as lost even if an entity lookup would still find them.
     */
    public final Set<UUID> dead = new LinkedHashSet<>();
    /**
     * Squad quality value set by coordinate. Through TacticalMovement it feeds bound length,
     * spacing, speed, candidate count, cover weight and contact memory.
     */
    public int coordination = 30;
    /**
     * Fire team, 0 or 1, for each member. It is rebuilt only when the set of members changes.
     */
    private final LinkedHashMap<UUID, Integer> teams = new LinkedHashMap<>();
    /**
     * Set on each update: true when not bounding, or when some member can cover the movers. duty
     * holds movers back while it is false.
     */
    private boolean coverReady;
    /**
     * Tick after which coordination is recomputed, every 20 ticks.
     */
    private long coordinatedAt;

    /**
     * A member moves this wave when its team is 1 on even waves or 0 on odd waves. Members missing
     * from teams fall back to movingTeam, using their place in the insertion order of positions.
     */
    private boolean moving(EntityGarrisonNpc n) {
        Integer team = teams.get(n.func_110124_au());
        return team != null ? team == (wave % 2 == 0 ? 1 : 0)
                : movingTeam(new ArrayList<>(positions.keySet()).indexOf(n.func_110124_au()), n.role(), wave);
    }

    private void teams(List<EntityGarrisonNpc> people) {
        // Skipping the rebuild while membership is unchanged keeps each member on the same team
        // from wave to wave. Any change to the set, such as a death, reshuffles all teams.
        if (teams.keySet().equals(ids(people))) return;
        teams.clear();
        List<EntityGarrisonNpc> sorted = new ArrayList<>(people);
        // The sort is stable, so machine gunners come first in their existing order, followed by
        // everyone else. Alternating 0,1 puts the first machine gunner on team 0, which holds on
        // wave 0 and covers the first move. Example: gunner, rifle, rifle gives teams 0, 1, 0.
        sorted.sort(Comparator.comparingInt(n -> n.role() == GarrisonRole.MACHINE_GUNNER ? 0 : 1));
        int i = 0;
        for (EntityGarrisonNpc n : sorted) teams.put(n.func_110124_au(), i++ % 2);
    }

    private static Set<UUID> ids(List<EntityGarrisonNpc> people) {
        Set<UUID> out = new LinkedHashSet<>();
        for (EntityGarrisonNpc n : people) out.add(n.func_110124_au());
        return out;
    }

    /**
     * Averages each member's tactics and composure skill, fatigue and stress using integer
     * division. It passes these, with the commander's skill, to TacticalMovement.quality. people
     * must be non-empty; update returns on an empty squad before calling this.
     */
    private void coordinate(MilitaryOrganization d, Entity command, List<EntityGarrisonNpc> people) {
        int tactics = 0, composure = 0, fatigue = 0, stress = 0;
        for (EntityGarrisonNpc n : people) {
            tactics += n.career().skill(SoldierProfile.Skill.TACTICS, n.role());
            composure += n.career().skill(SoldierProfile.Skill.COMPOSURE, n.role());
            fatigue += n.career().fatigue;
            stress += n.career().stress;
        }
        int count = people.size();
        coordination = TacticalMovement.quality(d.commandSkill(command), tactics / count,
                composure / count, fatigue / count, stress / count);
    }

    /**
     * Returns true once one member that is not moving meets every test: within 1.5 blocks of its
     * slot (2.25 squared), positive policy, more than 35% health, not suppressed, a ready
     * non-launcher weapon with ammunition, and a clear line from its eye point to the contact
     * block's upper middle. A null ray-trace result means no block was hit.
     */
    private boolean covering(List<EntityGarrisonNpc> people, long now) {
        for (EntityGarrisonNpc n : people) {
            BlockPos p = positions.get(n.func_110124_au());
            if (!moving(n) && p != null && n.func_174831_c(p) <= 2.25
                    && n.policy > 0 && n.func_110143_aJ() > n.func_110138_aP() * 0.35
                    && n.suppressedUntil <= now && !InfantryWeapons.busy(n.func_70301_a(0))
                    && InfantryContent.weapon(n.func_70301_a(0)) && !Arsenal.launcher(n.func_70301_a(0))
                    && InfantryWeapons.ammunition(n.func_70301_a(0)) > 0
                    && n.field_70170_p.func_147447_a(n.func_174824_e(1), new Vec3d(contact).func_72441_c(.5, 1.5, .5),
                    false, true, false) == null) return true;
        }
        return false;
    }

    /**
     * The step actions a squad mission can carry out.
     */
    public static boolean action(AttackOperation.Action a) {
        return a == AttackOperation.Action.DEFEND || a == AttackOperation.Action.ADVANCE
                || a == AttackOperation.Action.COVER || a == AttackOperation.Action.ESCORT
                || a == AttackOperation.Action.WITHDRAW;
    }

    /**
     * Machine gunners and non-combat roles always sit in team 0; other roles take the parity of
     * their index. Team 1 moves on even waves and team 0 on odd ones. Example: a rifleman at index
     * 3 is team 1, so it moves on wave 0 and holds on wave 1.
     */
    public static boolean movingTeam(int index, GarrisonRole role, int wave) {
        return (role == GarrisonRole.MACHINE_GUNNER || !role.combat() ? 0 : index % 2)
                == (wave % 2 == 0 ? 1 : 0);
    }

    /**
     * Integer form of dead/initial >= percent/100, which avoids fractions. Example: 10 members, 4
     * dead and a limit of 40 give 400 >= 400, so the limit is reached. Zero dead or zero initial
     * never count.
     */
    public static boolean losses(int initial, int dead, int percent) {
        return initial > 0 && dead > 0 && dead * 100 >= initial * percent;
    }

    /**
     * Positions are stored as packed long values. Contact and leader are written only when set, so
     * read can restore them as null. Report rows are copied, so the saved list shares no tags with
     * the live one.
     */
    public NBTTagCompound write() {
        NBTTagCompound n = new NBTTagCompound();
        n.func_74778_a("Task", task);
        n.func_74778_a("Phase", phase);
        n.func_74778_a("Reason", reason);
        n.func_74772_a("Goal", goal.func_177986_g());
        n.func_74772_a("Rally", rally.func_177986_g());
        n.func_74772_a("Anchor", anchor.func_177986_g());
        n.func_74772_a("Bound", bound.func_177986_g());
        n.func_74768_a("Radius", radius);
        n.func_74768_a("LossLimit", lossLimit);
        n.func_74768_a("Initial", initial);
        n.func_74768_a("Wave", wave);
        n.func_74776_a("Facing", facing);
        n.func_74772_a("Elapsed", elapsed);
        n.func_74772_a("ContactAt", contactAt);
        n.func_74772_a("LastReport", lastReport);
        n.func_74757_a("Complete", complete);
        n.func_74757_a("Retreating", retreating);
        if (contact != null) n.func_74772_a("Contact", contact.func_177986_g());
        if (leader != null) n.func_186854_a("Leader", leader);
        NBTTagList list = new NBTTagList();
        for (Map.Entry<UUID, BlockPos> e : positions.entrySet()) {
            NBTTagCompound row = new NBTTagCompound();
            row.func_186854_a("Npc", e.getKey()); row.func_74772_a("Pos", e.getValue().func_177986_g());
            list.func_74742_a(row);
        }
        n.func_74768_a("Coordination", coordination);
        NBTTagList teamList = new NBTTagList();
        for (Map.Entry<UUID, Integer> e : teams.entrySet()) {
            NBTTagCompound row = new NBTTagCompound();
            row.func_186854_a("Npc", e.getKey());
            row.func_74768_a("Team", e.getValue());
            teamList.func_74742_a(row);
        }
        n.func_74782_a("FireTeams", teamList);
        n.func_74757_a("Bounding", bounding);
        NBTTagList deaths = new NBTTagList();
        for (UUID id : dead) deaths.func_74742_a(new NBTTagString(id.toString()));
        n.func_74782_a("Dead", deaths);
        n.func_74782_a("Positions", list);
        NBTTagList log = new NBTTagList();
        for (NBTTagCompound row : reports) log.func_74742_a(row.func_74737_b());
        n.func_74782_a("Reports", log);
        return n;
    }

    /**
     * Rebuilds every field with limits. Strings are cut to fixed lengths. Radius is clamped to
     * 4–24, loss limit to 25–100, initial to 1–MAX_MEMBERS, and coordination to 0–90 (30 when
     * absent). A non-finite facing becomes 0, and negative wave or elapsed become 0.
     */
    public static SquadMission read(NBTTagCompound n) {
        SquadMission m = new SquadMission();
        m.task = AttackOperation.bounded(n.func_74779_i("Task"), 20);
        m.phase = AttackOperation.bounded(n.func_74779_i("Phase"), 24);
        m.reason = AttackOperation.bounded(n.func_74779_i("Reason"), 32);
        for (String k : new String[]{"Goal", "Rally", "Anchor", "Bound"}) {
            BlockPos p = BlockPos.func_177969_a(n.func_74763_f(k));
            if (k.equals("Goal")) m.goal = p;
            else if (k.equals("Rally")) m.rally = p;
            else if (k.equals("Anchor")) m.anchor = p;
            else m.bound = p;
        }
        m.radius = MathHelper.func_76125_a(n.func_74762_e("Radius"), 4, 24);
        m.lossLimit = MathHelper.func_76125_a(n.func_74762_e("LossLimit"), 25, 100);
        m.initial = MathHelper.func_76125_a(n.func_74762_e("Initial"), 1, MAX_MEMBERS);
        m.wave = Math.max(0, n.func_74762_e("Wave"));
        m.facing = Float.isFinite(n.func_74760_g("Facing")) ? n.func_74760_g("Facing") : 0;
        m.elapsed = Math.max(0, n.func_74763_f("Elapsed"));
        m.contactAt = n.func_74763_f("ContactAt");
        m.lastReport = n.func_74763_f("LastReport");
        m.complete = n.func_74767_n("Complete");
        m.retreating = n.func_74767_n("Retreating");
        m.contact = n.func_74764_b("Contact") ? BlockPos.func_177969_a(n.func_74763_f("Contact")) : null;
        m.leader = n.func_186855_b("Leader") ? n.func_186857_a("Leader") : null;
        m.coordination = n.func_74764_b("Coordination")
                ? MathHelper.func_76125_a(n.func_74762_e("Coordination"), 0, 90) : 30;
        // 10 and 8 are the NBT compound and string tag types; a list stored with another type
        // reads as empty. At most MAX_MEMBERS rows are taken from each list.
        NBTTagList teamList = n.func_150295_c("FireTeams", 10);
        for (int i = 0; i < Math.min(MAX_MEMBERS, teamList.func_74745_c()); i++) {
            NBTTagCompound row = teamList.func_150305_b(i);
            if (row.func_186855_b("Npc")) m.teams.put(row.func_186857_a("Npc"),
                    MathHelper.func_76125_a(row.func_74762_e("Team"), 0, 1));
        }
        m.bounding = n.func_74767_n("Bounding");
        NBTTagList deaths = n.func_150295_c("Dead", 8);
        for (int i = 0; i < Math.min(MAX_MEMBERS, deaths.func_74745_c()); i++) {
            // Entries that are not valid UUID text are skipped instead of failing the whole load.
            try { m.dead.add(UUID.fromString(deaths.func_150307_f(i))); }
            catch (IllegalArgumentException ignored) {}
        }
        NBTTagList list = n.func_150295_c("Positions", 10);
        for (int i = 0; i < Math.min(MAX_MEMBERS, list.func_74745_c()); i++) {
            NBTTagCompound row = list.func_150305_b(i);
            if (row.func_186855_b("Npc")) m.positions.put(row.func_186857_a("Npc"),
                    BlockPos.func_177969_a(row.func_74763_f("Pos")));
        }
        list = n.func_150295_c("Reports", 10);
        // Keeps only the newest twelve reports, the same cap that report applies.
        for (int i = Math.max(0, list.func_74745_c() - 12); i < list.func_74745_c(); i++)
            m.reports.add(list.func_150305_b(i).func_74737_b());
        return m;
    }

    /**
     * Returns an empty string when the unit may take the step; otherwise it returns the first
     * failing reason key. Size is judged on the organization's actor list: 1 to MAX_MEMBERS
     * members, at squad echelon or below. Escort needs a player commander, since the escort center
     * follows the commander.
     */
    public static String validate(WorldServer world, MilitaryOrganization.Unit unit, AttackOperation.Step s) {
        MilitaryOrganization data = MilitaryOrganization.get(world);
        List<UUID> ids = data.actors(unit);
        if (unit.echelon.ordinal() > MilitaryOrganization.Echelon.SQUAD.ordinal() || ids.isEmpty()
                || ids.size() > MAX_MEMBERS) return "squad_size";
        if (data.commander(world, unit) == null) return "squad_commander";
        if (s.action == AttackOperation.Action.ESCORT && !(data.commander(world, unit) instanceof EntityPlayer))
            return "squad_escort";
        BlockPos goal = new BlockPos(s.x, s.y, s.z);
        // The goal's chunk must be loaded and inside the world border. update repeats this test
        // for its center on every pass.
        if (!world.func_175667_e(goal) || !world.func_175723_af().func_177746_a(goal)) return "unloaded";
        for (UUID id : ids) {
            Entity e = world.func_175733_a(id);
            if (!(e instanceof EntityGarrisonNpc) || !e.func_70089_S()) return "unloaded";
            EntityGarrisonNpc n = (EntityGarrisonNpc) e;
            // The squad is not ready if any member is in another scope, riding, in training, held
            // by sustainment, planning, construction or a service job, or has an item in inventory
            // slot 17.
            if (!unit.scope.equals(n.scope()) || n.func_184218_aH() || n.func_175446_cd()
                    || n.trainingRole != null || n.career().course != 0
                    || TrainingAcademy.active(n) || UnitSustainment.busy(n)
                    || GarrisonPlanning.busy(n) || BaseConstruction.busy(n)
                    || n.serviceTarget != null || n.serviceBlock != null
                    || !n.func_70301_a(17).func_190926_b()) return "not_ready";
            // 65536 is 256 squared, so every member must be within 256 blocks of the goal.
            if (n.func_174831_c(goal) > 65536) return "range";
        }
        return "";
    }

    /**
     * Casts each reserved entity directly, so every reserved id must resolve to a loaded garrison
     * NPC. Each member drops its path, is ordered to hold where it stands, and faces the step's
     * facing. Their mean position becomes rally, anchor and bound, so the first legs and
     * non-WITHDRAW retreats start from where the squad gathered. A WITHDRAW step starts already
     * retreating.
     */
    public static SquadMission begin(WorldServer world, MilitaryOrganization.Unit unit, AttackOperation.Step s) {
        SquadMission m = new SquadMission();
        m.task = s.action.name(); m.goal = new BlockPos(s.x, s.y, s.z);
        m.radius = s.tacticalRadius; m.lossLimit = s.lossLimit; m.facing = s.facing; m.initial = unit.reserved.size();
        double x = 0, y = 0, z = 0;
        for (UUID id : unit.reserved) {
            EntityGarrisonNpc n = (EntityGarrisonNpc) world.func_175733_a(id);
            x += n.field_70165_t; y += n.field_70163_u; z += n.field_70161_v;
            n.func_70661_as().func_75499_g(); n.order = GarrisonOrder.HOLD;
            n.post = n.func_180425_c(); n.sectorYaw = m.facing; n.changed();
        }
        m.rally = new BlockPos(x / m.initial, y / m.initial, z / m.initial);
        m.anchor = m.rally; m.bound = m.rally;
        m.retreating = s.action == AttackOperation.Action.WITHDRAW;
        m.report(world, unit, "accepted");
        return m;
    }

    /**
     * reason is updated on every call. A row is logged only when the key differs from the last
     * logged one and, except for complete and casualties, at least 40 ticks have passed since the
     * last row. A logged row is trimmed to twelve, sent to the scope's command center if there is
     * one, and marks the organization data as changed.
     */
    private void report(WorldServer w, MilitaryOrganization.Unit u, String key) {
        reason = key; long now = w.func_82737_E();
        if (!reports.isEmpty() && reports.get(reports.size() - 1).func_74779_i("Reason").equals(key)) return;
        if (now - lastReport < 40 && !key.equals("complete") && !key.equals("casualties")) return;
        lastReport = now;
        NBTTagCompound row = new NBTTagCompound();
        row.func_74778_a("Reason", key); row.func_74772_a("At", now);
        reports.add(row);
        while (reports.size() > 12) reports.remove(0);
        CommandCenterState center = PlanningWorldData.get(w).command(u.scope);
        if (center != null) center.notify("squad:" + u.id, "garrison", "u:" + u.id, now, key, u.name);
        MilitaryOrganization.get(w).func_76185_a();
    }

    /**
     * A threat counts only if the NPC's attack target is alive and not friendly, the NPC may
     * engage (policy above 0), and the NPC can see the target.
     */
    private static boolean visibleThreat(EntityGarrisonNpc n) {
        EntityLivingBase t = n.func_70638_az();
        return t != null && t.func_70089_S() && !GarrisonAccess.friendly(n, t) && n.policy > 0 && n.func_70685_l(t);
    }

    /**
     * Shared by all members. The first member's duty call after nextUpdate runs the pass; the
     * others return at once.
     */
    private void update(WorldServer w, MilitaryOrganization.Unit u, AttackOperation o, AttackOperation.Step s) {
        long now = w.func_82737_E();
        if (now < nextUpdate) return;
        // delta is the time since the last pass, capped at 20 ticks, so a long gap adds little
        // defend time. Example: a pass at tick 100 sets nextUpdate to 104, and a call at tick 110
        // gets delta 10. The first pass gets 0.
        long delta = nextUpdate < 0 ? 0 : Math.max(0, Math.min(20, now - (nextUpdate - 4)));
        nextUpdate = now + 4;
        MilitaryOrganization data = MilitaryOrganization.get(w);
        List<EntityGarrisonNpc> people = new ArrayList<>(); int dead = 0;
        // A missing entity, or one in another scope, aborts the whole pass with a reason that duty
        // turns into a stop status. Recorded dead and lifeless entities only count toward losses.
        for (UUID id : u.reserved) {
            if (this.dead.contains(id)) { dead++; continue; }
            Entity e = w.func_175733_a(id);
            if (e == null) { report(w, u, "unloaded"); return; }
            if (!e.func_70089_S()) { dead++; continue; }
            if (!(e instanceof EntityGarrisonNpc) || !u.scope.equals(((EntityGarrisonNpc) e).scope()))
            { report(w, u, "scope"); return; }
            people.add((EntityGarrisonNpc) e);
        }
        // No living members are left, so the mission ends as lost.
        if (people.isEmpty()) { complete = true; phase = "complete"; report(w, u, "losses"); return; }
        Entity command = data.commander(w, u);
        if (command == null) { report(w, u, "commander"); return; }
        // Commander changes are tracked only to report them.
        if (!command.func_110124_au().equals(leader)) { leader = command.func_110124_au(); report(w, u, "commander_changed"); }
        // Crossing the loss limit switches to retreat once. It discards the formation and restarts
        // the waves, so the squad reforms toward the retreat center.
        if (!retreating && losses(initial, dead, lossLimit)) { retreating = true; positions.clear(); wave = 0; report(w, u, "casualties"); }
        boolean seen = false;
        // The first member that sees a threat sets contact to that target's block.
        for (EntityGarrisonNpc n : people) if (visibleThreat(n)) { contact = n.func_70638_az().func_180425_c(); contactAt = now; seen = true; break; }
        if (now >= coordinatedAt) { coordinate(data, command, people); coordinatedAt = now + 20; }
        teams(people);
        // Fighting lasts while a threat is visible, or while the last contact is younger than the
        // coordination-scaled memory.
        boolean fighting = seen || (contact != null && now - contactAt < TacticalMovement.contactMemory(coordination));
        // Only advances and retreats bound, and only with two or more people. Defend, cover and
        // escort keep a fixed formation.
        boolean shouldBound = (task.equals("ADVANCE") || retreating) && fighting && people.size() > 1;
        if (shouldBound != bounding) {
            // Changing mode discards the formation and the wave count. Entering bounding anchors
            // the first leg at the squad's current centroid.
            bounding = shouldBound; positions.clear(); wave = 0;
            if (bounding) {
                double x = 0, y = 0, z = 0;
                for (EntityGarrisonNpc n : people) { x += n.field_70165_t; y += n.field_70163_u; z += n.field_70161_v; }
                anchor = new BlockPos(x / people.size(), y / people.size(), z / people.size());
            }
        }
        if (seen) report(w, u, "contact");
        // A retreat heads for the goal on WITHDRAW steps and for the rally point otherwise. Escort
        // centers on the commander's current block.
        BlockPos center = retreating ? (task.equals("WITHDRAW") ? goal : rally)
                : task.equals("ESCORT") ? command.func_180425_c() : goal;
        if (!w.func_175667_e(center) || !w.func_175723_af().func_177746_a(center))
        { report(w, u, "unloaded"); return; }
        // For escort, once the commander is more than 4 blocks (16 squared) from the formation
        // center, the formation is rebuilt around the new position.
        if (!positions.isEmpty() && task.equals("ESCORT") && center.func_177951_i(bound) > 16) positions.clear();
        // Bounding cuts the first leg from anchor toward center. Otherwise members go straight to
        // slots around center.
        if (positions.isEmpty()) {
            if (bounding) {
                bound = leg(anchor, center, TacticalMovement.boundLength(coordination));
                assign(w, u, people, bound, true);
            } else { bound = center; assign(w, u, people, center, false); }
        }
        // Members without a slot, such as one whose reservation failed, are filled in around the
        // current bound. If some still cannot be placed, the pass stops with a positions report.
        if (positions.size() != people.size()) { assignMissing(w, u, people, bound, bounding);
            if (positions.size() != people.size()) { report(w, u, "positions"); return; } }
        // Movers may go only while a covering member has a line of sight to the contact.
        coverReady = !bounding || covering(people, now);
        // arrived needs every member on its slot; movers needs only the moving team on theirs.
        boolean arrived = true, movers = true;
        for (EntityGarrisonNpc n : people) {
            BlockPos p = positions.get(n.func_110124_au());
            boolean at = p != null && n.func_174831_c(p) <= 2.25;
            arrived &= at;
            if (moving(n)) movers &= at;
        }
        // Once the moving team is in place, the wave flips so the other team moves next. After
        // every second wave both teams have moved, and the anchor advances to bound. A new leg is
        // cut while the anchor is more than 2 blocks from center or anyone is off its slot.
        // Example: on wave 0 team 1 moves to bound, on wave 1 team 0 joins it, and wave 2 moves
        // the anchor there.
        if (bounding && movers) {
            wave++;
            if (wave % 2 == 0) anchor = bound;
            if (anchor.func_177951_i(center) > 4 || !arrived) {
                bound = leg(anchor, center, TacticalMovement.boundLength(coordination));
                assign(w, u, people, bound, true);
                coverReady = covering(people, now);
                report(w, u, "bounding"); return;
            }
        }
        // Advance and retreat finish on arrival. Defend-type tasks finish after holding for the
        // step's count times interval ticks, at least 20. Example: count 5 and interval 40 need
        // 200 ticks of summed delta.
        if (arrived) {
            if (retreating || task.equals("ADVANCE")) { complete = true; phase = "complete";
                report(w, u, retreating ? "withdrawn" : "complete"); }
            else {
                phase = "defending"; elapsed += delta;
                if (elapsed >= Math.max(20, s.count * s.interval)) { complete = true;
                    phase = "complete"; report(w, u, "complete"); }
                else report(w, u, "defending");
            }
        } else {
            // Not yet in place: the report tells an advance under fire apart from plain movement.
            phase = retreating ? "withdrawing" : "moving";
            report(w, u, retreating ? "withdrawing"
                    : task.equals("ADVANCE") && fighting ? "bounding" : "moving");
        }
        // Marks the organization data as changed, even when nothing was reported.
        data.func_76185_a();
    }

    /**
     * Rebuilds every slot from scratch, whereas assignMissing alone keeps existing slots.
     */
    private void assign(WorldServer w, MilitaryOrganization.Unit u, List<EntityGarrisonNpc> people, BlockPos center, boolean bounding) {
        positions.clear();
        assignMissing(w, u, people, center, bounding);
    }

    /**
     * slot counts every member in people order, assigned or not, so a member's place in the
     * formation stays stable while others keep their slots.
     */
    private void assignMissing(WorldServer w, MilitaryOrganization.Unit u, List<EntityGarrisonNpc> people, BlockPos center, boolean bounding) {
        Set<BlockPos> used = new HashSet<>(positions.values()); int index = 0;
        for (EntityGarrisonNpc n : people) {
            int slot = index++;
            if (positions.containsKey(n.func_110124_au())) continue;
            boolean moving = moving(n);
            // In bounding mode a covering member searches around its own position with no
            // formation offset, so it holds near where it is. Movers and non-bounding members take
            // formation offsets around center.
            BlockPos origin = bounding && !moving ? n.func_180425_c() : center;
            BlockPos best = null; double bestScore = -Double.MAX_VALUE; double yaw = Math.toRadians(facing);
            for (int k = 0; k < TacticalMovement.searchCandidates(coordination); k++) {
                // Candidates are searched on rings 2 blocks apart, eight directions 45 degrees
                // apart per ring, around the ideal slot. The candidate count comes from
                // coordination.
                int ring = k / 8; double angle = (k % 8) * Math.PI / 4;
                double gap = TacticalMovement.spacing(coordination, bounding);
                // Four slots per row across the facing, offset by -1.5, -0.5, 0.5 and 1.5 gaps;
                // each further row of four sits one gap back. Example: slot 5 gets lateral -0.5
                // gap and back 1 gap.
                double lateral = (slot % 4 - 1.5) * gap;
                double back = slot / 4 * gap;
                BlockPos raw = origin.func_177982_a(
                        (int) Math.round((bounding && !moving ? 0
                                : Math.cos(yaw) * lateral + Math.sin(yaw) * back)
                                + Math.cos(angle) * ring * 2D),
                        0,
                (int) Math.round((bounding && !moving ? 0
                        : Math.sin(yaw) * lateral - Math.cos(yaw) * back)
                        + Math.sin(angle) * ring * 2D));
                BlockPos p = SquadTactics.foot(n, raw);
                // A candidate must have footing, lie within radius plus 2 blocks of origin, and be
                // unclaimed in this pass. The world query over its box, widened slightly sideways,
                // must also come back empty.
                if (p == null || p.func_177951_i(origin) > (radius + 2D) * (radius + 2D)
                        || used.contains(p)) continue;
                if (!w.func_72839_b(n, new AxisAlignedBB(p).func_72314_b(.05, 0, .05)).isEmpty()) continue;
                // The score prefers spots close to the ideal slot, with a small pull toward the
                // NPC's current position.
                double score = -n.func_174831_c(p) * .03 - p.func_177951_i(raw);
                // Within 100 ticks of contact, a spot scores +8 when the line from the contact to
                // its lower body is blocked, and +4 when its head height is in view. A member
                // whose weapon is busy gets a further 16 when the head-height line is blocked.
                if (contact != null && w.func_82737_E() - contactAt < 100) {
                    Vec3d threat = new Vec3d(contact).func_72441_c(.5, 1.5, .5);
                    boolean lower = w.func_147447_a(threat, new Vec3d(p).func_72441_c(.5, .8, .5), false, true, false) != null;
                    boolean upper = w.func_147447_a(threat, new Vec3d(p).func_72441_c(.5, 1.55, .5), false, true, false) == null;
                    score += (lower ? 8 : 0) + (upper ? 4 : 0);
                    if (InfantryWeapons.busy(n.func_70301_a(0))) score += upper ? 0 : 16;
                }
                // While the contact is remembered, a spot whose lower line is blocked also gets
                // the coordination-scaled cover bonus.
                if (contact != null && w.func_82737_E() - contactAt < TacticalMovement.contactMemory(coordination)
                        && w.func_147447_a(new Vec3d(contact).func_72441_c(.5, 1.5, .5),
                        new Vec3d(p).func_72441_c(.5, .8, .5), false, true, false) != null)
                    score += TacticalMovement.coverWeight(coordination);
                if (score > bestScore && SquadTactics.available(n, p)) { bestScore = score; best = p; }
            }
            // If no ring candidate qualifies, a column of people+4 points along the depth axis is
            // tried, spaced 1.15 blocks apart and starting half the squad size in spacings in
            // front of origin. The first free point in range is taken.
            if (best == null) for (int k = 0; k < people.size() + 4; k++) {
                double trail = (k - people.size() * .5) * 1.15;
                BlockPos p = SquadTactics.freeFoot(n, new BlockPos(
                        origin.func_177958_n() + .5 + Math.sin(yaw) * trail, origin.func_177956_o(),
                        origin.func_177952_p() + .5 - Math.cos(yaw) * trail));
                if (p != null && !used.contains(p) && p.func_177951_i(origin)
                        <= (radius + 2D) * (radius + 2D)) { best = p; break; }
            }
            // A slot is kept only if SquadTactics.reserve accepts it. Otherwise the member stays
            // unassigned, and update reports positions.
            if (best != null && SquadTactics.reserve(n, best))
            { used.add(best); positions.put(n.func_110124_au(), best); }
        }
    }

    /**
     * Moves at most length blocks along the straight line from from toward to, flooring the
     * result. Example: (0,0,0) to (30,0,40) is 50 blocks, so with length 10 the leg ends at
     * (6,0,8). Points within length, including to itself, return to.
     */
    private static BlockPos leg(BlockPos from, BlockPos to, int length) {
        double d = Math.sqrt(from.func_177951_i(to));
        return d <= length ? to : new BlockPos(
                from.func_177958_n() + (to.func_177958_n() - from.func_177958_n()) * length / d,
                from.func_177956_o() + (to.func_177956_o() - from.func_177956_o()) * length / d,
                from.func_177952_p() + (to.func_177952_p() - from.func_177952_p()) * length / d);
    }

    /**
     * Records a dying member as dead and drops its slot, so positions matches the living members.
     * When the dead count reaches the reserved count, the mission ends with losses without waiting
     * for update.
     */
    public static void death(EntityGarrisonNpc n) {
        MilitaryOrganization d = MilitaryOrganization.get(n.field_70170_p);
        MilitaryOrganization.Unit u = d.member(n.func_110124_au());
        if (u == null || u.mission == null || !u.reserved.contains(n.func_110124_au())) return;
        u.mission.dead.add(n.func_110124_au()); u.mission.positions.remove(n.func_110124_au());
        if (u.mission.dead.size() >= u.reserved.size()) { u.mission.complete = true; u.mission.phase = "complete";
            u.mission.report((WorldServer) n.field_70170_p, u, "losses"); }
        d.func_76185_a();
    }

    /**
     * Per-member tick entry. It returns false when the NPC is not a reserved member of a unit with
     * a mission and an operation, and true whenever the mission took charge this tick. A missing,
     * foreign-scope or cancelled operation, or a failed or skipped step, revokes the unit's
     * assignment.
     */
    public static boolean duty(EntityGarrisonNpc n) {
        MilitaryOrganization.Unit u = MilitaryOrganization.get(n.field_70170_p).member(n.func_110124_au());
        SquadMission m = u == null ? null : u.mission;
        if (m == null || u.operation == null || !u.reserved.contains(n.func_110124_au())) return false;
        WorldServer w = (WorldServer) n.field_70170_p;
        AttackOperation o = PlanningWorldData.get(w).operations.get(u.operation);
        AttackOperation.Step s = o == null ? null : o.step(u.step);
        if (o == null || s == null || !o.scope.equals(n.scope()) || o.state == AttackOperation.State.CANCELLED
                || s.phase == AttackOperation.Phase.FAILED || s.phase == AttackOperation.Phase.SKIPPED)
        { new MilitaryUnitAsset(w, u).revoke(u.operation); return true; }
        // A paused operation keeps members still without running update, so no time builds up.
        if (o.state == AttackOperation.State.PAUSED) {
            n.militaryStop(); n.militaryStatus("squad_paused"); return true;
        }
        // Runs the shared pass, which returns at once for every member but the first in each
        // four-tick window.
        m.update(w, u, o, s);
        if (m.complete) { n.militaryStop(); n.militaryStatus("squad_complete"); return true; }
        if (m.reason.equals("unloaded") || m.reason.equals("scope") || m.reason.equals("commander"))
        { n.militaryStop(); n.militaryStatus("squad_" + m.reason); return true; }
        BlockPos p = m.positions.get(n.func_110124_au());
        if (p == null) { n.militaryStop(); n.militaryStatus("squad_positions"); return true; }
        // During bounding, the moving team waits until someone can cover it.
        if (m.bounding && m.moving(n) && !m.coverReady)
        { n.militaryStop(); n.militaryStatus("squad_cover_wait"); return true; }
        // Below 35% health the member falls back to the rally point instead of its slot.
        if (n.func_110143_aJ() < n.func_110138_aP() * .35F) p = m.rally;
        // When its weapon is busy or it is suppressed, the member searches for cover at most every
        // 100 ticks, and only when the garrison budget allows. It checks 24 spots on rings of 2, 4
        // and 6 blocks and picks the nearest whose head height is hidden from the contact. The
        // choice is stored in the entity's data, so later ticks reuse it without searching.
        if (!m.retreating && m.contact != null
                && (InfantryWeapons.busy(n.func_70301_a(0)) || n.suppressedUntil > w.func_82737_E())) {
            NBTTagCompound state = n.getEntityData(); long now = w.func_82737_E();
            if (now >= state.func_74763_f("SquadCoverAt") && GarrisonBudget.take(w, true)) {
                state.func_74772_a("SquadCoverAt", now + 100); state.func_82580_o("SquadReloadCover");
                double best = Double.MAX_VALUE; BlockPos chosen = null;
                for (int d : new int[]{2, 4, 6}) for (int k = 0; k < 8; k++) {
                    double a = k * Math.PI / 4;
                    BlockPos candidate = SquadTactics.foot(n, n.func_180425_c().func_177982_a(
                            (int) Math.round(Math.cos(a) * d), 0, (int) Math.round(Math.sin(a) * d)));
                    if (candidate != null && SquadTactics.available(n, candidate)
                            && w.func_147447_a(new Vec3d(m.contact).func_72441_c(.5, 1.5, .5),
                            new Vec3d(candidate).func_72441_c(.5, 1.6, .5), false, true, false) != null
                            && n.func_174831_c(candidate) < best)
                    { best = n.func_174831_c(candidate); chosen = candidate; }
                }
                if (chosen != null && SquadTactics.reserve(n, chosen))
                    state.func_74772_a("SquadReloadCover", chosen.func_177986_g());
            }
            // While a cover spot is stored, the member goes there and holds instead of using its
            // formation slot.
            if (state.func_74764_b("SquadReloadCover")) {
                BlockPos cover = BlockPos.func_177969_a(state.func_74763_f("SquadReloadCover"));
                if (n.func_174831_c(cover) > 2.25) move(n, cover); else n.militaryStop();
                n.militaryStatus("squad_cover"); return true;
            }
        } else n.getEntityData().func_82580_o("SquadReloadCover");
        // More than 1.5 blocks from its slot, the member walks there; otherwise it stops and faces
        // its sector.
        if (n.func_174831_c(p) > 2.25) { move(n, p); return true; }
        n.militaryStop();
        // Defenders split into four sectors by reserved-list order. Example: index 5 faces facing
        // plus 90 degrees.
        n.sectorYaw = m.task.equals("DEFEND")
                ? m.facing + new ArrayList<>(u.reserved).indexOf(n.func_110124_au()) % 4 * 90 : m.facing;
        // Outside a retreat, militaryAssist gets the first chance to act; if it returns true,
        // nothing else runs this tick.
        if (!m.retreating && n.militaryAssist()) return true;
        // The status reads contact only when a threat is visible and mayFire allows shooting.
        n.militaryStatus(visibleThreat(n) && mayFire(n) ? "contact" : "squad_" + m.phase);
        return true;
    }

    /**
     * Speed comes from the mission's coordination and whether the member is a covering bounder, or
     * is .85 outside a mission. The navigation result is turned into a status.
     */
    private static void move(EntityGarrisonNpc n, BlockPos goal) {
        MilitaryOrganization.Unit u = MilitaryOrganization.get(n.field_70170_p).member(n.func_110124_au());
        SquadMission m = u == null ? null : u.mission;
        InfantryNavigation.Result result = n.militaryNavigate(goal,
                m == null ? .85D : TacticalMovement.speed(m.coordination, m.bounding,
                m.bounding && !m.moving(n)), 2.25D, false);
        n.militaryStatus(result == InfantryNavigation.Result.BLOCKED ? "route_blocked"
                : result == InfantryNavigation.Result.UNLOADED ? "squad_unloaded"
                : result == InfantryNavigation.Result.WAIT ? "squad_path" : "squad_moving");
    }

    /**
     * Members outside a squad mission are never restricted. In a mission, fire needs a running
     * operation, an open mission, the member on its slot, and a last reason other than unloaded,
     * commander or scope. While retreating, only the covering team of a bounding squad may fire.
     */
    public static boolean mayFire(EntityGarrisonNpc n) {
        MilitaryOrganization.Unit u = MilitaryOrganization.get(n.field_70170_p).member(n.func_110124_au());
        if (u == null || u.mission == null || u.operation == null || !u.reserved.contains(n.func_110124_au()))
            return true;
        SquadMission m = u.mission;
        AttackOperation o = PlanningWorldData.get(n.field_70170_p).operations.get(u.operation);
        BlockPos p = m.positions.get(n.func_110124_au());
        return o != null && o.state == AttackOperation.State.RUNNING && !m.complete
                && (!m.retreating || m.bounding && !m.moving(n))
                && p != null && n.func_174831_c(p) <= 2.25D
                && !m.reason.equals("unloaded") && !m.reason.equals("commander") && !m.reason.equals("scope");
    }

    /**
     * Ends the mission as cancelled, with why as the report key. Each loaded member is ordered to
     * hold its current position and stops moving.
     */
    public void stop(WorldServer w, MilitaryOrganization.Unit u, String why) {
        complete = true; phase = "cancelled"; report(w, u, why);
        for (UUID id : u.reserved) {
            Entity e = w.func_175733_a(id);
            if (e instanceof EntityGarrisonNpc) {
                EntityGarrisonNpc n = (EntityGarrisonNpc) e; n.order = GarrisonOrder.HOLD;
                n.post = n.func_180425_c(); n.militaryStop(); n.militaryStatus("squad_cancelled"); n.changed();
            }
        }
    }
}
