/*
 * Decides which garrison NPC roles may crew which machines and vehicles, and runs the crew
 * behaviour called on each NPC. station carries ammunition, one item at a time, from the NPC's
 * stock inventory into a compatible service block. It keeps a dwell counter in entity data, so a
 * transfer happens only after several calls in range. find and assigned pick or resolve a vehicle
 * by UUID, pilot walks a pilot to a ready aircraft and boards it, and mounted rechecks a seated
 * NPC. compatibleTile, surface, compatible and parked are the shared predicates.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.content.LegacyLauncherBlock;
import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechAircraft;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import java.util.Locale;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public final class GarrisonSpecialists
{
    private GarrisonSpecialists()
    {
    }

    /**
     * True only for these four roles; a SIGNALMAN is not crew here, even though compatible gives
     * signalmen vehicles.
     */
    public static boolean crew(GarrisonRole role)
    {
        return role == GarrisonRole.PILOT || role == GarrisonRole.UAV_OPERATOR
                || role == GarrisonRole.ARTILLERIST || role == GarrisonRole.ROCKET_TROOPER;
    }

    /**
     * A missile silo suits only a rocket trooper, and only while the silo is in defense mode.
     * Other tiles must be war-tech machines and are matched by lower-cased machine name; pilots
     * and artillerists never match a tile.
     */
    public static boolean compatibleTile(GarrisonRole role, TileEntity tile)
    {
        if (tile instanceof TileEntityMissileSilo)
            return role == GarrisonRole.ROCKET_TROOPER && ((TileEntityMissileSilo) tile).isDefenseMode();
        if (!(tile instanceof TileEntityWarTechMachine))
            return false;
        String name = ((TileEntityWarTechMachine) tile).getLegacyMachineName().toLowerCase(Locale.ROOT);
        if (role == GarrisonRole.SIGNALMAN)
            return name.contains("radar");
        if (role == GarrisonRole.UAV_OPERATOR)
            return name.contains("geranlauncher");
        // "geranlauncher" also contains "launcher", so the "geran" exclusion keeps UAV launchers
        // away from rocket troopers.
        return role == GarrisonRole.ROCKET_TROOPER
                && (name.contains("launcher") || name.contains("vlsexhaust"))
                && !name.contains("geran");
    }

    /**
     * Tells whether a ray hit lands on the same multiblock launcher as core. The hit must be core
     * itself, or a block of the same LegacyLauncherBlock type inside the box given by its
     * dimensions around core.
     */
    public static boolean surface(World world, BlockPos core, BlockPos hit)
    {
        if (core.equals(hit))
            return true;
        Block block = world.func_180495_p(core).func_177230_c();
        if (!(block instanceof LegacyLauncherBlock)
                || world.func_180495_p(hit).func_177230_c() != block)
            return false;
        // The dimensions are read as d[0] up, d[1] down, d[2] +x, d[3] -x, d[4] +z, d[5] -z. With
        // d = {2,0,1,1,1,1}, a hit at offset (1,2,-1) passes, while (0,-1,0) fails because nothing
        // extends below.
        int[] d = ((LegacyLauncherBlock) block).getDimensions();
        int x = hit.func_177958_n() - core.func_177958_n(), y = hit.func_177956_o() - core.func_177956_o(),
                z = hit.func_177952_p() - core.func_177952_p();
        return x >= -d[3] && x <= d[2] && y >= -d[1] && y <= d[0]
                && z >= -d[5] && z <= d[4];
    }

    /**
     * Runs one step of the crew loop, reporting progress through militaryStatus. With empty hands
     * the NPC walks to the stock point and picks up one item the target can take. While carrying,
     * it walks to the service block and loads the item after a dwell.
     */
    public static void station(EntityGarrisonNpc n)
    {
        if (n.serviceBlock == null || !n.field_70170_p.func_175667_e(n.serviceBlock))
        {
            n.militaryStatus("unloaded");
            return;
        }
        TileEntity tile = n.field_70170_p.func_175625_s(n.serviceBlock);
        // The service block must suit the role, share the NPC's planning scope and expose an
        // inventory; otherwise nothing is moved.
        if (!compatibleTile(n.role(), tile)
                || !n.scope().equals(PlanningAccessPolicy.scope(tile))
                || !(tile instanceof IInventory))
        {
            n.militaryStatus("crew_wrong_target");
            return;
        }
        IInventory target = (IInventory) tile;
        // Slot 17 holds the cargo being carried to the station.
        ItemStack cargo = n.func_70301_a(17);
        if (cargo.func_190926_b() && n.stock == null)
        {
            // 9.0 is a squared distance, so the NPC stands still once within 3 blocks.
            if (n.func_174831_c(n.serviceBlock) > 9.0)
            {
                n.militaryMove(n.serviceBlock, 0.75);
                n.militaryStatus("crew_approach");
            }
            else
            {
                n.militaryStop();
                n.militaryStatus("crew_ready");
            }
            return;
        }
        // Empty hands send the NPC to the stock point, and carried cargo sends it to the service
        // block.
        BlockPos destination = cargo.func_190926_b() ? n.stock : n.serviceBlock;
        if (destination == null || !n.field_70170_p.func_175667_e(destination))
        {
            n.militaryStatus("stock");
            return;
        }
        if (n.func_174831_c(destination) > 9.0)
        {
            n.militaryMove(destination, 0.75);
            // Moving resets the dwell counter, so the wait restarts each time the NPC arrives.
            n.getEntityData().func_74768_a("CrewStationTicks", 0);
            return;
        }
        // Traces from the NPC's eyes to the centre of the destination block. A null result,
        // meaning nothing was struck, lets the step go ahead.
        RayTraceResult hit = n.field_70170_p.func_147447_a(
                n.func_174824_e(1.0F), new Vec3d(destination).func_72441_c(0.5, 0.5, 0.5),
                false, true, false);
        // An empty-handed NPC must see the stock block itself; a carrier may see any block of the
        // service structure, as checked by surface.
        if (hit != null && (cargo.func_190926_b()
                ? !destination.equals(hit.func_178782_a())
                : !surface(n.field_70170_p, n.serviceBlock, hit.func_178782_a())))
        {
            n.militaryStatus("blocked");
            return;
        }
        n.militaryStop();
        // Each call that gets here adds 10, so the transfer fires on the sixth call (10, 20, ...,
        // 60). A blocked call keeps the count; moving or an attempt resets it.
        int ticks = n.getEntityData().func_74762_e("CrewStationTicks") + 10;
        n.getEntityData().func_74768_a("CrewStationTicks", ticks);
        if (ticks < 60)
            return;
        n.getEntityData().func_74768_a("CrewStationTicks", 0);
        if (!cargo.func_190926_b())
        {
            // The move is asked for at most 1 from slot 17. A return of 0 is reported as "full"
            // and leaves the cargo in the slot.
            int moved = GarrisonTransfer.move(n, 17, target, 1);
            if (moved > 0)
            {
                // Successful loading counts as useful service work.
                n.serviceGain(1);
                GarrisonPlanning.work(n, moved);
                n.militaryStatus("loading");
            }
            else
                n.militaryStatus("full");
            return;
        }
        TileEntity source = n.field_70170_p.func_175625_s(n.stock);
        // The stock tile must be an inventory that the NPC's owner controls.
        if (!(source instanceof IInventory) || !GarrisonAccess.ownsInventory(n, source))
        {
            n.militaryStatus("stock");
            return;
        }
        IInventory inventory = (IInventory) source;
        // Scans stock slots in order and takes the first stack that some empty target slot
        // accepts. Only one item is split off into slot 17, and the stock is marked dirty.
        // "stock_empty" is also reported when the stock still has items but no empty target slot
        // accepts any of them.
        for (int i = 0; i < inventory.func_70302_i_(); i++)
        {
            ItemStack stack = inventory.func_70301_a(i);
            if (stack.func_190926_b())
                continue;
            for (int j = 0; j < target.func_70302_i_(); j++)
                if (target.func_94041_b(j, stack)
                        && target.func_70301_a(j).func_190926_b())
                {
                    n.func_70299_a(17, inventory.func_70298_a(i, 1));
                    inventory.func_70296_d();
                    n.militaryStatus("collecting");
                    return;
                }
        }
        n.militaryStatus("stock_empty");
    }

    /**
     * Role-to-vehicle matching. Pilots take any aircraft except the MQ-9 profile, which goes to
     * UAV operators. Rocket troopers take every modern vehicle that is not a radar, and strategic
     * TELs only while their system is available. Roles not listed here match every vehicle.
     */
    public static boolean compatible(GarrisonRole role, EntityWarTechBase vehicle)
    {
        if (role == GarrisonRole.PILOT)
            return vehicle instanceof EntityWarTechAircraft
                    && vehicle.getProfile() != WarTechEntityProfile.MQ_9_REAPER;
        if (role == GarrisonRole.UAV_OPERATOR)
            return vehicle instanceof EntityCustomUav
                    || (vehicle instanceof EntityWarTechAircraft
                        && vehicle.getProfile() == WarTechEntityProfile.MQ_9_REAPER);
        if (role == GarrisonRole.ARTILLERIST)
            return vehicle instanceof EntityTubeArtillery
                    || vehicle.getProfile() == WarTechEntityProfile.MOBILE_ARTILLERY;
        if (role == GarrisonRole.SIGNALMAN)
            return vehicle.getProfile() == WarTechEntityProfile.COMMAND_TRUCK
                    || vehicle.getProfile() == WarTechEntityProfile.RADAR_TRUCK
                    || vehicle.getProfile() == WarTechEntityProfile.S400_RADAR
                    || vehicle.getProfile() == WarTechEntityProfile.ELECTRONIC_WARFARE
                    || (vehicle instanceof EntityModernVehicle
                            && ((EntityModernVehicle) vehicle).modernProfile().isRadar());
        if (role == GarrisonRole.ROCKET_TROOPER)
            return vehicle.getProfile() == WarTechEntityProfile.MOBILE_AIR_DEFENSE
                    || (vehicle instanceof EntityModernVehicle
                            && !((EntityModernVehicle) vehicle).modernProfile().isRadar())
                    || (vehicle instanceof EntityStrategicTel
                            && ((EntityStrategicTel) vehicle).getStrategicSystem().isAvailable())
                    || (vehicle instanceof EntityModernVehicle
                            && ((EntityModernVehicle) vehicle).modernProfile().isMlrs());
        return true;
    }

    /**
     * Aircraft count as parked when ready and not remote-controlled, and custom UAVs when their
     * legacy state is 0. Anything else counts as parked when the sum of absolute motion components
     * is below 0.03, e.g. (0.01, 0, 0.015) gives 0.025, which counts as parked.
     */
    public static boolean parked(EntityWarTechBase vehicle)
    {
        if (vehicle instanceof EntityWarTechAircraft)
            return ((EntityWarTechAircraft) vehicle).isReady()
                    && !((EntityWarTechAircraft) vehicle).isRemoteControlled();
        if (vehicle instanceof EntityCustomUav)
            return vehicle.getLegacyState() == 0;
        return Math.abs(vehicle.field_70159_w) + Math.abs(vehicle.field_70181_x)
                + Math.abs(vehicle.field_70179_y) < 0.03;
    }

    /**
     * Returns the nearest suitable vehicle by squared distance, or null. The search happens only
     * when GarrisonBudget.take grants it; otherwise null comes back without looking. The box
     * reaches 24 blocks horizontally and 10 vertically beyond the NPC's bounds.
     */
    public static EntityWarTechBase find(EntityGarrisonNpc n, boolean repairOnly)
    {
        if (!GarrisonBudget.take(n.field_70170_p, false))
            return null;
        EntityWarTechBase best = null;
        double distance = Double.MAX_VALUE;
        for (EntityWarTechBase vehicle : n.field_70170_p.func_72872_a(
                EntityWarTechBase.class, n.func_174813_aQ().func_72314_b(24.0, 10.0, 24.0)))
        {
            // Vehicles are skipped if dead, not owned, incompatible, moving or out of sight. For
            // repairs they are also skipped when carrying passengers or within 0.01 of full
            // health. Signalmen are further limited to command, radar, S-400, electronic-warfare
            // or radar-profile modern vehicles.
            if (vehicle.field_70128_L || vehicle.getHealthValue() <= 0.0F
                    || !GarrisonAccess.ownsInventory(n, vehicle)
                    || !compatible(n.role(), vehicle)
                    || !parked(vehicle) || !n.func_70685_l(vehicle)
                    || repairOnly && !vehicle.func_184188_bt().isEmpty()
                    || repairOnly
                        && vehicle.getHealthValue() >= vehicle.getHealthCapacity() - 0.01F
                    || n.role() == GarrisonRole.SIGNALMAN && vehicle.getProfile()
                        != WarTechEntityProfile.COMMAND_TRUCK
                    && vehicle.getProfile() != WarTechEntityProfile.RADAR_TRUCK
                    && vehicle.getProfile() != WarTechEntityProfile.S400_RADAR
                    && vehicle.getProfile() != WarTechEntityProfile.ELECTRONIC_WARFARE
                    && !(vehicle instanceof EntityModernVehicle
                        && ((EntityModernVehicle) vehicle).modernProfile().isRadar()))
                continue;
            // Pilots never pick an aircraft that already has riders.
            if (n.role() == GarrisonRole.PILOT && !vehicle.func_184188_bt().isEmpty())
                continue;
            double d = n.func_70068_e(vehicle);
            if (d < distance)
            {
                distance = d;
                best = vehicle;
            }
        }
        return best;
    }

    /**
     * Resolves the stored serviceTarget UUID through the server world, so this must run
     * server-side. It yields null when the entity is missing, dead, not owned or no longer
     * compatible.
     */
    public static EntityWarTechBase assigned(EntityGarrisonNpc n)
    {
        Entity entity = n.serviceTarget == null ? null
                : ((WorldServer) n.field_70170_p).func_175733_a(n.serviceTarget);
        return entity instanceof EntityWarTechBase && !entity.field_70128_L
                && GarrisonAccess.ownsInventory(n, entity)
                && compatible(n.role(), (EntityWarTechBase) entity)
                ? (EntityWarTechBase) entity : null;
    }

    /**
     * Always returns true. A new search happens only when no target UUID is stored. A stored
     * target that no longer resolves stays set, and the NPC reports "aircraft_missing" instead of
     * searching again.
     */
    public static boolean pilot(EntityGarrisonNpc n)
    {
        EntityWarTechBase vehicle = assigned(n);
        if (vehicle == null && n.serviceTarget == null)
        {
            vehicle = find(n, false);
            if (vehicle != null)
            {
                n.serviceTarget = vehicle.func_110124_au();
                n.changed();
            }
        }
        if (!(vehicle instanceof EntityWarTechAircraft))
        {
            n.militaryStatus("aircraft_missing");
            return true;
        }
        EntityWarTechAircraft plane = (EntityWarTechAircraft) vehicle;
        if (plane.isCrashed() || plane.isRemoteControlled())
        {
            n.militaryStatus("crew_unavailable");
            return true;
        }
        if (!plane.isReady())
        {
            n.militaryStatus("crew_in_mission");
            return true;
        }
        // 25.0 is squared, so the pilot walks until within 5 blocks of the aircraft.
        if (n.func_70068_e(plane) > 25.0)
        {
            n.militaryMove(plane.func_180425_c(), 0.8);
            return true;
        }
        n.militaryStop();
        // Boarding is forced. On success the aircraft's packed block position is saved as
        // CrewFlightStart.
        if (n.func_184205_a(plane, true))
        {
            n.getEntityData().func_74772_a("CrewFlightStart",
                    plane.func_180425_c().func_177986_g());
            n.militaryStatus("pilot_ready");
        }
        else
            n.militaryStatus("crew_occupied");
        return true;
    }

    /**
     * Handles an NPC already riding an aircraft. A mount counts as valid only for an owned pilot
     * under the SERVICE order.
     */
    public static void mounted(EntityGarrisonNpc n)
    {
        if (!(n.func_184187_bx() instanceof EntityWarTechAircraft))
            return;
        EntityWarTechAircraft plane = (EntityWarTechAircraft) n.func_184187_bx();
        boolean valid = n.role() == GarrisonRole.PILOT
                && GarrisonAccess.ownsInventory(n, plane)
                && n.order == GarrisonOrder.SERVICE;
        if (!plane.isReady())
        {
            // The flag marks a flight in progress, so the next call that finds the aircraft ready
            // again can reward it.
            if (valid && plane.isFlying())
                n.getEntityData().func_74757_a("CrewWasFlying", true);
            n.militaryStatus(valid ? "crew_in_mission" : "crew_land_first");
            return;
        }
        if (!valid)
        {
            // An invalid rider on a ready aircraft is set down at a standing spot near a point 4
            // blocks east of it. If SquadTactics finds no spot, the NPC stays mounted.
            BlockPos at = SquadTactics.foot(n, plane.func_180425_c().func_177965_g(4));
            if (at != null)
            {
                n.func_184210_p();
                n.func_70107_b(at.func_177958_n() + 0.5, at.func_177956_o(), at.func_177952_p() + 0.5);
            }
            return;
        }
        if (n.getEntityData().func_74767_n("CrewWasFlying"))
        {
            // A returned flight has more value than merely being parked again.
            n.serviceGain(3);
            GarrisonPlanning.work(n, 1);
            // Clearing the flag keeps the reward to once per flight.
            n.getEntityData().func_74757_a("CrewWasFlying", false);
        }
        n.militaryStatus("pilot_ready");
    }
}
