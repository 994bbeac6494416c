/*
 * Defines a fixed role quota for each team type and measures how well units meet it.
 * personalReason judges one actor's readiness. readiness collects the leaf units under a root
 * through leaves, counts members by seat role and checks the vehicles they service. It then
 * compares role counts with each establishment's positions and reduces everything to counts, one
 * Reason string and a percentage.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechAircraft;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

/** Fixed manning for one military team or crew. */
public enum UnitEstablishment {
    /**
     * CUSTOM has no positions, so its total is 0; readiness uses the unit's member count as Wanted
     * for it.
     */
    CUSTOM, RIFLE(GarrisonRole.RIFLEMAN, 5, GarrisonRole.MACHINE_GUNNER, 1,
            GarrisonRole.MEDIC, 1, GarrisonRole.SIGNALMAN, 1),
    ARTILLERY(GarrisonRole.ARTILLERIST, 4, GarrisonRole.LOADER, 1,
            GarrisonRole.MECHANIC, 1, GarrisonRole.SIGNALMAN, 1, GarrisonRole.MEDIC, 1),
    AIR_DEFENSE(GarrisonRole.ROCKET_TROOPER, 4, GarrisonRole.SIGNALMAN, 2,
            GarrisonRole.MECHANIC, 1, GarrisonRole.MEDIC, 1),
    UAV(GarrisonRole.UAV_OPERATOR, 2, GarrisonRole.SIGNALMAN, 1, GarrisonRole.MECHANIC, 1),
    AVIATION(GarrisonRole.PILOT, 2, GarrisonRole.MECHANIC, 1, GarrisonRole.SIGNALMAN, 1),
    LOGISTICS(GarrisonRole.DRIVER, 2, GarrisonRole.LOADER, 2,
            GarrisonRole.STOREKEEPER, 1, GarrisonRole.MECHANIC, 1,
            GarrisonRole.MEDIC, 1, GarrisonRole.SIGNALMAN, 1),
    MARKSMAN_TEAM(GarrisonRole.MARKSMAN, 1, GarrisonRole.OBSERVER, 1),
    ANTITANK_TEAM(GarrisonRole.GRENADIER, 2, GarrisonRole.AMMO_BEARER, 1),
    MANPADS_TEAM(GarrisonRole.MANPADS, 2, GarrisonRole.AMMO_BEARER, 1);

    public final EnumMap<GarrisonRole, Integer> positions =
            new EnumMap<GarrisonRole, Integer>(GarrisonRole.class);

    /**
     * Arguments must alternate role and count. For example, RIFLE's pairs give 5+1+1+1, so its
     * total is 8. An odd argument count or a wrong type would fail when the enum is initialized.
     */
    UnitEstablishment(Object... values) {
        for (int i = 0; i < values.length; i += 2)
            positions.put((GarrisonRole) values[i], (Integer) values[i + 1]);
    }

    /**
     * Each of these five crew-served types needs two vehicles; CUSTOM and the personal teams need
     * none.
     */
    public int vehiclesRequired() {
        return this == ARTILLERY || this == AIR_DEFENSE || this == UAV
                || this == AVIATION || this == LOGISTICS ? 2 : 0;
    }

    /**
     * Sums the quota counts; LOGISTICS gives 2+2+1+1+1+1 = 8.
     */
    public int total() {
        int n = 0;
        for (int count : positions.values()) n += count;
        return n;
    }

    /**
     * Returns whether a physical vehicle can provide the named platform
     * capability. Custom and personal-team establishments accept no vehicle.
     */
    public boolean acceptsVehicle(EntityWarTechBase vehicle) {
        // Apart from the default branch, every case calls methods on the vehicle, so it must be
        // non-null. The MQ_9_REAPER profile counts for UAV and is excluded from AVIATION even
        // though it may be an aircraft.
        switch (this) {
            case ARTILLERY:
                return vehicle instanceof EntityTubeArtillery
                        || vehicle.getProfile() == WarTechEntityProfile.MOBILE_ARTILLERY;
            case AIR_DEFENSE:
                return vehicle.isDefenseVehicle()
                        || vehicle.getProfile() == WarTechEntityProfile.RADAR_TRUCK
                        || vehicle.getProfile() == WarTechEntityProfile.S400_RADAR;
            case UAV:
                return vehicle instanceof EntityCustomUav
                        || vehicle.getProfile() == WarTechEntityProfile.MQ_9_REAPER;
            case AVIATION:
                return vehicle instanceof EntityWarTechAircraft
                        && vehicle.getProfile() != WarTechEntityProfile.MQ_9_REAPER;
            case LOGISTICS:
                return vehicle instanceof EntityWarTechGroundVehicle;
            default:
                return false;
        }
    }

