package com.calletec.reforged;

import static com.calletec.reforged.Play.LEVEL;
import static com.calletec.reforged.Play.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.reforged.client.screen.WarVehicleScreen;
import com.calletec.reforged.entity.WarVehicleEntity;
import com.calletec.reforged.item.VehicleBatteryItem;
import com.calletec.reforged.menu.WarVehicleMenu;
import com.calletec.reforged.runtime.WarTechWorldData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

class VehicleTest {
    /** A12: a vehicle item deploys its vehicle on the clicked face, yaw snapped to 90 degrees, on the player's side; where it would not fit it stays in hand. */
    @Test
    void vehicleItemDeploysUnlessTheSpotIsBlocked() {
        BlockPos spot = Play.area(21);
        Play.team("ALPHA");
        PLAYER.m_146922_(130.0F);
        WarVehicleEntity truck = Play.deploy("hemtt_platform", spot);
        assertEquals(new Vec3(spot.m_123341_() + 0.5, 0.05, 0.5), truck.m_20182_());
        assertEquals(90.0F, truck.m_146908_());
        assertEquals("ALPHA", truck.getOwnerTeam());
        assertTrue(PLAYER.m_21205_().m_41619_());

        BlockPos covered = spot.m_7918_(20, 0, 0);
        LEVEL.m_46597_(covered.m_7918_(0, 1, 0), Blocks.f_50069_.m_49966_());
        assertEquals(InteractionResult.FAIL, Play.place("hemtt_platform", covered));
        assertEquals(1, PLAYER.m_21205_().m_41613_());
    }

    /** A13: a battery moved into the battery slot through the menu (it starts full) charges the vehicle 20,000 a tick. */
    @Test
    void batteryPutThroughTheMenuChargesTheVehicle() {
        BlockPos spot = Play.area(22);
        WarVehicleEntity drone = Play.deploy("mq9_reaper", spot.m_7918_(3, 0, 0));
        PLAYER.m_150109_().m_6836_(9, new ItemStack(Play.item("vehicle_battery")));
        Play.rightClick(drone, null);
        PLAYER.containerMenu.m_7648_(PLAYER, 17);
        ItemStack battery = drone.m_8020_(16);
        assertTrue(battery.m_150930_(Play.item("vehicle_battery")) && PLAYER.m_150109_().m_8020_(9).m_41619_());
        Play.tick(2);
        assertEquals(40_000, drone.getEnergy());
        assertEquals(VehicleBatteryItem.CAPACITY - 40_000,
                battery.getCapability(ForgeCapabilities.ENERGY).map(IEnergyStorage::getEnergyStored).orElse(0));
    }

    /** A14: a right-click loads only a compatible weapon, takes a designator's target, toggles when sneaking, and otherwise opens the vehicle menu. */
    @Test
    void rightClickLoadsTargetsTogglesOrOpensTheMenu() {
        BlockPos spot = Play.area(23);
        WarVehicleEntity drone = Play.deploy("mq9_reaper", spot.m_7918_(3, 0, 0));
        Play.rightClick(drone, "fab_5000");
        assertEquals("That weapon is not compatible with MQ-9 Reaper", Play.lastMessage());
        assertEquals(1, PLAYER.m_21205_().m_41613_());
        Play.rightClick(drone, "agm_114_hellfire");
        assertTrue(drone.m_8020_(0).m_150930_(Play.item("agm_114_hellfire")));
        assertTrue(PLAYER.m_21205_().m_41619_());
        Play.hold("target_finder");
        Play.useOn(spot.m_7918_(50, -1, 0), Direction.UP);
        drone.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
        assertEquals(spot.m_7918_(50, 0, 0), drone.getTarget());
        PLAYER.setShiftKeyDown(true);
        Play.rightClick(drone, null);
        assertTrue(drone.isActive());
        PLAYER.setShiftKeyDown(false);
        Play.rightClick(drone, null);
        assertTrue(Play.HOST.client.getScreen() instanceof WarVehicleScreen);
        assertSame(drone, ((WarVehicleMenu) PLAYER.containerMenu).vehicle());
    }

