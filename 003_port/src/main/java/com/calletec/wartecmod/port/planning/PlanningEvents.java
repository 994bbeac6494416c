/*
 * Drives the planning system from server world ticks and reports removed entities to it. Whenever
 * func_82737_E() is a multiple of 20, it recounts entities stamped with a PlanningStep id against
 * their steps. In a second pass at the same times, it collects the scope of each loaded planning
 * terminal as the hub set for MissileTrackingService, then runs defense reconciliation and
 * sampling, the asset registry refresh, the command centers and UAV recon publishing, in that
 * order. OperationScheduler runs on every end-phase tick. removed() takes an entity's asset out of
 * PlanningWorldData and leaves a notice for the asset's command center.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.gameplay.TileEntityPlanningTerminal;
import com.calletec.wartecmod.port.network.MissileTrackingService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public final class PlanningEvents
{
    @SubscribeEvent
    public void tick(TickEvent.WorldTickEvent event)
    {
        // The start phase is skipped so the work runs once per tick, and worlds that are not
        // WorldServer instances are skipped entirely.
        if (event.phase != TickEvent.Phase.END || !(event.world instanceof WorldServer))
            return;

        WorldServer world = (WorldServer) event.world;

        if (world.func_82737_E() % 20L == 0L)
        {
            // Iterates a copy, so the loop is unaffected if the world's entity list changes while
            // the hooks run.
            for (Entity entity : new ArrayList<Entity>(world.field_72996_f))
            {
                // emitted() counts a flight at most once per UUID, so rescanning the same stamped
                // entity every 20 ticks does not inflate its step.
                if (entity.getEntityData().func_186855_b("PlanningStep"))
                    PlanningHooks.emitted(entity);
            }
        }

        if (world.func_82737_E() % 20L == 0L)
        {
            // Collecting into a set merges terminals that share a scope into one hub entry.
            Set<String> hubs = new HashSet<String>();
            for (TileEntity tile : world.field_147482_g)
            {
                if (tile instanceof TileEntityPlanningTerminal)
                    hubs.add(PlanningAccessPolicy.scope(tile));
            }
            MissileTrackingService.updatePlanningHubs(world, hubs);
            PlanningHooks.reconcileDefense(world);
            PlanningHooks.sampleDefense(world);
            PlanningAssetRegistry.refresh(world);
            CommandCenterService.tick(world);
            for (Entity entity : new ArrayList<Entity>(world.field_72996_f))
            {
                if (entity instanceof EntityCustomUav)
                    PlanningReconSensor.publish((EntityCustomUav) entity);
            }
        }
        OperationScheduler.tick(world);
    }

    /**
     * Drops the entity's planning asset and tells its command center whether
     * it was destroyed or just removed.
     */
    public static void removed(Entity entity)
    {
        // Entities with no world, or in a world with field_72995_K set, are ignored, which is the
        // same guard the hooks use before touching saved data.
        if (entity.field_70170_p == null || entity.field_70170_p.field_72995_K)
            return;

        PlanningWorldData data = PlanningWorldData.get(entity.field_70170_p);
        // remove returns null when the entity had no registered asset, so an unregistered entity
        // leaves the data untouched.
        PlanningAsset old = data.assets.remove(PlanningAssetRegistry.key(entity));
        if (old != null)
        {
            CommandCenterState state = data.commandCenters.get(old.scope);
            if (state != null)
            {
                // Zero or negative health (the machine's own now, else the last described) counts
                // as destroyed; anything else counts as a plain removal.
                float health = entity instanceof EntityWarTechBase ? ((EntityWarTechBase) entity).getHealthValue() : old.health;
                // For example, a machine whose own health is now 0.0 gets "destroyed" under the
                // alert key "asset:" plus its asset key, while a health of 12.5 gets "removed".
                state.notify("asset:" + old.key, health <= 0.0F ? "destroyed" : "removed", old.key, entity.field_70170_p.func_82737_E());
                state.alerts.get("asset:" + old.key).func_74778_a("Name", old.name);
                state.removeFleet(old.key);
            }
            // The data is marked changed only when an asset was actually removed.
            data.func_76185_a();
        }
    }
}
