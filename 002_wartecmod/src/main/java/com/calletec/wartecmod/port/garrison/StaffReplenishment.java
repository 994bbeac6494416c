/*
 * Keeps auto-refill units up to their establishment strength, handling at most one unit per call.
 * tick picks one auto-refill unit per 20-wide window of the world clock in round-robin order and
 * hands it to refill. refill checks the refill author's command role, whether the unit is busy and
 * its template, then counts members by role, including trainees' target roles and roster rows of
 * unloaded members, to find the first under-strength role. It then searches bases along the unit's
 * parent chain for an idle local NPC to assign, then an uneducated rifleman to enroll in training,
 * and finally asks an academy to recruit; the outcome is stored as refillStatus.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.CommandCenterState;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

/** Active persistent unit strength manager; it only recruits into explicitly owned units. */
public final class StaffReplenishment {
    private StaffReplenishment() {}

    public static void tick(WorldServer world) {
        MilitaryOrganization organization = MilitaryOrganization.get(world);
        List<MilitaryOrganization.Unit> requested = new ArrayList<MilitaryOrganization.Unit>();
        for (MilitaryOrganization.Unit unit : organization.units.values()) if (unit.autoRefill) requested.add(unit);
        if (requested.isEmpty()) return;
        // Rotation index is floor(clock/20) mod count, so each unit gets a 20-wide turn; with 3
        // units at clock 130 it is 6 mod 3, the first unit. floorMod keeps the index non-negative
        // even if the int cast overflows.
        MilitaryOrganization.Unit unit = requested.get(Math.floorMod((int) (world.func_82737_E() / 20L),
            requested.size()));
        refill(world, unit);
    }

    private static List<GarrisonStationTile> bases(WorldServer world, MilitaryOrganization.Unit unit) {
        List<GarrisonStationTile> result = new ArrayList<GarrisonStationTile>();
        MilitaryOrganization organization = MilitaryOrganization.get(world);
        Set<UUID> visited = new HashSet<UUID>();
        // Walks the unit and then its parents, with nearer units' bases first; visited stops on a
        // cycle, and a missing parent ends the walk.
        while (unit != null && visited.add(unit.id)) {
            for (BlockPos pos : unit.bases) {
                if (!world.func_175667_e(pos)) continue;
                TileEntity entity = world.func_175625_s(pos);
                // A base counts only when its tile is a base station whose scope matches the unit
                // currently being walked; duplicates across levels are dropped.
                if (entity instanceof GarrisonStationTile && GarrisonContent.isBase(entity)
                    && unit.scope.equals(PlanningAccessPolicy.scope(entity)) && !result.contains(entity))
                    result.add((GarrisonStationTile) entity);
            }
            unit = organization.units.get(unit.parent);
        }
        return result;
    }

    private static boolean candidate(EntityGarrisonNpc npc, MilitaryOrganization.Unit unit, GarrisonStationTile home) {
        // Eligible reserve: alive, same scope, homed at this station with a distance value of at
        // most 64*64, not in any unit, free of construction, academy, instructor, planning and
        // training duties, on no course, with inventory slot 17 empty and passing the remaining
        // state checks.
        return npc.func_70089_S() && npc.scope().equals(unit.scope) && npc.home != null
            && npc.home.equals(home.func_174877_v()) && npc.func_174831_c(home.func_174877_v()) <= 64.0 * 64.0
            && MilitaryOrganization.get(npc.field_70170_p).member(npc.func_110124_au()) == null
            && !BaseConstruction.busy(npc) && !TrainingAcademy.active(npc)
            && !TrainingAcademy.isInstructor(npc.field_70170_p, npc.func_110124_au())
            && !GarrisonPlanning.reserved(npc) && npc.trainingRole == null
            && npc.career().course == 0 && !npc.func_175446_cd() && !npc.func_184218_aH()
            && npc.func_70638_az() == null && npc.serviceTarget == null && npc.serviceBlock == null
            && npc.func_70301_a(17).func_190926_b();
    }

