/*
 * On the end phase of every fifth server world tick, advances each unit's formation orders and,
 * when it has one, its transport task.
 */
package com.calletec.wartecmod.port.garrison;

import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/** Every fifth server tick, advances formation orders and transport tasks of each unit. */
@Mod.EventBusSubscriber(modid = "wartecmod")
public final class UnitMissions {
    @SubscribeEvent
    public static void tick(TickEvent.WorldTickEvent event) {
        // Skips the start phase, client worlds, and any tick where total world time is not a
        // multiple of 5.
        if (event.phase != TickEvent.Phase.END || event.world.field_72995_K
                || event.world.func_82737_E() % 5 != 0) return;
        WorldServer world = (WorldServer) event.world;
        for (MilitaryOrganization.Unit unit
                : MilitaryOrganization.get(world).units.values()) {
            FormationOrders.tick(world, unit);
            // Formation orders tick before transport for each unit; units without a transport skip
            // that step.
            if (unit.transport != null)
                unit.transport.tick(world, unit);
        }
    }
}