    public static UnitEstablishment read(String name) {
        // Any unknown name falls back to CUSTOM; a null name makes valueOf throw, and that
        // exception is caught too.
        try { return valueOf(name); } catch (Exception ignored) { return CUSTOM; }
    }

    /** Whether the actor holds the role and is trained for it. */
    public static boolean qualified(EntityGarrisonNpc npc, GarrisonRole role) {
        // The role must match the actor's current role. Training counts if the career marks the
        // role as qualified, or if there is any education plus a profession skill of at least 40
        // in that role.
        return npc.role() == role && (npc.career().qualified(role)
                || npc.career().education > 0
                && npc.career().skill(SoldierProfile.Skill.PROFESSION, role) >= 40);
    }

    /**
     * Returns why an actor is not ready for duty, or "ready".
     */
    public static String personalReason(EntityGarrisonNpc npc) {
        // The order here differs from UnitCommandStatus.unavailable: training is checked before
        // disabled, and the first failing check is returned.
        if (!npc.func_70089_S()) return "dead";
        if (TrainingAcademy.active(npc) || npc.trainingRole != null
                || npc.career().course != 0) return "training";
        if (npc.func_175446_cd()) return "disabled";
        if (npc.order == GarrisonOrder.REST || npc.order == GarrisonOrder.WITHDRAW)
            return "rest";
        // A combat role with policy 0 is reported as lacking orders, before any health or
        // equipment check.
        if (npc.role().combat() && npc.policy == 0) return "orders";
        // Current health below 60% of maximum counts as wounded; for example, 11 of 20 fails
        // because the limit is 12.
        if (npc.func_110143_aJ() < npc.func_110138_aP() * .6F) return "wounded";
        if (npc.career().fatigue >= 75 || npc.career().stress >= 75)
            return "exhausted";
        if (!qualified(npc, npc.role())) return "qualification";
        if (npc.role().combat()) {
            ItemStack gun = NpcLoadout.main(npc);
            if (!NpcLoadout.accepts(npc.role(), gun)) return "weapon";
            // Specialists must hold their secondary item in some slot; find returns a negative
            // index when it is absent.
            if (NpcLoadout.specialist(npc.role()) && NpcLoadout.find(npc,
                    NpcLoadout.secondary(npc.role())) < 0) return "secondary";
            int ammo = NpcLoadout.ammunition(npc, gun);
            // A launcher needs one round. Other weapons need the smaller of 10 and their capacity,
            // so a 30-round weapon needs 10 and a 5-round one needs 5.
            if (ammo < (Arsenal.launcher(gun) ? 1
                    : Math.min(10, InfantryContent.capacity(gun))))
                return "ammunition";
            if (NpcLoadout.specialist(npc.role())) {
                // The index is non-negative here, because a missing secondary already returned
                // "secondary" above.
                ItemStack spare = npc.func_70301_a(NpcLoadout.find(npc,
                        NpcLoadout.secondary(npc.role())));
                if (NpcLoadout.ammunition(npc, spare) < Math.min(10,
                        InfantryContent.capacity(spare))) return "ammunition";
            }
        }
        // Medics need medicine, and mechanics and signalmen need repair items; other roles need no
        // supply item.
        Item supply = npc.role() == GarrisonRole.MEDIC ? GarrisonContent.MEDICINE
                : npc.role() == GarrisonRole.MECHANIC
                || npc.role() == GarrisonRole.SIGNALMAN ? GarrisonContent.REPAIR : null;
        if (supply != null) {
            boolean found = false;
            // Only slots 1 through 16 are searched.
            for (int slot = 1; slot < 17; slot++)
                found |= npc.func_70301_a(slot).func_77973_b() == supply;
            if (!found) return "supplies";
        }
        return "ready";
    }

