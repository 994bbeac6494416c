package com.calletec.wartecmod;

import com.calletec.wartecmod.port.infantry.InfantryEventMessage;
import com.calletec.wartecmod.port.network.FactionCommandSnapshot;
import com.calletec.wartecmod.port.network.WarTechOptionsState;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * The server side of {@link WarTechReforged#proxy}: start-up of the handlers both sides share, and
 * no-ops for everything that only a client shows.
 */
public class CommonProxy {
    public void preInit() {
    }

    public void init() {
    }

    public void openGuideBook(EntityPlayer player, ItemStack book) {
    }

    public void openIffSelector() {
    }

    public void acceptGarrisonPlacement(NBTTagCompound data) {
    }

    public void acceptGarrisonSnapshot(NBTTagCompound data) {
    }

    public void infantryEvent(InfantryEventMessage message) {
    }

    public void acceptModOptions(WarTechOptionsState state) {
    }

    public void acceptPlanningSnapshot(NBTTagCompound data) {
    }

    public void acceptFactionCommand(FactionCommandSnapshot snapshot) {
    }
}
