package com.calletec.reforged;

import static com.calletec.reforged.Play.HOST;
import static com.calletec.reforged.Play.LEVEL;
import static com.calletec.reforged.Play.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.entity.WarMissileEntity;
import com.calletec.reforged.entity.WarVehicleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class FlightTest {
    private static KeyMapping key(String name) {
        return HOST.keyMappings.getMappings().stream().filter(mapping -> mapping.getName().equals(name)).findFirst().orElseThrow();
    }

    private static Set<Item> dropsNear(BlockPos pos, double range) {
        return LEVEL.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(range)).stream()
                .map(drop -> drop.getItem().m_41720_()).collect(Collectors.toSet());
    }

    /**
     * A17: REMOTE hands the camera to the drone and tells the client over wartecmod:control; the client
     * goes third-person and sends W as RemoteControlC2S, which flies the drone; X ends the link both ways.
     */
    @Test
    void remotePilotingRoundTrip() {
        BlockPos spot = Play.area(31);
        WarVehicleEntity drone = Play.charged("mq9_reaper", spot.m_7918_(3, 0, 0));
        Play.rightClick(drone, null);
        Play.press("REMOTE");
        assertSame(drone, PLAYER.getCamera());
        assertTrue(Play.lastMessage().startsWith("WarTech remote link established"));

        HOST.client.f_91066_.f_92085_.setDown(true);
        Play.tick(20);
        assertSame(drone, HOST.client.m_91288_());
        assertEquals(CameraType.THIRD_PERSON_BACK, HOST.client.f_91066_.m_92176_());
        assertEquals(WarVehicleEntity.PHASE_OUTBOUND, drone.getMissionPhase());
        assertTrue(drone.m_20182_().m_82554_(spot.m_252807_()) > 5);

        HOST.client.f_91066_.f_92085_.setDown(false);
        key("key.wartecmod.exit_remote").setDown(true);
        Play.tick(1);
        key("key.wartecmod.exit_remote").setDown(false);
        assertSame(PLAYER, PLAYER.getCamera());
        assertSame(PLAYER, HOST.client.m_91288_());
        assertEquals(CameraType.FIRST_PERSON, HOST.client.f_91066_.m_92176_());
        assertEquals("WarTech remote link closed", Play.lastMessage());
        drone.m_146870_();
    }

    /** A17 link loss: with the drone gone, the client keeps the link 100 ticks, then drops it and takes the camera back. */
    @Test
    void remoteLinkDropsOnceTheDroneIsGone() {
        BlockPos spot = Play.area(36);
        WarVehicleEntity drone = Play.charged("mq9_reaper", spot.m_7918_(3, 0, 0));
        Play.rightClick(drone, null);
        Play.press("REMOTE");
        Play.tick(1);
        drone.m_146870_();
        Play.tick(100);
        assertSame(drone, HOST.client.m_91288_());
        Play.tick(1);
        assertSame(PLAYER, HOST.client.m_91288_());
        assertEquals(CameraType.FIRST_PERSON, HOST.client.f_91066_.m_92176_());
    }

    /** A18: WEAPON fires the first payload at the target for 400 energy, then cools down; FLARES spend a flare and pull a hostile interceptor off the drone; a ground vehicle's missile leaves the ground toward its target. */
    @Test
    void weaponAndFlaresFromTheMenu() {
        BlockPos spot = Play.area(32);
        Play.team("ALPHA");
        WarVehicleEntity drone = Play.charged("mq9_reaper", spot.m_7918_(3, 0, 0));
        drone.m_6836_(0, new ItemStack(Play.item("agm_114_hellfire")));
        drone.m_6836_(1, new ItemStack(Play.item("agm_114_hellfire")));
        drone.m_6836_(2, new ItemStack(Play.item("mq9_flares")));
        drone.assignMissionTarget(spot.m_7918_(100, 0, 0));
        Play.rightClick(drone, null);
        // Released below the fuselage, a weapon needs the drone off the ground.
        drone.m_6034_(drone.m_20185_(), 6, drone.m_20189_());
        Play.press("WEAPON");
        Play.press("WEAPON");
        assertEquals(2, drone.loadedPayloadCount());
        assertEquals(20_000 - 400, drone.getEnergy());
        assertEquals(1, LEVEL.m_45976_(WarMissileEntity.class, new AABB(spot).m_82400_(8)).size());

        WarMissileEntity interceptor = new WarMissileEntity(ModContent.MISSILE_ENTITIES.get("interceptor_tier_2").get(), LEVEL, "interceptor_tier_2");
        interceptor.m_146884_(drone.m_20182_().m_82520_(40, 10, 0));
        interceptor.setTargetEntity(drone);
        interceptor.setOwnerTeam("BRAVO");
        LEVEL.m_7967_(interceptor);
        Play.press("FLARES");
        assertTrue(drone.m_8020_(2).m_41619_());
        for (int tick = 0; tick < 200 && interceptor.m_6084_(); tick++) Play.tick(1);
        assertFalse(interceptor.m_6084_());
        assertEquals(160.0F, drone.getVehicleHealth());

        // Released under a ground vehicle, the missile leaves the ground toward its target and spares the launcher.
        WarVehicleEntity greg = Play.charged("hemtt_greg", spot.m_7918_(-5, 0, 0));
        greg.m_6836_(0, new ItemStack(Play.item("kalibr_missile")));
        greg.assignMissionTarget(spot.m_7918_(-400, 0, 0));
        Play.rightClick(greg, null);
        Play.press("WEAPON");
        Play.tick(40);
        WarMissileEntity kalibr = LEVEL.m_45976_(WarMissileEntity.class, new AABB(greg.m_20183_()).m_82400_(100)).get(0);
        assertTrue(kalibr.m_20185_() < greg.m_20185_() - 20);
        assertEquals(160.0F, greg.getVehicleHealth());
        kalibr.m_146870_();
    }

    /** A19 and the interception: an active radar truck counts hostile drones, and an active Tor fires its interceptor, which destroys one. */
    @Test
    void radarCountsAndAirDefenceShootsDownHostileDrones() {
        BlockPos spot = Play.area(33);
        Play.team("BRAVO");
        List<WarVehicleEntity> drones = new ArrayList<>();
        for (int i = 0; i < 3; i++) drones.add(Play.deploy("mq9_reaper", spot.m_7918_(40 + 8 * i, 0, 0)));
        Play.team("ALPHA");
        WarVehicleEntity tor = Play.charged("tor_m1", spot.m_7918_(3, 0, 0));
        WarVehicleEntity radar = Play.charged("renault_trm_radar", spot.m_7918_(-5, 0, 0));
        tor.m_6836_(0, new ItemStack(Play.item("interceptor_tier_2")));
        PLAYER.setShiftKeyDown(true);
        Play.rightClick(tor, null);
        Play.rightClick(radar, null);

        for (int tick = 0; tick < 120 && drones.stream().noneMatch(WarVehicleEntity::isWreck); tick++) Play.tick(1);
        assertTrue(radar.getLastContacts() > 0);
        assertTrue(tor.m_8020_(0).m_41619_());
        assertTrue(drones.stream().anyMatch(WarVehicleEntity::isWreck));
    }

    /** A20: a truck survives a light hit but at 0 HP drops its load and itself and blows up; a shot-down jet falls and crashes into debris. */
    @Test
    void damagedVehiclesWreckAndCrash() {
        BlockPos spot = Play.area(34);
        WarVehicleEntity truck = Play.deploy("hemtt_platform", spot.m_7918_(3, 0, 0));
        truck.m_6836_(0, new ItemStack(Play.item("agm_114_hellfire")));
        truck.m_6469_(truck.m_269291_().m_269264_(), 100.0F);
        assertEquals(60.0F, truck.getVehicleHealth());
        assertFalse(truck.isWreck());
        truck.m_6469_(truck.m_269291_().m_269264_(), 100.0F);
        assertFalse(truck.m_6084_());
        assertEquals(Set.of(Play.item("hemtt_platform"), Play.item("agm_114_hellfire")), dropsNear(spot.m_7918_(3, 0, 0), 2));

        BlockPos crash = spot.m_7918_(40, 0, 0);
        WarVehicleEntity jet = Play.deploy("f16c_falcon", crash);
        jet.m_6034_(jet.m_20185_(), 12, jet.m_20189_());
        jet.m_6469_(jet.m_269291_().m_269264_(), 1000.0F);
        assertEquals(WarVehicleEntity.PHASE_CRASH, jet.getMissionPhase());
        for (int tick = 0; tick < 200 && jet.m_6084_(); tick++) Play.tick(1);
        assertFalse(jet.m_6084_());
        assertTrue(dropsNear(crash, 60).containsAll(List.of(Play.item("armor_steel_ingot"), Play.item("turbofan_engine_tier_1"),
                Play.item("cruise_fins_big"), Play.item("guidance_system_tier_3"))));
    }

    /** A22: an aircraft joining the client level starts its engine loop (the Tu-95 the propeller one, a jet the jet one); ground vehicles get none; it stops once the aircraft is gone. */
    @Test
    void aircraftJoiningTheClientLevelStartsItsEngineLoop() {
        BlockPos spot = Play.area(35);
        List<SoundInstance> before = HOST.client.m_91106_().getPlaying();
        WarVehicleEntity bomber = Play.deploy("tu95_bear", spot.m_7918_(5, 0, 0));
        Play.deploy("hemtt_platform", spot.m_7918_(-5, 0, 0));
        Play.deploy("f16c_falcon", spot.m_7918_(0, 0, 10));
        List<SoundInstance> started = new ArrayList<>(HOST.client.m_91106_().getPlaying());
        started.removeAll(before);
        assertEquals(List.of(ModContent.AIRCRAFT_PROP_LOOP.get(), ModContent.AIRCRAFT_JET_LOOP.get()),
                started.stream().map(sound -> ((AbstractTickableSoundInstance) sound).getSound()).toList());
        assertTrue(((AbstractTickableSoundInstance) started.get(0)).isLooping());

        bomber.m_146870_();
        Play.tick(1);
        assertTrue(((AbstractTickableSoundInstance) started.get(0)).isStopped());
        assertFalse(HOST.client.m_91106_().getPlaying().contains(started.get(0)));
    }
}
