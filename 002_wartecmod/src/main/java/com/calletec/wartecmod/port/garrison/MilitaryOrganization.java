/*
 * Keeps the per-world military hierarchy: units with a scope, echelon, parent link, member NPCs
 * and optional orders, plus leadership profiles for players who have commanded. Units form a tree
 * through parent links, and only childless units hold members. The private membership map records
 * which unit each NPC belongs to, so an NPC sits in at most one unit; on load it is rebuilt from
 * the units' member sets. Most changes bump a unit's revision and mark the data dirty, so the
 * world storage saves it through the NBT write and read methods. Authority and busy checks walk
 * parent chains with a seen set, so a cyclic link cannot loop forever.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;

public final class MilitaryOrganization extends net.minecraft.world.storage.WorldSavedData {
    /**
     * Cap enforced both by create and when loading unit rows.
     */
    public static final int MAX_UNITS = 128;

    /**
     * Ordinal order is the rank of the echelon: parent links require a strictly higher ordinal,
     * and minimumRank derives from it.
     */
    public enum Echelon { TEAM, SQUAD, PLATOON, COMPANY, BATTALION, FORMATION, SECTOR }

    public final LinkedHashMap<UUID, Unit> units = new LinkedHashMap<>();
    /**
     * Maps an NPC id to the id of its unit; assign and remove keep it in step with each unit's
     * members set.
     */
    private final Map<UUID, UUID> membership = new HashMap<>();

    /**
     * An NPC is scored from its own career and current role. Any other entity is looked up among
     * player officer profiles and scored as a rifleman. A null commander or an unknown player
     * yields the default of 20.
     */
    public int commandSkill(net.minecraft.entity.Entity commander) {
        if (commander instanceof EntityGarrisonNpc) {
            EntityGarrisonNpc garrison = (EntityGarrisonNpc) commander;
            return garrison.career().skill(SoldierProfile.Skill.LEADERSHIP, garrison.role());
        }
        SoldierProfile profile = commander == null ? null : officers.get(commander.func_110124_au());
        return profile == null ? 20 : profile.skill(SoldierProfile.Skill.LEADERSHIP, GarrisonRole.RIFLEMAN);
    }

    /**
     * Player profiles are created on first reward, but only while fewer than 1024 officers exist.
     * Entities that are neither NPCs nor players get nothing. The data is marked dirty only when
     * the award call reports a positive result.
     */
    public void rewardCommand(net.minecraft.entity.Entity commander, Unit unit, long now) {
        if (commander == null) return;
        SoldierProfile profile;
        if (commander instanceof EntityGarrisonNpc) {
            profile = ((EntityGarrisonNpc) commander).career();
        } else if (commander instanceof net.minecraft.entity.player.EntityPlayer) {
            profile = officers.get(commander.func_110124_au());
            if (profile == null) {
                if (officers.size() >= 1024) return;
                profile = SoldierProfile.create(commander.func_110124_au(), 0);
                officers.put(commander.func_110124_au(), profile);
            }
        } else return;
        if (profile.award("command", unit.id.toString(), 5, now, SoldierProfile.Skill.LEADERSHIP,
                GarrisonRole.RIFLEMAN) > 0) func_76185_a();
    }

    /**
     * Leadership profiles of player commanders keyed by player id, saved under "Officers" and
     * capped at 1024 entries both here and on load.
     */
    private final LinkedHashMap<UUID, SoldierProfile> officers = new LinkedHashMap<>();

    public static final class Unit {
        /**
         * The id is random for a new unit and replaced by the stored one in read; the other UUID
         * fields are optional links that stay null when unset.
         */
        public UUID id = UUID.randomUUID(), parent, commander, deputy, operation, step, completedStep;
        public boolean playerCommander;
        public boolean autoRefill;
        public String establishment = "CUSTOM";
        public String refillStatus = "off";
        public UUID refillAuthor;
        public String scope = "", name = "", status = "ready";
        public Echelon echelon = Echelon.SQUAD;
        public int revision;
        public int uniform;
        public SquadMission mission;
        public UnitSustainment sustainment;
        public FormationOrders.Plan formation;
        public UnitTransport transport;
        /**
         * Members are the NPCs placed in this unit; both sets keep insertion order, which is also
         * their save order.
         */
        public final LinkedHashSet<UUID> members = new LinkedHashSet<>(), reserved = new LinkedHashSet<>();
        public final List<BlockPos> bases = new ArrayList<>();

        /**
         * Optional links and sub-objects are written only when non-null, so read treats an absent
         * key as null. Member sets are stored as string lists of UUIDs, and bases as packed long
         * positions.
         */
        public NBTTagCompound write() {
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_186854_a("Id", id); tag.func_74778_a("Scope", scope); tag.func_74778_a("Name", name);
            tag.func_74778_a("Echelon", echelon.name()); tag.func_74768_a("Revision", revision);
            tag.func_74768_a("Uniform", uniform); tag.func_74778_a("Status", status); tag.func_74757_a("PlayerCommander", playerCommander);
            tag.func_74778_a("Establishment", establishment); tag.func_74757_a("AutoRefill", autoRefill);
            tag.func_74778_a("RefillStatus", refillStatus);
            if (refillAuthor != null) tag.func_186854_a("RefillAuthor", refillAuthor);
            // Each key name is mapped to its field by the chained conditional; "Completed" is the
            // fallback and holds completedStep.
            for (String k : new String[]{"Parent", "Commander", "Deputy", "Operation", "Step", "Completed"}) {
                UUID v = k.equals("Parent") ? parent : k.equals("Commander") ? commander : k.equals("Deputy") ? deputy
                        : k.equals("Operation") ? operation : k.equals("Step") ? step : completedStep;
                if (v != null) tag.func_186854_a(k, v);
            }
            if (formation != null) tag.func_74782_a("Formation", formation.write());
            if (transport != null) tag.func_74782_a("Transport", transport.write());
            if (sustainment != null) tag.func_74782_a("Sustainment", sustainment.write());
            if (mission != null) tag.func_74782_a("Tactical", mission.write());
            tag.func_74782_a("Members", ids(members)); tag.func_74782_a("Reserved", ids(reserved));
            NBTTagList basesTag = new NBTTagList();
            for (BlockPos base : bases) {
                NBTTagCompound record = new NBTTagCompound();
                record.func_74772_a("Pos", base.func_177986_g());
                basesTag.func_74742_a(record);
            }
            tag.func_74782_a("Bases", basesTag);
            return tag;
        }

        /**
         * Text fields are cleaned to length limits of 80, 32 and 40. Revision is clamped to zero
         * or more, and uniform to the range 0 to 2, so a stored 5 becomes 2. An unknown echelon
         * name leaves the SQUAD default. Missing RefillStatus falls back to "off".
         */
        static Unit read(NBTTagCompound tag) {
            Unit u = new Unit();
            u.id = tag.func_186857_a("Id"); u.scope = GarrisonService.clean(tag.func_74779_i("Scope"), 80);
            u.name = GarrisonService.clean(tag.func_74779_i("Name"), 32);
            try { u.echelon = Echelon.valueOf(tag.func_74779_i("Echelon")); } catch (IllegalArgumentException ignored) { }
            u.revision = Math.max(0, tag.func_74762_e("Revision"));
            u.uniform = Math.max(0, Math.min(2, tag.func_74762_e("Uniform")));
            u.status = GarrisonService.clean(tag.func_74779_i("Status"), 40); u.playerCommander = tag.func_74767_n("PlayerCommander");
            // Passing the stored name through UnitEstablishment.read and back to a name keeps only
            // names that class accepts.
            u.establishment = UnitEstablishment.read(tag.func_74779_i("Establishment")).name();
            u.autoRefill = tag.func_74767_n("AutoRefill");
            u.refillStatus = tag.func_74764_b("RefillStatus") ? GarrisonService.clean(tag.func_74779_i("RefillStatus"), 40) : "off";
            u.refillAuthor = tag.func_186855_b("RefillAuthor") ? tag.func_186857_a("RefillAuthor") : null;
            u.parent = id(tag, "Parent"); u.commander = id(tag, "Commander"); u.deputy = id(tag, "Deputy");
            u.operation = id(tag, "Operation"); u.step = id(tag, "Step"); u.completedStep = id(tag, "Completed");
            // Type 10 is the NBT compound tag id, so a key holding any other tag type is skipped.
            if (tag.func_150297_b("Formation", 10)) u.formation = FormationOrders.Plan.read(tag.func_74775_l("Formation"));
            if (tag.func_150297_b("Transport", 10)) u.transport = UnitTransport.read(tag.func_74775_l("Transport"));
            if (tag.func_150297_b("Sustainment", 10)) u.sustainment = UnitSustainment.read(tag.func_74775_l("Sustainment"));
            if (tag.func_150297_b("Tactical", 10)) u.mission = SquadMission.read(tag.func_74775_l("Tactical"));
            readIds(tag.func_150295_c("Members", 8), u.members); readIds(tag.func_150295_c("Reserved", 8), u.reserved);
            NBTTagList basesTag = tag.func_150295_c("Bases", 10);
            // At most eight bases are restored, however many were saved.
            for (int i = 0; i < Math.min(8, basesTag.func_74745_c()); i++)
                u.bases.add(BlockPos.func_177969_a(basesTag.func_150305_b(i).func_74763_f("Pos")));
            return u;
        }
    }

    /**
     * Storage key under which the per-world data is saved and looked up.
     */
    private static final String KEY = "wartech_military_v1";

    public MilitaryOrganization() { super(KEY); }
    /**
     * Constructor taking the key name, in the form the world storage uses when it instantiates
     * saved data on load.
     */
    public MilitaryOrganization(String name) { super(name); }

    /**
     * Returns the instance already loaded for this world, or creates one and registers it under
     * KEY so later calls and saves share it.
     */
    public static MilitaryOrganization get(net.minecraft.world.World world) {
        MilitaryOrganization data = (MilitaryOrganization) world.getPerWorldStorage()
                .func_75742_a(MilitaryOrganization.class, KEY);
        if (data == null) { data = new MilitaryOrganization(); world.getPerWorldStorage().func_75745_a(KEY, data); }
        return data;
    }

    /**
     * Returns null when the NPC has no entry in membership.
     */
    public Unit member(UUID npc) { return units.get(membership.get(npc)); }

    /**
     * Returns null for an empty scope, a blank name, or when 128 units already exist. A new unit
     * has no parent and is marked dirty but keeps revision 0.
     */
    public Unit create(String scope, String name, Echelon level) {
        if (scope.isEmpty() || name.trim().isEmpty() || units.size() >= MAX_UNITS) return null;
        Unit u = new Unit(); u.scope = scope; u.name = GarrisonService.clean(name, 32); u.echelon = level;
        units.put(u.id, u); func_76185_a(); return u;
    }

    /**
     * Walks up the parent chain from child and returns true if root is met, including when child
     * is root itself. The seen set ends the walk if a chain loops back on itself.
     */
    public boolean under(Unit child, Unit root) {
        Set<UUID> seen = new HashSet<>();
        while (child != null && seen.add(child.id)) { if (child == root) return true; child = units.get(child.parent); }
        return false;
    }

    /**
     * Collects the members of root and of every unit below it in the same scope. The linked set
     * drops duplicates and keeps the units' iteration order.
     */
    public List<UUID> actors(Unit root) {
        LinkedHashSet<UUID> ids = new LinkedHashSet<>();
        for (Unit u : units.values()) if (root.scope.equals(u.scope) && under(u, root)) ids.addAll(u.members);
        return new ArrayList<>(ids);
    }

    /**
     * The player may order u if it or any ancestor is commanded by that player with the
     * playerCommander flag set. Only u itself is checked against the scope; ancestors are reached
     * through parent links alone.
     */
    public boolean canOrder(UUID player, String scope, Unit u) {
        if (u == null || !scope.equals(u.scope)) return false;
        Set<UUID> seen = new HashSet<>();
        while (u != null && seen.add(u.id)) {
            if (u.playerCommander && player.equals(u.commander)) return true;
            u = units.get(u.parent);
        }
        return false;
    }

    /**
     * Spectators are refused. The scope comes from the planning access policy for this player.
     */
    public boolean canOrder(net.minecraft.entity.player.EntityPlayer player, Unit u) {
        return player != null && !player.func_175149_v()
                && canOrder(player.func_110124_au(), PlanningAccessPolicy.scope(player), u);
    }

    public boolean hasCommand(net.minecraft.entity.player.EntityPlayer player) {
        for (Unit u : units.values()) if (canOrder(player, u)) return true;
        return false;
    }

    /**
     * A unit counts as busy if any of these hold. Its transport or sustainment is busy. A running
     * or paused operation in its scope has an unfinished step tied to it. One of its NPCs is busy
     * with planning. A unit above or below it has an operation set.
     */
    public boolean busy(net.minecraft.world.World world, Unit u) {
        if (UnitTransport.busy(this, u) || UnitSustainment.busy(this, u)) return true;
        for (AttackOperation o : PlanningWorldData.get(world).operations.values())
            if (u.scope.equals(o.scope) && (o.state == AttackOperation.State.RUNNING || o.state == AttackOperation.State.PAUSED))
                for (AttackOperation.Step step : o.steps) if (!step.terminal()) {
                    // An asset of the form "u:" plus a UUID names a unit, which matters if it lies
                    // above or below u. One of the form "e:" plus a UUID names an NPC, which
                    // matters only if that NPC's unit lies under u. An id that fails to parse is
                    // ignored.
                    if (step.asset.startsWith("u:")) try { Unit v = units.get(UUID.fromString(step.asset.substring(2)));
                            if (v != null && (under(v, u) || under(u, v))) return true; } catch (IllegalArgumentException ignored) { }
                    else if (step.asset.startsWith("e:")) try { Unit v = member(UUID.fromString(step.asset.substring(2)));
                            if (v != null && under(v, u)) return true; } catch (IllegalArgumentException ignored) { }
                }
        for (UUID id : actors(u)) {
            // Entities can be looked up by UUID only on a server world, so on other worlds this
            // check finds nothing.
            net.minecraft.entity.Entity e = world instanceof net.minecraft.world.WorldServer
                    ? ((net.minecraft.world.WorldServer) world).func_175733_a(id) : null;
            if (e instanceof EntityGarrisonNpc && GarrisonPlanning.busy((EntityGarrisonNpc) e)) return true;
        }
        for (Unit v : units.values()) if (v.operation != null && (under(v, u) || under(u, v))) return true;
        return false;
    }

    /**
     * Returns "hierarchy" on refusal and an empty string on success. A null parent detaches the
     * child. A parent must share the child's scope, hold no members, have a strictly higher
     * echelon and not already sit under the child. For example, a SQUAD (ordinal 1) may go under a
     * PLATOON (2), but a PLATOON may not go under a SQUAD.
     */
    public String parent(Unit child, Unit parent) {
        if (child == null || parent != null && (!child.scope.equals(parent.scope) || !parent.members.isEmpty()
                || parent.echelon.ordinal() <= child.echelon.ordinal() || under(parent, child))) return "hierarchy";
        child.parent = parent == null ? null : parent.id; child.revision++; func_76185_a(); return "";
    }

    /**
     * Returns "access" on a scope mismatch, "leaf" when u has subunits, and an empty string on
     * success. An NPC moved from another unit loses its commander and deputy posts. Reassigning to
     * the same unit keeps posts but moves the NPC to the end of the member order.
     */
    public String assign(Unit u, UUID npc, String scope) {
        if (u == null || !scope.equals(u.scope)) return "access";
        for (Unit child : units.values()) if (u.id.equals(child.parent)) return "leaf";
        Unit old = member(npc);
        if (old != null) { old.members.remove(npc); old.revision++; if (old != u) clearAppointments(npc); }
        u.members.add(npc); membership.put(npc, u.id); u.revision++; func_76185_a(); return "";
    }

    /**
     * Removing an NPC that is in no unit changes nothing and does not mark the data dirty.
     */
    public void remove(UUID npc) {
        Unit old = member(npc);
        if (old == null) return;
        old.members.remove(npc); old.revision++; membership.remove(npc); clearAppointments(npc); func_76185_a();
    }

    /**
     * Commander posts held by players are kept even when the id matches, since those ids are
     * player ids. Callers mark the data dirty.
     */
    private void clearAppointments(UUID actor) {
        for (Unit v : units.values()) {
            boolean change = false;
            if (!v.playerCommander && actor.equals(v.commander)) { v.commander = null; change = true; }
            if (actor.equals(v.deputy)) { v.deputy = null; change = true; }
            if (change) v.revision++;
        }
    }

    /**
     * One echelon ordinal above the given one, capped at rank index 6. For example, TEAM (0) needs
     * rank index 1, and SECTOR (6) would need 7 but is capped at 6.
     */
    public static SoldierProfile.Rank minimumRank(Echelon e) {
        return SoldierProfile.Rank.values()[Math.min(6, e.ordinal() + 1)];
    }

    /**
     * An NPC whose scope no longer matches its unit is removed and left unassigned until a later
     * call. An ungrouped NPC with a group label joins the top-level unit of that name in its
     * scope, or a new SQUAD. If that unit has subunits, assign answers "leaf" and the NPC stays
     * out.
     */
    public void observe(EntityGarrisonNpc npc) {
        Unit u = member(npc.func_110124_au());
        if (u != null && !u.scope.equals(npc.scope())) { remove(npc.func_110124_au()); return; }
        if (u == null && !npc.group.isEmpty()) {
            String label = GarrisonService.clean(npc.group, 32);
            for (Unit v : units.values()) if (v.scope.equals(npc.scope()) && v.name.equals(label) && v.parent == null) { u = v; break; }
            if (u == null) u = create(npc.scope(), label, Echelon.SQUAD);
            if (u != null) assign(u, npc.func_110124_au(), npc.scope());
        }
    }

    /**
     * Prefers the appointed commander: a player found through the server player list, or an NPC
     * found by UUID. That entity must be alive, in this world and in the unit's scope, and an NPC
     * must also be one of the unit's actors. Next comes a living deputy NPC among the actors, then
     * the best-scoring actor.
     */
    public net.minecraft.entity.Entity commander(net.minecraft.world.WorldServer world, Unit u) {
        if (u == null) return null;
        net.minecraft.entity.Entity e = u.commander == null ? null : u.playerCommander
                ? world.func_73046_m().func_184103_al().func_177451_a(u.commander) : world.func_175733_a(u.commander);
        if (e != null && e.func_70089_S() && e.field_70170_p == world && (u.playerCommander || actors(u).contains(e.func_110124_au()))
                && u.scope.equals(e instanceof net.minecraft.entity.player.EntityPlayer ? PlanningAccessPolicy.scope((net.minecraft.entity.player.EntityPlayer) e)
                : e instanceof EntityGarrisonNpc ? ((EntityGarrisonNpc) e).scope() : "")) return e;
        net.minecraft.entity.Entity deputy = u.deputy == null ? null : world.func_175733_a(u.deputy);
        if (deputy instanceof EntityGarrisonNpc && deputy.func_70089_S() && actors(u).contains(deputy.func_110124_au())
                && u.scope.equals(((EntityGarrisonNpc) deputy).scope())) return deputy;
        EntityGarrisonNpc best = null; int score = -1;
        for (UUID id : actors(u)) {
            net.minecraft.entity.Entity candidate = world.func_175733_a(id);
            if (!(candidate instanceof EntityGarrisonNpc) || !candidate.func_70089_S()) continue;
            EntityGarrisonNpc n = (EntityGarrisonNpc) candidate;
            // An actor qualifies with a rank ordinal of at least one below the minimum rank, and
            // never below 1. For a PLATOON, minimumRank is index 3, so the threshold is 2.
            if (!u.scope.equals(n.scope()) || n.career().rank.ordinal() < Math.max(1, minimumRank(u.echelon).ordinal() - 1)) continue;
            // Rank dominates skill. For example, rank 3 with skill 40 scores 340 and beats rank 2
            // with skill 90 at 290. On a tie the first actor found is kept.
            int value = n.career().rank.ordinal() * 100 + n.career().skill(SoldierProfile.Skill.LEADERSHIP, n.role());
            if (value > score) { score = value; best = n; }
        }
        return best;
    }

    /**
     * Clears all state before loading, so nothing from a previous load remains. Officer rows
     * without an id are skipped, and units with no id or an empty scope are dropped. Officers are
     * capped at 1024 rows and units at 128.
     */
    @Override public void func_76184_a(NBTTagCompound nbt) {
        units.clear(); membership.clear(); officers.clear();
        NBTTagList records = nbt.func_150295_c("Officers", 10);
        for (int i = 0; i < Math.min(1024, records.func_74745_c()); i++) {
            NBTTagCompound row = records.func_150305_b(i);
            if (row.func_186855_b("Id")) officers.put(row.func_186857_a("Id"),
                    SoldierProfile.read(row.func_74775_l("Career"), row.func_186857_a("Id"), 0));
        }
        NBTTagList rows = nbt.func_150295_c("Units", 10);
        for (int i = 0; i < Math.min(MAX_UNITS, rows.func_74745_c()); i++) {
            NBTTagCompound row = rows.func_150305_b(i);
            if (!row.func_186855_b("Id")) continue;
            Unit u = Unit.read(row);
            if (!u.scope.isEmpty()) units.put(u.id, u);
        }
        // Drop invalid parent links and members already claimed by an earlier unit.
        for (Unit u : units.values()) {
            Unit parent = units.get(u.parent);
            if (u.parent != null && (parent == null || !parent.members.isEmpty() || !parent.scope.equals(u.scope)
                    || parent.echelon.ordinal() <= u.echelon.ordinal())) u.parent = null;
            Iterator<UUID> it = u.members.iterator();
            while (it.hasNext()) { UUID id = it.next(); if (membership.containsKey(id)) it.remove(); else membership.put(id, u.id); }
        }
    }

    /**
     * Writes units in map order, which on the next load decides which unit keeps a member listed
     * twice.
     */
    @Override public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        NBTTagList list = new NBTTagList();
        for (Unit u : units.values()) list.func_74742_a(u.write());
        nbt.func_74782_a("Units", list);
        NBTTagList records = new NBTTagList();
        for (Map.Entry<UUID, SoldierProfile> e : officers.entrySet()) {
            NBTTagCompound row = new NBTTagCompound();
            row.func_186854_a("Id", e.getKey()); row.func_74782_a("Career", e.getValue().write());
            records.func_74742_a(row);
        }
        nbt.func_74782_a("Officers", records);
        return nbt;
    }

    /**
     * Returns null when the key is absent, matching how write omits null links.
     */
    private static UUID id(NBTTagCompound tag, String key) { return tag.func_186855_b(key) ? tag.func_186857_a(key) : null; }

    private static NBTTagList ids(Collection<UUID> ids) {
        NBTTagList list = new NBTTagList();
        for (UUID id : ids) list.func_74742_a(new net.minecraft.nbt.NBTTagString(id.toString()));
        return list;
    }

    /**
     * Reads at most 64 ids into out and skips strings that are not valid UUIDs.
     */
    private static void readIds(NBTTagList list, Set<UUID> out) {
        for (int i = 0; i < Math.min(64, list.func_74745_c()); i++) try { out.add(UUID.fromString(list.func_150307_f(i))); }
        catch (IllegalArgumentException ignored) { }
    }
}
