/*
 * Drives a powered command truck through a server world tick by tick. Forward input for 60 ticks
 * must carry it more than ten blocks and above 0.3 speed, and 60 ticks of braking must then bring
 * the speed to exactly zero. A small subclass exposes the entity's two NBT methods, so the last
 * step can check that power and profile survive a save and a load into a fresh truck.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

import org.junit.jupiter.api.Test;

class GroundVehicleTest {
    /**
     * save hands a new compound to func_70014_b and returns it, and load passes a compound to
     * func_70037_a; the test pairs them for the round-trip at its end.
     */
    static final class Truck extends EntityWarTechGroundVehicle {
        Truck(WorldServer world) { super(world, WarTechEntityProfile.COMMAND_TRUCK); }
        NBTTagCompound save() { NBTTagCompound tag = new NBTTagCompound(); func_70014_b(tag); return tag; }
        void load(NBTTagCompound tag) { func_70037_a(tag); }
    }

    @Test
    void driverInputMovesThePoweredTruckAndBrakingStopsIt() {
        MinecraftServer server = new MinecraftServer("owner");
        WorldServer world = server.func_71218_a(0);
        // The stone floor spans x -20 to 20 and z -60 to 20 at height 0, so the truck, set down at
        // height 1, has ground under it for the whole run toward -z.
        for (int x = -20; x <= 20; x++)
            for (int z = -60; z <= 20; z++) world.func_175656_a(new BlockPos(x, 0, z), Blocks.field_150348_b.func_176223_P());
        Truck truck = new Truck(world);
        truck.func_70107_b(0.5D, 1.0D, 0.5D);
        truck.setLegacyPower(1000);
        world.func_72838_d(truck);
        EntityPlayerMP driver = new EntityPlayerMP(server, world, new GameProfile(UUID.randomUUID(), "driver"));
        world.func_72838_d(driver);
        assertTrue(driver.func_184205_a(truck, true));
        for (int tick = 1; tick <= 60; tick++) {
            truck.acceptDriverInput(driver, 1.0F, 0.0F, 0, tick);
            world.func_72835_b();
        }
        // The command truck's model faces -z at yaw 0.
        assertTrue(truck.field_70161_v < -10.0D);
        assertTrue(truck.getDriveSpeed() > 0.3D);
        // Throttle and steering are zero and only the brake flag is set; the tick argument keeps
        // counting from 61 rather than starting over.
        for (int tick = 61; tick <= 120; tick++) {
            truck.acceptDriverInput(driver, 0.0F, 0.0F, EntityWarTechGroundVehicle.FLAG_BRAKE, tick);
            world.func_72835_b();
        }
        assertEquals(0.0D, truck.getDriveSpeed());

        Truck copy = new Truck(world);
        copy.load(truck.save());
        assertEquals(truck.getLegacyPower(), copy.getLegacyPower());
        assertEquals(truck.getProfile(), copy.getProfile());
    }
}
