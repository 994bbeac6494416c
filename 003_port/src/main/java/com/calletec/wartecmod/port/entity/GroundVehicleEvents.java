/*
 * Stops a player from dismounting a ground vehicle right away unless the vehicle's
 * allowsImmediateExit check or the rider check lets the dismount through. The server side then
 * asks the vehicle to handle the driver's exit, and both sides cancel the dismount.
 */
package com.calletec.wartecmod.port.entity;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public final class GroundVehicleEvents {
    @SubscribeEvent
    public void onDismount(EntityMountEvent event) {
        Entity vehicle = event.getEntityBeingMounted();
        if (!event.isDismounting() || !(vehicle instanceof EntityWarTechGroundVehicle)
                || !(event.getEntityMounting() instanceof EntityPlayer)) return;
        EntityWarTechGroundVehicle groundVehicle = (EntityWarTechGroundVehicle) vehicle;
        EntityPlayer rider = (EntityPlayer) event.getEntityMounting();
        if (!rider.func_70089_S() || groundVehicle.allowsImmediateExit()) return;

        // Both branches cancel the event, but requestDriverExit runs only when this world flag is
        // false, so the exit request is made on one side only.
        if (event.getWorldObj().field_72995_K) {
            event.setCanceled(true);
        } else {
            groundVehicle.requestDriverExit();
            event.setCanceled(true);
        }
    }
}