    /** Finds leaf teams beneath one structural parent with the same scope. */
    public static List<MilitaryOrganization.Unit> leaves(
            MilitaryOrganization organization, MilitaryOrganization.Unit root) {
        // Keeps units that have the root's scope, lie under the root and are no unit's parent.
        // This checks every unit against every other, so cost grows with the square of the unit
        // count.
        List<MilitaryOrganization.Unit> list = new ArrayList<MilitaryOrganization
                .Unit>();
        for (MilitaryOrganization.Unit unit : organization.units.values()) {
            if (!root.scope.equals(unit.scope) || !organization.under(unit, root))
                continue;
            boolean parent = false;
            for (MilitaryOrganization.Unit child : organization.units.values())
                if (unit.id.equals(child.parent)) { parent = true; break; }
            if (!parent) list.add(unit);
        }
        return list;
    }

    /** Aggregates establishment readiness over the leaf units under root. */
    public static NBTTagCompound readiness(WorldServer world,
            MilitaryOrganization.Unit root) {
        MilitaryOrganization organization = MilitaryOrganization.get(world);
        NBTTagCompound out = new NBTTagCompound();
        NBTTagList roles = new NBTTagList();
        int actual = 0, ready = 0, trained = 0, unloaded = 0, wounded = 0,
                training = 0, equipment = 0, wanted = 0, missing = 0,
                vehiclesNeeded = 0;
        // The set removes duplicate vehicles across members, so a vehicle serviced by two actors
        // counts once. The add comes after the health check but before the power check. So
        // Vehicles counts unique accepted, healthy vehicles, and VehiclesReady counts only those
        // that also have power.
        Set<UUID> vehicles =
                new HashSet<UUID>();
        int vehiclesReady = 0;
        for (MilitaryOrganization.Unit unit : leaves(organization, root)) {
            EnumMap<GarrisonRole, Integer> counts =
                    new EnumMap<GarrisonRole, Integer>(GarrisonRole.class);
            for (UUID id : unit.members) {
                // Actual counts every member, including unloaded, out-of-scope and dead ones.
                actual++;
                Entity entity = world.func_175733_a(id);
                if (!(entity instanceof EntityGarrisonNpc)) { unloaded++; continue; }
                EntityGarrisonNpc npc = (EntityGarrisonNpc) entity;
                // Out-of-scope or dead members stay in Actual but not in the role counts, so their
                // seats may show as missing.
                if (!unit.scope.equals(npc.scope()) || !npc.func_70089_S()) continue;
                GarrisonRole seatRole = npc.role();
                // While training, an actor fills the seat of its academy job's role. This only
                // happens when the academy base position is loaded and holds a station tile;
                // otherwise the current role is used.
                if (TrainingAcademy.active(npc)) {
                    BlockPos base =
                            BlockPos.func_177969_a(
                                    npc.getEntityData().func_74763_f("AcademyBase"));
                    if (world.func_175667_e(base) && world.func_175625_s(base)
                            instanceof GarrisonStationTile)
                        for (TrainingAcademy.Job job : ((GarrisonStationTile) world
                                .func_175625_s(base)).academy.jobs)
                            if (id.equals(job.npc)) seatRole = job.role;
                }
                counts.put(seatRole, counts.getOrDefault(seatRole, 0) + 1);
                // Qualification is tested against the current role, not the seat role used for the
                // counts.
                if (qualified(npc, npc.role())) trained++;
                if (npc.serviceTarget != null) {
                    Entity machine = world.func_175733_a(npc.serviceTarget);
                    if (machine instanceof EntityWarTechBase) {
                        EntityWarTechBase vehicle = (EntityWarTechBase) machine;
                        if (read(unit.establishment).acceptsVehicle(vehicle)
                                && GarrisonAccess.ownsInventory(npc, vehicle)
                                && GarrisonSpecialists.compatible(npc.role(), vehicle)
                                && !vehicle.field_70128_L
                                && vehicle.getHealthValue()
                                >= vehicle.getHealthCapacity() * .6F
                                && vehicles.add(vehicle.func_110124_au())
                                && vehicle.getLegacyPower() > 0) vehiclesReady++;
                    }
                }
                // Only four outcomes are grouped into buckets. Rest, orders, exhausted,
                // qualification, disabled and dead add to no bucket; they only keep Ready below
                // Actual.
                String reason = personalReason(npc);
                if (reason.equals("ready")) ready++;
                else if (reason.equals("training")) training++;
                else if (reason.equals("wounded")) wounded++;
                else if (reason.equals("weapon") || reason.equals("ammunition")
                        || reason.equals("supplies") || reason.equals("secondary"))
                    equipment++;
            }
            UnitEstablishment establishment = read(unit.establishment);
            vehiclesNeeded += establishment.vehiclesRequired();
            // Wanted is the sum of quotas, or the member count for CUSTOM units.
            wanted += establishment == CUSTOM ? unit.members.size() : establishment.total();
            for (Map.Entry<GarrisonRole, Integer> seat
                    : establishment.positions.entrySet()) {
                int count = counts.getOrDefault(seat.getKey(), 0);
                // For each seat, unloaded members are matched by their roster AcademyRole when
                // present, otherwise by Role.
                int known = 0;
                // Unloaded members are counted by the role in their roster entry.
                for (UUID id : unit.members) {
                    if (world.func_175733_a(id) instanceof EntityGarrisonNpc) continue;
                    NBTTagCompound row = GarrisonData.get(world).roster.get(id);
                    if (row != null && row.func_74779_i(row.func_74764_b("AcademyRole")
                            ? "AcademyRole" : "Role").equals(seat.getKey().name()))
                        known++;
                }
                // A surplus in one role cannot cover a shortage in another. For RIFLE riflemen, a
                // need of 5 with 3 loaded and 1 in the roster leaves 1 missing; a surplus gives 0,
                // never a negative.
                int lack = Math.max(0, seat.getValue() - count - known);
                missing += lack;
                NBTTagCompound row = new NBTTagCompound();
                row.func_74778_a("Role", seat.getKey().name());
                row.func_74768_a("Need", seat.getValue());
                row.func_74768_a("Have", count + known);
                row.func_74768_a("Missing", lack);
                // One row is added per seat per leaf unit, so the same role can appear several
                // times across units.
                roles.func_74742_a(row);
            }
        }
        out.func_74768_a("Vehicles", vehicles.size());
        out.func_74768_a("VehiclesReady", vehiclesReady);
        out.func_74768_a("VehiclesNeeded", vehiclesNeeded);
        out.func_74768_a("Actual", actual); out.func_74768_a("Wanted", wanted);
        out.func_74768_a("Ready", ready); out.func_74768_a("Qualified", trained);
        out.func_74768_a("Unloaded", unloaded); out.func_74768_a("Training", training);
        out.func_74768_a("Wounded", wounded); out.func_74768_a("Equipment", equipment);
        out.func_74768_a("Missing", missing); out.func_74782_a("Roles", roles);
        Entity commander = organization.commander(world, root);
        out.func_74757_a("Commander", commander != null);
        // The first matching condition names the reason. The order is unloaded, vacancies,
        // training, wounded, equipment, qualification, other unavailability, vehicles, then
        // commander.
        out.func_74778_a("Reason", unloaded > 0 ? "unloaded"
                : missing > 0 ? "vacancies" : training > 0 ? "training"
                : wounded > 0 ? "wounded" : equipment > 0 ? "equipment"
                : trained < actual ? "qualification" : ready < actual
                ? "unavailable" : vehiclesReady < vehiclesNeeded
                ? "vehicles" : commander == null ? "commander" : "ready");
        // Divides by the larger of Wanted and Actual, capped at 100. For example, 6 ready with
        // Wanted 8 and Actual 10 gives 60; a Wanted of 0 gives 0.
        out.func_74768_a("Percent", wanted == 0 ? 0 : Math.min(100,
                ready * 100 / Math.max(wanted, actual)));
        return out;
    }
}
