package com.calletec.wartecmod.port.gui;

import com.calletec.wartecmod.port.client.GuiCruiseProgrammer;
import com.calletec.wartecmod.port.cruise.CruiseBuild;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.IGuiHandler;

/**
 * The screens opened through {@code EntityPlayer.openGui}: each id gives the server its container
 * and the client its screen. x, y, z are a block position, or x an entity id for the vehicle
 * screens (72, 85, 89), or x the inventory slot of the held missile (82 cruise programmer); the
 * garrison id 90 reads them itself. Still without their classes built:
 * 72 ContainerPlanningTerminal/GuiPlanningTerminal(player, null, command truck), 79
 * ContainerUavFabricator/GuiUavFabricator, 80 ContainerUavMissionStation/GuiUavMissionStation, 81
 * ContainerCruiseLauncher/GuiCruiseLauncher, 85 ContainerModernVehicle/GuiModernVehicle, 87
 * ContainerPlanningTerminal/GuiPlanningTerminal(player, tile, null), 88 ContainerMissileSilo,
 * 89 ContainerTubeArtillery/GuiTubeArtillery, 90 GarrisonContainer/GuiGarrison(player, x, y, z).
 */
public final class WarTechGuiHandler implements IGuiHandler {
    @Override
    public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        switch (id) {
            case 82: return CruiseBuild.isStore(player.field_71071_by.func_70301_a(x)) ? new ContainerCruiseProgrammer(player.field_71071_by, x) : null;
            default: return null;
        }
    }

    @Override
    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        switch (id) {
            case 82: return new GuiCruiseProgrammer(player.field_71071_by, x);
            default: return null;
        }
    }
}
