package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.CommonProxy;
import com.calletec.wartecmod.port.network.FactionCommandSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreenBook;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

/**
 * The client side of the proxy: each message to the part that shows it. Still inherited as no-ops until
 * their classes build: preInit registering new VehicleHud(), VehicleDriveEffects() and
 * VehicleCockpitCamera(); init calling InfantryClient, FieldOrders and WarTechMenuClient.register();
 * acceptGarrisonPlacement to GarrisonProjection.accept; acceptGarrisonSnapshot to FieldOrders.accept
 * (Field set) or the open GuiGarrison; infantryEvent to InfantryClient.event; acceptModOptions to
 * WarTechMenuClient.accept; acceptPlanningSnapshot to the open GuiPlanningTerminal. No IFF selector
 * screen exists, so openIffSelector stays a no-op.
 */
public final class ClientProxy extends CommonProxy {
    @Override
    public void openGuideBook(EntityPlayer player, ItemStack book) {
        Minecraft.func_71410_x().func_147108_a(new GuiScreenBook(player, book, false));
    }

    @Override
    public void acceptFactionCommand(FactionCommandSnapshot snapshot) {
        FactionCommandClient.accept(snapshot);
    }
}
