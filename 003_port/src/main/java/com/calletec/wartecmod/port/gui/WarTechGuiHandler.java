package com.calletec.wartecmod.port.gui;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.IGuiHandler;

/**
 * The screens opened through {@code EntityPlayer.openGui}: each id gives the server its container
 * and the client its screen. x, y, z are a block position, or x an entity id for the vehicle
 * screens (72, 85, 89); the garrison id 90 reads them itself. No id has its classes built yet:
 * 72 ContainerPlanningTerminal/GuiPlanningTerminal(player, null, command truck), 80
 * ContainerUavMissionStation, 85 ContainerModernVehicle/GuiModernVehicle, 87
 * ContainerPlanningTerminal/GuiPlanningTerminal(player, tile, null), 88 ContainerMissileSilo,
 * 89 ContainerTubeArtillery/GuiTubeArtillery, 90 GarrisonContainer/GuiGarrison(player, x, y, z).
 */
public final class WarTechGuiHandler implements IGuiHandler {
    @Override
    public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        return null;
    }

    @Override
    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        return null;
    }
}
