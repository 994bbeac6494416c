/*
 * Applies quick orders from a garrison terminal to one NPC and records supply, rest and post
 * points on a base station. Every public method returns an error key for the client, with an empty
 * string meaning success. Both the base facility actions and the NPC stock order go through
 * bindStock, which stamps the inventory with the player's planning scope so that other scopes are
 * refused later. Target blocks come from a short ray cast from the player's eyes or from a scan of
 * loaded tile entities.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.content.LegacyLauncherBlock;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.integration.ITeamOwned;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.IInventory;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;

/** Direct and current-base quick orders, limited to scoped Base Planning content. */
public final class GarrisonOrders
{
    private GarrisonOrders()
    {
    }

    /**
     * Returns the block under the player's crosshair within eight blocks, or null when the ray
     * meets nothing.
     */
    private static BlockPos lookingAt(EntityPlayerMP p)
    {
        Vec3d eye = p.func_174824_e(1.0F);
        RayTraceResult hit = p.field_70170_p.func_147447_a(eye, eye.func_178787_e(p.func_70040_Z().func_186678_a(8.0D)), false, true, false);
        return hit == null ? null : hit.func_178782_a();
    }

    /**
     * Finds the closest live inventory tile in the loaded tile list within a squared distance of
     * 64, that is eight blocks. A tile at exactly 64 is still accepted when nothing closer has
     * been found.
     */
    private static BlockPos nearestInventory(EntityPlayerMP p)
    {
        // Ties on distance go to the lowest packed position.
        BlockPos result = null; double distance = 64D;
        for (TileEntity tile : p.field_70170_p.field_147482_g)
        {
            if (!tile.func_145837_r() && tile instanceof IInventory)
            {
                BlockPos pos = tile.func_174877_v(); double d = p.func_174831_c(pos);
                if (d < distance || d == distance && (result == null || pos.func_177986_g() < result.func_177986_g())) { result = pos; distance = d; }
            }
        }
        return result;
    }

    /**
     * Checks a loaded inventory first, then any existing GarrisonScope stamp, then team or
     * planning ownership, then world and player edit rights. The scope is written and the tile
     * marked dirty only when all of these pass. A repeat bind by the same scope rewrites the same
     * value.
     */
    public static String bindStock(EntityPlayerMP p, BlockPos pos)
    {
        if (pos == null || !p.field_70170_p.func_175667_e(pos)) return "look_stock";
        TileEntity tile = p.field_70170_p.func_175625_s(pos); String scope = PlanningAccessPolicy.scope(p);
        if (!(tile instanceof IInventory)) return "look_stock";
        if (!tile.getTileData().func_74779_i("GarrisonScope").isEmpty() && !scope.equals(tile.getTileData().func_74779_i("GarrisonScope"))) return "access";
        if (((tile instanceof ITeamOwned) || tile.getTileData().func_186855_b("PlanningOwner")) && !scope.equals(PlanningAccessPolicy.scope(tile))) return "access";
        if (!p.field_70170_p.func_175660_a(p, pos) || !p.func_175151_a(pos, EnumFacing.UP, p.func_184614_ca())) return "access";
        tile.getTileData().func_74778_a("GarrisonScope", scope); tile.func_70296_d(); return "";
    }

    public static String facility(EntityPlayerMP p, GarrisonContainer c, String action)
    {
        // Facility points belong only to a base station, so other terminals get recruit_place.
        if (!(c.terminal instanceof GarrisonStationTile) || !GarrisonContent.isBase(c.terminal))
            return "recruit_place";
        GarrisonStationTile base = (GarrisonStationTile) c.terminal;
        if (action.equals("base_stock") || action.equals("base_destination"))
        {
            BlockPos pos = nearestInventory(p);
            if (pos == null) return "near_stock";
            String error = bindStock(p, pos);
            if (!error.isEmpty()) return error;
            if (action.equals("base_stock")) base.stockPoint = pos;
            else base.destinationPoint = pos;
        }
        else if (action.equals("base_rest")) base.restPoint = p.func_180425_c();
        else if (action.equals("base_post"))
        {
            base.postPoint = p.func_180425_c();
            // Rounds yaw to quarter turns relative to 180. Yaw 180 gives 0, yaw 90 gives
            // (90-180)/90 = -1, which floorMod turns into 3, and yaw 0 gives 2.
            base.orientation = Math.floorMod(Math.round((p.field_70177_z - 180F) / 90F), 4);
        }
        else if (!action.equals("base_manual")) return "unsupported";
        base.func_70296_d();
        return "";
    }