    /** A14/A16 refusals then start: LAUNCH MISSION asks for a target, a weapon and power in turn, then takes off; pressed again it returns to base. */
    @Test
    void missionButtonNeedsTargetWeaponAndPower() {
        BlockPos spot = Play.area(24);
        WarVehicleEntity drone = Play.deploy("mq9_reaper", spot.m_7918_(3, 0, 0));
        Play.rightClick(drone, null);
        Play.press("LAUNCH MISSION");
        assertEquals("Assign coordinates with the long-range designator first.", Play.lastMessage());
        drone.assignMissionTarget(spot.m_7918_(200, 0, 0));
        Play.press("LAUNCH MISSION");
        assertEquals("Load a compatible bomb or missile first.", Play.lastMessage());
        drone.m_6836_(0, new ItemStack(Play.item("agm_114_hellfire")));
        Play.press("LAUNCH MISSION");
        assertEquals("Insert a charged battery or provide power first.", Play.lastMessage());
        assertEquals(WarVehicleEntity.PHASE_IDLE, drone.getMissionPhase());
        drone.m_6836_(16, new ItemStack(Play.item("vehicle_battery")));
        Play.tick(1);
        Play.press("LAUNCH MISSION");
        assertEquals(WarVehicleEntity.PHASE_TAKEOFF, drone.getMissionPhase());
        Play.press("LAUNCH MISSION");
        assertEquals(WarVehicleEntity.PHASE_RETURN, drone.getMissionPhase());
    }

    /** A14 claim: the command post's CLAIM takes its 512-block sector for its side once; a side with no team and another team are refused; the claim is saved. */
    @Test
    void commandPostClaimsItsSectorForItsSideOnly() {
        BlockPos spot = Play.area(25);
        WarVehicleEntity unassigned = Play.deploy("ural_command_post", spot.m_7918_(3, 0, 0));
        Play.rightClick(unassigned, null);
        Play.press("CLAIM");
        assertEquals("Join a scoreboard team before claiming territory", Play.lastMessage());
        assertEquals(WarTechWorldData.INVALID_TEAM, WarTechWorldData.get(LEVEL).claim(unassigned.getOwnerTeam(), spot.m_123341_(), 0));

        Play.team("ALPHA");
        WarVehicleEntity alpha = Play.deploy("ural_command_post", spot.m_7918_(-4, 0, 3));
        Play.rightClick(alpha, null);
        Play.press("CLAIM");
        assertEquals("Faction sector claimed", Play.lastMessage());
        Play.press("CLAIM");
        assertEquals("This sector is already owned by your team", Play.lastMessage());
        Play.team("BRAVO");
        WarVehicleEntity bravo = Play.deploy("ural_command_post", spot.m_7918_(0, 0, 6));
        Play.rightClick(bravo, null);
        Play.press("CLAIM");
        assertEquals("This sector belongs to another team", Play.lastMessage());

        LEVEL.m_8895_().save();
        LEVEL.m_8895_().reload();
        assertTrue(WarTechWorldData.get(LEVEL).isOwnedBy("ALPHA", alpha.m_20185_(), alpha.m_20189_()));
    }

    /** A15: DRIVE seats the player; its forward input drives the truck up to its top speed on energy; deployed, the truck ignores the rider. */
    @Test
    void riderDrivesTheTruckUnlessDeployed() {
        BlockPos spot = Play.area(26);
        WarVehicleEntity truck = Play.charged("hemtt_platform", spot.m_7918_(3, 0, 0));
        truck.m_8016_(16);
        Play.rightClick(truck, null);
        Play.press("DRIVE");
        assertSame(truck, PLAYER.getVehicle());
        PLAYER.f_20902_ = 1.0F;
        Play.tick(60);
        assertTrue(truck.m_20189_() > 10.0);
        assertEquals(0.34, truck.m_20184_().m_165924_(), 1e-6);
        assertEquals(20_000 - 60 * 14, truck.getEnergy());

        PLAYER.f_20902_ = 0.0F;
        Play.tick(80);
        assertEquals(0.0, truck.m_20184_().m_165924_());
        truck.toggleActive();
        PLAYER.f_20902_ = 1.0F;
        double z = truck.m_20189_();
        Play.tick(10);
        assertEquals(z, truck.m_20189_());
        PLAYER.f_20902_ = 0.0F;
        PLAYER.stopRiding();
    }
}