    public static void refill(WorldServer world, MilitaryOrganization.Unit unit) {
        // Units without auto-refill are left untouched, status included, even when refill is
        // called directly.
        if (!unit.autoRefill) return;
        MilitaryOrganization organization = MilitaryOrganization.get(world);
        UnitEstablishment establishment = UnitEstablishment.read(unit.establishment);
        String result = "complete";
        CommandCenterState center =
            PlanningWorldData.get(world).command(unit.scope);
        // The author's player lookup may be null when offline; then only the command-centre role
        // is checked, not the player's scope.
        EntityPlayerMP approver = unit.refillAuthor == null ? null
            : world.func_73046_m().func_184103_al().func_177451_a(unit.refillAuthor);
        if (center == null || unit.refillAuthor == null
            || center.role(unit.refillAuthor) != CommandCenterState.Role.COMMANDER
            || approver != null && !unit.scope.equals(PlanningAccessPolicy.scope(approver))) result = "access";
        else if (organization.busy(world, unit)) result = "operation";
        else if (establishment == UnitEstablishment.CUSTOM) result = "template";
        else {
            Map<GarrisonRole, Integer> present = new EnumMap<GarrisonRole, Integer>(GarrisonRole.class);
            boolean unloaded = false;
            // Counts members by role; loaded NPCs in academy training count as the role their
            // academy job lists, so a trainee fills the slot it is training for.
            for (UUID actor : unit.members) {
                Entity entity = world.func_175733_a(actor);
                GarrisonRole role = null;
                if (entity instanceof EntityGarrisonNpc) {
                    role = ((EntityGarrisonNpc) entity).role();
                    if (TrainingAcademy.active((EntityGarrisonNpc) entity)) {
                        BlockPos base = BlockPos.func_177969_a(
                            ((EntityGarrisonNpc) entity).getEntityData().func_74763_f("AcademyBase"));
                        if (world.func_175667_e(base) && world.func_175625_s(base) instanceof GarrisonStationTile)
                            for (TrainingAcademy.Job job : ((GarrisonStationTile) world.func_175625_s(base)).academy.jobs)
                                if (actor.equals(job.npc)) role = job.role;
                    }
                } else {
                    // Unloaded members are read from the roster, where AcademyRole overrides Role;
                    // a member found in neither stops the whole refill as unloaded, since the
                    // count would be incomplete.
                    NBTTagCompound row = GarrisonData.get(world).roster.get(actor);
                    if (row == null) unloaded = true;
                    else {
                        role = GarrisonRole.read(row.func_74764_b("AcademyRole") ? row.func_74779_i("AcademyRole")
                            : row.func_74779_i("Role"));
                    }
                }
                if (role != null) present.put(role, present.getOrDefault(role, 0) + 1);
            }
            if (unloaded) result = "unloaded";
            else {
                GarrisonRole missing = null;
                // Takes the first under-strength role in the establishment's iteration order; only
                // one role is filled per call.
                for (Map.Entry<GarrisonRole, Integer> wanted : establishment.positions.entrySet())
                    if (present.getOrDefault(wanted.getKey(), 0) < wanted.getValue()) {
                        missing = wanted.getKey();
                        break;
                    }
                if (missing == null) result = "complete";
                else {
                    List<GarrisonStationTile> depots = bases(world, unit);
                    // Default result is base when no bases were found, else supply; any later
                    // outcome overwrites it.
                    result = depots.isEmpty() ? "base" : "supply";
                    for (GarrisonStationTile home : depots) {
                        List<EntityGarrisonNpc> local = world.func_72872_a(EntityGarrisonNpc.class,
                            new AxisAlignedBB(home.func_174877_v()).func_72314_b(64.0, 16.0, 64.0));
                        // First pass at each base assigns an already qualified idle NPC directly;
                        // clearing depots doubles as the signal to leave the outer loop.
                        for (EntityGarrisonNpc reserve : local) {
                            if (candidate(reserve, unit, home) && UnitEstablishment.qualified(reserve, missing)) {
                                organization.assign(unit, reserve.func_110124_au(), unit.scope);
                                reserve.changed();
                                result = "assigned";
                                depots.clear();
                                break;
                            }
                        }
                        if (depots.isEmpty()) break;
                        // A paused academy skips training and recruiting at this base, but later
                        // bases are still tried and may overwrite the paused status.
                        if (home.academy.paused) { result = "paused"; continue; }
                        for (EntityGarrisonNpc rifleman : world.func_72872_a(EntityGarrisonNpc.class,
                            new AxisAlignedBB(home.func_174877_v()).func_72314_b(64.0, 16.0, 64.0))) {
                            // Second pass enrolls an idle rifleman with education 0 for the
                            // missing role; enroll returns empty on success, otherwise a code
                            // whose academy_ prefix is stripped into the status.
                            if (candidate(rifleman, unit, home) && rifleman.role() == GarrisonRole.RIFLEMAN
                                && rifleman.career().education == 0) {
                                String admitted = home.academy.enroll(home, rifleman, missing);
                                if (admitted.isEmpty()) {
                                    organization.assign(unit, rifleman.func_110124_au(), unit.scope);
                                    rifleman.changed();
                                    result = "training";
                                    depots.clear();
                                    break;
                                }
                                result = admitted.startsWith("academy_")
                                    ? admitted.substring("academy_".length()) : admitted;
                            }
                        }
                        if (depots.isEmpty()) break;
                        // Last resort at this base asks the academy to recruit for the unit, with
                        // an empty string meaning accepted; a failure code moves on to the next
                        // base and stays as the status unless overwritten.
                        String request = home.academy.recruit(home, unit.refillAuthor, missing, unit);
                        if (request.isEmpty()) { result = "training"; break; }
                        result = request.startsWith("academy_")
                            ? request.substring("academy_".length()) : request;
                    }
                }
            }
        }
        // The status is written and func_76185_a called only when the outcome changed, so a
        // repeated outcome leaves the organization untouched.
        if (!result.equals(unit.refillStatus)) {
            unit.refillStatus = result;
            organization.func_76185_a();
        }
    }
}
