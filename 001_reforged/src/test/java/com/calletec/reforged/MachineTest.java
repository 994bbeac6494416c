package com.calletec.reforged;

import static com.calletec.reforged.Play.LEVEL;
import static com.calletec.reforged.Play.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.reforged.block.WarMachineBlock;
import com.calletec.reforged.block.entity.WarMachineBlockEntity;
import com.calletec.reforged.client.screen.WarMachineScreen;
import com.calletec.reforged.entity.WarMissileEntity;
import com.calletec.reforged.entity.WarVehicleEntity;
import com.calletec.reforged.runtime.WarTechTrackingService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MachineTest {
    private static WarMachineBlockEntity machine(BlockPos pos) {
        return (WarMachineBlockEntity) LEVEL.m_7702_(pos);
    }

    /** A3: a placed machine faces its placer and takes the placer's team; a redstone signal charges it; its state saves and loads. */
    @Test
    void placedMachineFacesPlacerChargesFromRedstoneAndSaves() {
        BlockPos launcher = Play.area(1);
        Play.team("ALPHA");
        PLAYER.m_146922_(90.0F);
        Play.place("vls_launch_tube", launcher);
        assertEquals(Direction.EAST, LEVEL.getBlockState(launcher).m_61143_(WarMachineBlock.FACING));
        assertEquals("ALPHA", machine(launcher).getOwnerTeam());

        // A relay switched on beside it gives the signal: +50,000 at once, then +10,000 a tick.
        BlockPos relay = launcher.m_7918_(1, 0, 0);
        Play.place("air_raid_siren_relay", relay);
        Play.hold(null);
        PLAYER.setShiftKeyDown(true);
        Play.useOn(relay, Direction.UP);
        assertEquals(50_000, machine(launcher).getEnergy());
        Play.tick(1);
        assertEquals(60_000, machine(launcher).getEnergy());

        WarMachineBlockEntity loaded = new WarMachineBlockEntity(launcher, LEVEL.getBlockState(launcher));
        loaded.m_142466_(machine(launcher).m_187482_());
        assertEquals(60_000, loaded.getEnergy());
        assertEquals("ALPHA", loaded.getOwnerTeam());
    }

    /** A4 and the first flight: load, take the designator's target, arm by sneaking, fire; the missile reaches its target block and blows it up. */
    @Test
    void launcherFiresAtTheStoredTargetAndTheMissileDetonatesThere() {
        BlockPos launcher = Play.area(2);
        Play.place("vls_launch_tube", launcher);
        machine(launcher).setRedstonePowered(true);
        ItemStack missile = Play.hold("cruise_missile_he");
        Play.useOn(launcher, Direction.UP);
        assertTrue(missile.m_41619_());
        assertEquals("Loaded Cruise Missile (HE)", Play.lastMessage());

        BlockPos ground = launcher.m_7918_(60, -1, 0);
        Play.hold("target_finder");
        Play.useOn(ground, Direction.UP);
        Play.useOn(launcher, Direction.UP);
        assertEquals(launcher.m_7918_(60, 0, 0), machine(launcher).getTarget());

        Play.hold(null);
        PLAYER.setShiftKeyDown(true);
        Play.useOn(launcher, Direction.UP);
        assertTrue(machine(launcher).isActive());
        PLAYER.setShiftKeyDown(false);
        Play.useOn(launcher, Direction.UP);
        assertTrue(machine(launcher).m_8020_(0).m_41619_());
        WarMissileEntity flying = LEVEL.m_45976_(WarMissileEntity.class, new AABB(launcher).m_82400_(4)).get(0);
        assertEquals(Vec3.m_82512_(launcher).m_82520_(0, 2.0, 0), flying.m_20182_());

        for (int tick = 0; tick < 400 && flying.m_6084_(); tick++) Play.tick(1);
        assertFalse(flying.m_6084_());
        assertTrue(LEVEL.getBlockState(ground).isAir());
    }

    /** A3 sync: the missile taken back out through the menu leaves slot 0 empty on a client copy that showed it, once the update packet arrives. */
    @Test
    void missileTakenOutThroughTheMenuLeavesTheClientCopyEmpty() {
        BlockPos launcher = Play.area(5);
        Play.place("vls_launch_tube", launcher);
        Play.hold(null);
        Play.useOn(launcher, Direction.UP);
        Play.hold("cruise_missile_he");
        Play.useOn(launcher, Direction.UP);
        WarMachineBlockEntity shown = new WarMachineBlockEntity(launcher, LEVEL.getBlockState(launcher));
        shown.onDataPacket(null, (ClientboundBlockEntityDataPacket) machine(launcher).m_58483_());
        assertFalse(shown.m_8020_(0).m_41619_());

        PLAYER.containerMenu.m_7648_(PLAYER, 0);
        shown.onDataPacket(null, (ClientboundBlockEntityDataPacket) machine(launcher).m_58483_());
        assertTrue(shown.m_8020_(0).m_41619_());
    }

    /** A4 refusals: the menu's LAUNCH with nothing loaded, then a launch with no target and one with too little energy; a second missile does not fit. */
    @Test
    void launcherRefusesWithoutMissileTargetOrEnergy() {
        BlockPos launcher = Play.area(3);
        Play.place("vls_launch_tube", launcher);
        Play.hold(null);
        Play.useOn(launcher, Direction.UP);
        assertTrue(Play.HOST.client.getScreen() instanceof WarMachineScreen);
        Play.press("LAUNCH");
        assertEquals("Launcher is empty.", Play.lastMessage());
        Play.press("ARM / STANDBY");
        assertTrue(machine(launcher).isActive());

        Play.hold("cruise_missile_he");
        Play.useOn(launcher, Direction.UP);
        Play.hold(null);
        Play.useOn(launcher, Direction.UP);
        assertEquals("No target selected.", Play.lastMessage());
        machine(launcher).setTarget(launcher.m_7918_(50, 0, 0));
        Play.useOn(launcher, Direction.UP);
        assertEquals("Insufficient energy. Supply a redstone signal to charge the launcher.", Play.lastMessage());
        Play.hold("cruise_missile_he");
        Play.useOn(launcher, Direction.UP);
        assertEquals("Launcher is already loaded.", Play.lastMessage());
        assertTrue(LEVEL.m_45976_(WarMissileEntity.class, new AABB(launcher).m_82400_(8)).isEmpty());
    }

    /** A5: an active radar counts hostile aircraft into the faction picture, and an active relay gives a redstone signal while they are near. */
    @Test
    void radarAndRelaySweepForHostiles() {
        BlockPos radar = Play.area(4);
        BlockPos relay = radar.m_7918_(0, 0, 4);
        Play.team("BRAVO");
        for (int i = 0; i < 3; i++) Play.deploy("mq9_reaper", radar.m_7918_(40 + 10 * i, 0, 0));
        Play.team("ALPHA");
        Play.place("strategic_early_warning_radar", radar);
        Play.place("air_raid_siren_relay", relay);
        Play.hold(null);
        PLAYER.setShiftKeyDown(true);
        for (BlockPos pos : new BlockPos[] {radar, relay}) {
            machine(pos).setRedstonePowered(true);
            Play.useOn(pos, Direction.UP);
        }
        Play.tick(20);
        assertTrue(machine(radar).getLastContacts() > 0);
        assertNotNull(WarTechTrackingService.nearestFactionThreat(LEVEL, "ALPHA", Vec3.m_82512_(radar), 1200));
        assertTrue(LEVEL.getBlockState(relay).m_61143_(WarMachineBlock.ACTIVE));
        assertTrue(LEVEL.m_276867_(relay.m_7918_(1, 0, 0)));

        // The hostiles leave: the relay stays armed and drops only its signal, which a hostile drone's return brings back.
        LEVEL.m_45976_(WarVehicleEntity.class, new AABB(radar).m_82400_(80)).forEach(WarVehicleEntity::m_146870_);
        Play.tick(20);
        assertTrue(machine(relay).isActive());
        assertFalse(LEVEL.m_276867_(relay.m_7918_(1, 0, 0)));
        Play.team("BRAVO");
        Play.deploy("mq9_reaper", radar.m_7918_(40, 0, 0));
        Play.tick(20);
        assertTrue(LEVEL.m_276867_(relay.m_7918_(1, 0, 0)));
    }
}
