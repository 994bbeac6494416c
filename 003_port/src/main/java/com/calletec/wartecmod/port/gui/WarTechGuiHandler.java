/*
 * Maps each screen id to a server-side container and a client-side screen for Forge's GUI system.
 * Both methods look up the tile entity at (x, y, z) and the entity whose id is x. Each case reads
 * only the one that fits its id, casts it after an instanceof check, and returns null when the
 * check fails, so no screen opens. A case added or changed on one side needs the matching case,
 * with the same id and source object, on the other side.
 */
package com.calletec.wartecmod.port.gui;

import com.calletec.wartecmod.port.client.GuiCruiseLauncher;
import com.calletec.wartecmod.port.client.GuiCruiseProgrammer;
import com.calletec.wartecmod.port.client.GuiGarrison;
import com.calletec.wartecmod.port.client.GuiGroundVehicle;
import com.calletec.wartecmod.port.client.GuiLegacyCommandNetwork;
import com.calletec.wartecmod.port.client.GuiMissileSilo;
import com.calletec.wartecmod.port.client.GuiModernVehicle;
import com.calletec.wartecmod.port.client.GuiNetworkAirDefense;
import com.calletec.wartecmod.port.client.GuiPlanningTerminal;
import com.calletec.wartecmod.port.client.GuiTelTarget;
import com.calletec.wartecmod.port.client.GuiTubeArtillery;
import com.calletec.wartecmod.port.client.GuiUavFabricator;
import com.calletec.wartecmod.port.client.GuiUavMissionStation;
import com.calletec.wartecmod.port.cruise.CruiseBuild;
import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gameplay.TileEntityUavFabricator;
import com.calletec.wartecmod.port.gameplay.TileEntityUavMissionStation;
import com.calletec.wartecmod.port.gameplay.TileEntityPlanningTerminal;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.garrison.GarrisonContainer;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.IGuiHandler;

/**
 * The screens opened through {@code EntityPlayer.openGui}: each id gives the server its container
 * and the client its screen. x, y, z are a block position, or x an entity id for the vehicle
 * screens (72, 84, 85, 86, 89, 91), or x the inventory slot of the held missile (82 cruise programmer); the
 * garrison id 90 reads them itself. 72 is the planning terminal of a command truck, 87 that of a
 * terminal block. 83 is a legacy SAM site's panel, 84 a ground vehicle's, 91 a
 * command truck's network map, 86 the strategic TEL's target panel, 88 the silo, 79 the UAV fabricator,
 * 80 the UAV mission station, 81 a cruise launch point, 90 the garrison station, tablet or NPC.
 */