    /**
     * Guards run in a fixed order, so the client sees the first failing reason. The order is a
     * selected NPC, then matching scope, range and order rights, then not busy, then a matching
     * revision, then the player's position.
     */
    public static String quick(EntityPlayerMP p, GarrisonContainer c, NBTTagCompound request)
    {
        Entity entity = request.func_186855_b("Npc") ? p.func_71121_q().func_175733_a(request.func_186857_a("Npc")) : null;
        if (!(entity instanceof EntityGarrisonNpc)) return "select";
        EntityGarrisonNpc npc = (EntityGarrisonNpc) entity;
        if (!c.scope.equals(npc.scope()) || !c.within(npc) || !GarrisonAccess.mayOrder(p, npc)) return "access";
        if (GarrisonPlanning.reserved(npc) || npc.trainingRole != null || npc.career().course != 0) return "busy";
        // The revision must equal the NPC's current one, so a request built from a stale view is
        // refused.
        if (request.func_74762_e("Revision") != npc.revision) return "revision";
        String action = request.func_74779_i("Quick");
        if (BaseConstruction.busy(npc) && (action.equals("assign") || action.equals("vehicle"))) return "busy";
        BlockPos here = p.func_180425_c();
        // Distances are compared squared, so 256D * 256D means the NPC must be within 256 blocks
        // of the player, who must also be inside the world border.
        if (!p.field_70170_p.func_175723_af().func_177746_a(here) || npc.func_174831_c(here) > 256D * 256D) return "coordinates";
        if (action.equals("guard")) { npc.post = here; npc.sectorYaw = p.field_70177_z; npc.order = GarrisonOrder.GUARD; }
        else if (action.equals("follow")) { npc.leader = p.func_110124_au(); npc.order = GarrisonOrder.FOLLOW; }
        else if (action.equals("hold")) { npc.post = npc.func_180425_c(); npc.order = GarrisonOrder.HOLD; }
        else if (action.equals("work")) { if (npc.role().combat()) return "support_role"; npc.order = GarrisonOrder.SERVICE; }
        else if (action.equals("rest")) { if (npc.rest == null) return "rest_missing"; npc.order = GarrisonOrder.REST; }
        else if (action.equals("rest_here")) npc.rest = here;
        else if (action.equals("point")) { if (npc.route.size() >= 16) return "route"; if (npc.route.isEmpty() || !npc.route.get(npc.route.size() - 1).equals(here)) npc.route.add(here); npc.order = GarrisonOrder.HOLD; npc.post = npc.func_180425_c(); }
        else if (action.equals("patrol")) { if (npc.route.size() < 2) return "route"; npc.routeIndex = 0; npc.order = GarrisonOrder.PATROL; }
        else if (action.equals("clear_route")) { npc.route.clear(); npc.order = GarrisonOrder.HOLD; npc.post = npc.func_180425_c(); }
        else if (action.equals("stock"))
        {
            BlockPos pos = lookingAt(p);
            // A null hit skips the range test and is left to bindStock, which answers look_stock.
            if (pos != null && npc.func_174831_c(pos) > 256D * 256D) return "coordinates";
            String error = bindStock(p, pos); if (!error.isEmpty()) return error;
            BaseSupplyRoute.detach(npc); npc.stock = pos;
        }
        else if (action.equals("vehicle"))
        {
            Vec3d start = p.func_174824_e(1.0F), end = start.func_178787_e(p.func_70040_Z().func_186678_a(24.0D));
            RayTraceResult block = p.field_70170_p.func_147447_a(start, end, false, true, false);
            // Starting best at the distance to the first block hit means only vehicles in front of
            // that block can be chosen; with no block hit, the limit is the full 24.
            double best = block == null ? 24D : start.func_72438_d(block.field_72307_f); EntityWarTechBase chosen = null;
            for (EntityWarTechBase v : p.field_70170_p.func_72872_a(EntityWarTechBase.class, p.func_174813_aQ().func_186662_g(24.0D)))
            {
                if (!v.func_70089_S() || !GarrisonSpecialists.compatible(npc.role(), v) || !c.scope.equals(PlanningAccessPolicy.scope(v))) continue;
                // Each hitbox is widened by 0.3 before the ray test, and a miss counts as
                // infinitely far so it never wins.
                RayTraceResult hit = v.func_174813_aQ().func_186662_g(0.3D).func_72327_a(start, end); double distance = hit == null ? Double.MAX_VALUE : start.func_72438_d(hit.field_72307_f);
                if (distance < best) { best = distance; chosen = v; }
            }
            if (chosen == null)
            {
                BlockPos at = lookingAt(p); TileEntity tile = at == null ? null : p.field_70170_p.func_175625_s(at);
                // When no tile sits at the looked-at block but that block is a launcher, the
                // launcher finds its machine tile, whose position becomes the service block.
                if (tile == null && at != null && p.field_70170_p.func_180495_p(at).func_177230_c() instanceof LegacyLauncherBlock)
                {
                    tile = ((LegacyLauncherBlock) p.field_70170_p.func_180495_p(at).func_177230_c()).findMachineAt(p.field_70170_p, at);
                    if (tile != null) at = tile.func_174877_v();
                }
                if (!GarrisonSpecialists.compatibleTile(npc.role(), tile) || !c.scope.equals(PlanningAccessPolicy.scope(tile))) return "look_vehicle";
                // A block target clears any vehicle target, and this path marks the NPC changed
                // and returns on its own.
                npc.serviceTarget = null; npc.serviceBlock = at; npc.changed(); return "";
            }
            npc.serviceBlock = null;
            if (npc.func_70068_e(chosen) > 256D * 256D) return "coordinates";
            npc.serviceTarget = chosen.func_110124_au();
        }
        else if (action.equals("assign"))
        {
            if (!(c.terminal instanceof GarrisonStationTile) || !GarrisonContent.isBase(c.terminal)) return "recruit_place";
            GarrisonStationTile base = (GarrisonStationTile) c.terminal;
            if (npc.func_174831_c(base.func_174877_v()) > 240D * 240D) return "coordinates";
            BaseSupplyRoute.detach(npc);
            // Missing post or rest points fall back to a spot two blocks from the station. A
            // storekeeper then posts at the destination point when one is set.
            npc.home = base.func_174877_v(); npc.post = base.postPoint == null ? base.func_174877_v().func_177964_d(2) : base.postPoint;
            npc.rest = base.restPoint == null ? base.func_174877_v().func_177964_d(2) : base.restPoint; npc.stock = base.stockPoint;
            if (npc.role() == GarrisonRole.STOREKEEPER && base.destinationPoint != null) { npc.post = base.destinationPoint; npc.serviceTarget = null; }
            // Orientations 0 to 3 give a sector yaw of 180, 270, 360 or 450 degrees.
            npc.sectorYaw = 180 + base.orientation * 90;
            // Drivers keep their own route; everyone else takes the base patrol.
            if (npc.role() != GarrisonRole.DRIVER) { npc.route.clear(); npc.route.addAll(base.patrol); }
            // Drivers hold, combat roles guard, and all other roles service.
            npc.order = npc.role() == GarrisonRole.DRIVER ? GarrisonOrder.HOLD : npc.role().combat() ? GarrisonOrder.GUARD : GarrisonOrder.SERVICE;
        }
        else return "unsupported";
        npc.changed(); return "";
    }
}