public final class WarTechGuiHandler implements IGuiHandler {
    /**
     * Runs on the server when a player opens a screen. The container returned here is paired with
     * whatever getClientGuiElement returns for the same id and arguments.
     */
    @Override
    public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        // Both lookups run for every id, because what x, y and z mean depends on the id. For
        // entity ids the block position is read but never used.
        TileEntity tile = world.func_175625_s(new BlockPos(x, y, z));
        // For block ids, x is a block coordinate, so this may find an unrelated entity or null.
        // Block cases never read it.
        Entity entity = world.func_73045_a(x);
        switch (id) {
            // If the block at the position is no longer the expected tile, for example after it
            // was broken, this returns null and no container opens.
            case 79: return tile instanceof TileEntityUavFabricator ? new ContainerUavFabricator(player.field_71071_by, (TileEntityUavFabricator) tile) : null;
            case 80: return tile instanceof TileEntityUavMissionStation ? new ContainerUavMissionStation(player.field_71071_by, (TileEntityUavMissionStation) tile) : null;
            case 81: return tile instanceof TileEntityCruiseLauncher ? new ContainerCruiseLauncher(player.field_71071_by, (TileEntityCruiseLauncher) tile) : null;
            // ContainerPlanningTerminal takes either a tile or an entity and gets null for the
            // other. Id 72 passes the command truck entity, and 87 passes the terminal tile.
            case 72: return entity instanceof EntityWarTechBase ? new ContainerPlanningTerminal(player, null, (EntityWarTechBase) entity) : null;
            // Here x is a player inventory slot index, not a coordinate. With x = 3, slot 3 must
            // hold a stack that CruiseBuild.isStore accepts before the programmer container is
            // built for that slot.
            case 82: return CruiseBuild.isStore(player.field_71071_by.func_70301_a(x)) ? new ContainerCruiseProgrammer(player.field_71071_by, x) : null;
            // The id is passed into the container as well.
            case 83: return tile instanceof TileEntityWarTechMachine ? new ContainerLegacyTile(player.field_71071_by, (TileEntityWarTechMachine) tile, id) : null;
            // Ids 84 and 86 share the VEHICLE layout of ContainerLegacyEntity. Id 91 builds the
            // same container class on the same ground vehicle type, but with the COMMAND layout.
            case 84: return entity instanceof EntityWarTechGroundVehicle ? new ContainerLegacyEntity(player.field_71071_by, (EntityWarTechGroundVehicle) entity, ContainerLegacyEntity.Layout.VEHICLE) : null;
            case 85: return entity instanceof EntityModernVehicle ? new ContainerModernVehicle(player.field_71071_by, (EntityModernVehicle) entity) : null;
            case 86: return entity instanceof EntityStrategicTel ? new ContainerLegacyEntity(player.field_71071_by, (EntityStrategicTel) entity, ContainerLegacyEntity.Layout.VEHICLE) : null;
            case 87: return tile instanceof TileEntityPlanningTerminal ? new ContainerPlanningTerminal(player, (TileEntityPlanningTerminal) tile, null) : null;
            case 88: return tile instanceof TileEntityMissileSilo ? new ContainerMissileSilo(player.field_71071_by, (TileEntityMissileSilo) tile) : null;
            case 89: return entity instanceof EntityTubeArtillery ? new ContainerTubeArtillery(player.field_71071_by, (EntityTubeArtillery) entity) : null;
            // The garrison case does no type check and always builds a container.
            // GarrisonContainer reads x, y and z itself.
            case GarrisonContainer.GUI: return new GarrisonContainer(player, x, y, z);
            case 91: return entity instanceof EntityWarTechGroundVehicle ? new ContainerLegacyEntity(player.field_71071_by, (EntityWarTechGroundVehicle) entity, ContainerLegacyEntity.Layout.COMMAND) : null;
            // Unknown ids return null, so nothing opens.
            default: return null;
        }
    }

    /**
     * Client-side counterpart. For each id it builds the screen that displays the container
     * created for that id on the server, from the same tile, entity or slot.
     */
    @Override
    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        // These lookups use the client's copy of the world, so the tile or entity must already be
        // known on the client.
        TileEntity tile = world.func_175625_s(new BlockPos(x, y, z));
        Entity entity = world.func_73045_a(x);
        switch (id) {
            case 79: return tile instanceof TileEntityUavFabricator ? new GuiUavFabricator(player.field_71071_by, (TileEntityUavFabricator) tile) : null;
            case 80: return tile instanceof TileEntityUavMissionStation ? new GuiUavMissionStation(player.field_71071_by, (TileEntityUavMissionStation) tile) : null;
            case 81: return tile instanceof TileEntityCruiseLauncher ? new GuiCruiseLauncher(player.field_71071_by, (TileEntityCruiseLauncher) tile) : null;
            case 72: return entity instanceof EntityWarTechBase ? new GuiPlanningTerminal(player, null, (EntityWarTechBase) entity) : null;
            // The screen is built for slot x without checking what the slot holds. The server-side
            // check decides whether a container exists.
            case 82: return new GuiCruiseProgrammer(player.field_71071_by, x);
            // Id 83 opens the air-defence network screen on a TileEntityWarTechMachine, and the id
            // is passed through as on the server.
            case 83: return tile instanceof TileEntityWarTechMachine ? new GuiNetworkAirDefense(player.field_71071_by, (TileEntityWarTechMachine) tile, id) : null;
            case 84: return entity instanceof EntityWarTechGroundVehicle ? new GuiGroundVehicle(player.field_71071_by, (EntityWarTechGroundVehicle) entity) : null;
            case 85: return entity instanceof EntityModernVehicle ? new GuiModernVehicle(player.field_71071_by, (EntityModernVehicle) entity) : null;
            case 86: return entity instanceof EntityStrategicTel ? new GuiTelTarget(player.field_71071_by, (EntityStrategicTel) entity) : null;
            case 87: return tile instanceof TileEntityPlanningTerminal ? new GuiPlanningTerminal(player, (TileEntityPlanningTerminal) tile, null) : null;
            case 88: return tile instanceof TileEntityMissileSilo ? new GuiMissileSilo(player.field_71071_by, (TileEntityMissileSilo) tile) : null;
            case 89: return entity instanceof EntityTubeArtillery ? new GuiTubeArtillery(player.field_71071_by, (EntityTubeArtillery) entity) : null;
            // Like its server counterpart, the garrison screen receives the raw x, y, z and has no
            // type check.
            case GarrisonContainer.GUI: return new GuiGarrison(player, x, y, z);
            // Id 91 opens the command network map on the same vehicle type that id 84 opens as a
            // plain vehicle panel.
            case 91: return entity instanceof EntityWarTechGroundVehicle ? new GuiLegacyCommandNetwork(player.field_71071_by, (EntityWarTechGroundVehicle) entity) : null;
            default: return null;
        }
    }
}
