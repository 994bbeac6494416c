/*
 * Runs in-server GameTests for the mod's war content, each building a scenario in an "empty"
 * template and failing with a diagnostic message when a condition does not hold. The tests check
 * catalogue sizes and entity registration, then drive launchers and vehicles by placing payload
 * and battery stacks into fixed slots, assigning targets and ticking the entities by hand.
 * Aircraft missions are checked through the numeric phase they report: 1 for climb, 2 for outbound
 * flight, 0 for finished, and 6 for crash physics. Some tests defer their checks into scheduled
 * callbacks so that world physics can act first.
 */
package com.calletec.reforged.gametest;

import com.calletec.reforged.block.entity.WarMachineBlockEntity;
import com.calletec.reforged.compat.HbmCompat;
import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.content.WarTechCatalog;
import com.calletec.reforged.entity.WarMissileEntity;
import com.calletec.reforged.entity.WarVehicleEntity;
import com.calletec.reforged.runtime.WarTechFactions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * GameTests run inside the Forge server. They verify registry completeness
 * and mission behavior instead of only checking that a few objects exist.
 */
@GameTestHolder("wartecmod")
@PrefixGameTestTemplate(false)
public final class WarTechGameTests {
    /**
     * Only static test methods live here, so the class is never instantiated.
     */
    private WarTechGameTests() {}

    /**
     * Pure registry checks that place nothing, so the empty template is just a required host.
     */
    @GameTest(m_177046_ = "empty")
    public static void completeRegistry(GameTestHelper helper) {
        // The expected sizes are exact, so adding or removing any catalogue entry fails here until
        // the number is updated: 38 simple items, 43 missiles, 15 vehicles and 32 blocks, 128
        // entries in all.
        helper.m_246336_(WarTechCatalog.simpleItems().size() == 38,
                "all standalone/simple items and the vehicle battery must be catalogued");
        helper.m_246336_(WarTechCatalog.missiles().size() == 43,
                "all missile, bomb, interceptor and orbital profiles must be catalogued");
        helper.m_246336_(WarTechCatalog.vehicles().size() == 15,
                "all vehicle variants must be catalogued");
        helper.m_246336_(WarTechCatalog.blocks().size() == 32,
                "all blocks and machines must be catalogued");
        // Every supplier in the missile and vehicle entity maps must resolve to a value present in
        // the Forge entity-type registry; one missing entry fails the whole check.
        helper.m_246336_(ModContent.MISSILE_ENTITIES.values().stream()
                        .allMatch(value -> ForgeRegistries.ENTITY_TYPES.containsValue(value.get())),
                "missile entity registration incomplete");
        helper.m_246336_(ModContent.VEHICLE_ENTITIES.values().stream()
                        .allMatch(value -> ForgeRegistries.ENTITY_TYPES.containsValue(value.get())),
                "vehicle entity registration incomplete");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void launcherLoadsAndFires(GameTestHelper helper) {
        // The launcher sits at relative (1,1,1) and aims at relative (10,1,1), nine blocks away on
        // the first axis, converted to an absolute position before it is passed to setTarget.
        BlockPos launcherPos = new BlockPos(1, 1, 1);
        helper.m_177245_(launcherPos, ModContent.BLOCK_OBJECTS.get("vls_launch_tube").get());
        WarMachineBlockEntity launcher = helper.m_177347_(launcherPos);
        // Power and a target are both set before loading and firing, since the check expects a
        // powered, loaded tube to launch.
        launcher.setRedstonePowered(true);
        launcher.setTarget(helper.m_177449_(new BlockPos(10, 1, 1)));
        launcher.m_6836_(0, new ItemStack(ModContent.MISSILE_ITEMS.get("cruise_missile_he").get()));
        // tryLaunch takes null here, so the launch path is exercised without any player involved.
        helper.m_246336_(launcher.tryLaunch(null), "loaded and powered VLS must launch");
        helper.m_246336_(launcher.m_8020_(0).m_41619_(), "launch must consume its missile");
        // The search box is built around the relative origin and widened by 32.0, wide enough to
        // still contain the missile if it has moved away from the tube.
        helper.m_246336_(!helper.m_177100_().m_45976_(WarMissileEntity.class,
                new AABB(helper.m_177449_(new BlockPos(0, 0, 0))).m_82400_(32.0)).isEmpty(),
                "launch must spawn a missile entity");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void aircraftPayloadPersists(GameTestHelper helper) {
        WarVehicleEntity aircraft =
                new WarVehicleEntity(ModContent.VEHICLE_ENTITIES.get("mq9_reaper").get(),
                        helper.m_177100_(), "mq9_reaper");
        // The drone is positioned and given its payload before being added to the level, so its
        // first state already holds a Hellfire in slot 0.
        aircraft.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());
        aircraft.m_6836_(0, new ItemStack(ModContent.MISSILE_ITEMS.get("agm_114_hellfire").get()));
        BlockPos mission = helper.m_177449_(new BlockPos(8, 1, 8));
        ItemStack designator =
                new ItemStack(ModContent.SIMPLE_ITEMS.get("target_finder").get());
        // The target is routed through a designator stack instead of being set directly, so the
        // HbmCompat write and read of coordinates are tested as one round trip.
        HbmCompat.setCoordinates(designator, mission);
        aircraft.assignMissionTarget(HbmCompat.getCoordinates(designator, helper.m_177100_()));
        helper.m_177100_().m_7967_(aircraft);
        helper.m_246336_(aircraft.m_8020_(0).m_150930_(
                ModContent.MISSILE_ITEMS.get("agm_114_hellfire").get()),
                "aircraft must retain compatible payload");
        helper.m_246336_(mission.equals(aircraft.getTarget()),
                "designator coordinates must become the aircraft mission target");
        // The checks expect 17 slots: payload hardpoints from slot 0 and a separate battery in the
        // last slot, 16, which must start empty.
        helper.m_246336_(aircraft.m_6643_() == 17,
                "aircraft must expose its dedicated battery slot");
        helper.m_246336_(aircraft.m_8020_(16).m_41619_(),
                "battery slot must not overlap payload hardpoints");
        ItemStack battery = new ItemStack(ModContent.SIMPLE_ITEMS.get("vehicle_battery").get());
        helper.m_246336_(HbmCompat.isBattery(battery),
                "the built-in vehicle battery must expose Forge Energy");
        // One tick after the battery goes into slot 16, the energy reading must already be above
        // zero, so the transfer has to happen within a single tick.
        aircraft.m_6836_(16, battery);
        aircraft.m_8119_();
        helper.m_246336_(aircraft.getEnergy() > 0,
                "the battery slot must transfer power into the aircraft");
        // startMission needs power, coordinates and payload all present, which is why it is called
        // only after the battery tick.
        helper.m_246336_(aircraft.startMission(null),
                "powered aircraft with coordinates and payload must accept a mission");
        helper.m_246336_(aircraft.getMissionPhase() == 1,
                "aircraft mission must begin with takeoff/climb");
        helper.m_246336_(aircraft.getAttackModeName().equals("MISSILE STRIKE"),
                "missile payload must select the dive-and-launch mission profile");
        // The heading is sampled before one more tick; the wrapped difference must stay within
        // 0.5, so an autopilot that turns sharply toward the target in one tick fails.
        float headingBefore = aircraft.m_146908_();
        aircraft.m_8119_();
        helper.m_246336_(Math.abs(Mth.m_14177_(aircraft.m_146908_() - headingBefore)) <= 0.5F,
                "drone autopilot must bank into a turn gradually instead of snapping around");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void tu95BombMissionReturnsAndLandsAutomatically(GameTestHelper helper) {
        WarVehicleEntity aircraft =
                new WarVehicleEntity(ModContent.VEHICLE_ENTITIES.get("tu95_bear").get(),
                        helper.m_177100_(), "tu95_bear");
        // The start is placed 2 blocks above the heightmap surface at the test origin so the
        // bomber begins clear of the ground regardless of template terrain.
        BlockPos testOrigin = helper.m_177449_(new BlockPos(3, 2, 3));
        int surfaceY = helper.m_177100_().m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                testOrigin.m_123341_(), testOrigin.m_123343_());
        BlockPos start =
                new BlockPos(testOrigin.m_123341_(), surfaceY + 2, testOrigin.m_123343_());
        aircraft.m_146884_(start.m_252807_());
        // The exact spawn position is kept so the landing check can compare against it with a 0.01
        // tolerance.
        Vec3 exactTakeoffPosition = aircraft.m_20182_();
        aircraft.m_146922_(-90.0F);
        aircraft.m_6836_(0, new ItemStack(ModContent.MISSILE_ITEMS.get("fab_5000").get()));
        aircraft.m_6836_(16, new ItemStack(ModContent.SIMPLE_ITEMS.get("vehicle_battery").get()));
        // The target is offset 44 from the start, kept close enough for the whole out-and-back
        // flight to fit within the tick loop.
        aircraft.assignMissionTarget(start.m_7918_(44, 0, 0));
        helper.m_177100_().m_7967_(aircraft);
        // One tick before startMission lets the battery in slot 16 charge the aircraft, since
        // startMission needs power.
        aircraft.m_8119_();
        helper.m_246336_(aircraft.startMission(null),
                "powered Tu-95 with a heavy bomb must start its mission");
        // Ticks the bomber by hand for up to 1200 iterations, stopping early once the mission
        // phase returns to 0, so a landed aircraft is not ticked further.
        for (int flightTicks = 0; flightTicks < 1200
                && aircraft.getMissionPhase() != 0; flightTicks++) {
            aircraft.m_8119_();
        }
        // The failure message embeds phase, activity, wreck and removal flags, energy and position
        // so a stuck mission can be diagnosed from the log alone.
        helper.m_246336_(aircraft.m_8020_(0).m_41619_(),
                "Tu-95 must release its bomb without circling indefinitely"
                        + " [phase=" + aircraft.getMissionPhase()
                        + ", active=" + aircraft.isActive()
                        + ", wreck=" + aircraft.isWreck()
                        + ", removed=" + aircraft.m_213877_()
                        + ", energy=" + aircraft.getEnergy()
                        + ", pos=" + aircraft.m_20183_().m_123344_() + "]");
        // Phase 0 with the aircraft inactive means the mission ended on its own, since nothing
        // else stops it in this test.
        helper.m_246336_(aircraft.getMissionPhase() == 0 && !aircraft.isActive(),
                "Tu-95 must return and finish landing automatically without the Stop button");
        helper.m_246336_(aircraft.getTarget() == null,
                "completed automatic landing must clear the old mission coordinates");
        helper.m_246336_(aircraft.m_20182_().m_82557_(exactTakeoffPosition) < 0.01,
                "automatic landing must finish at the exact position where the aircraft took off");
        // The aircraft is handled explicitly before succeeding so it does not linger in the test
        // world.
        aircraft.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void everyAircraftProfileReleasesItsPayload(GameTestHelper helper) {
        // Each row pairs a vehicle key with a payload key; both must exist in the content maps or
        // the lookups below fail.
        String[][] profiles = {
                {"mq9_reaper", "agm_114_hellfire"},
                {"f16c_falcon", "agm_65_maverick"},
                {"su27_flanker", "agm_65_maverick"},
                {"tu95_bear", "fab_5000"}
        };
        BlockPos origin = helper.m_177449_(new BlockPos(3, 2, 3));
        int surfaceY = helper.m_177100_().m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                origin.m_123341_(), origin.m_123343_());
        // Worked example: index 0 to 3 gives lane offsets 0, 10, 20 and 30 on the third axis, all
        // starting 3 blocks above the surface taken at the origin.
        for (int index = 0; index < profiles.length; index++) {
            String profile = profiles[index][0];
            String payload = profiles[index][1];
            // Each profile gets its own lane, offset by 10 blocks along Z.
            BlockPos start = new BlockPos(origin.m_123341_(),
                    surfaceY + 3, origin.m_123343_() + index * 10);
            WarVehicleEntity aircraft =
                    new WarVehicleEntity(ModContent.VEHICLE_ENTITIES.get(profile).get(),
                            helper.m_177100_(), profile);
            aircraft.m_146884_(start.m_252807_());
            aircraft.m_146922_(-90.0F);
            aircraft.m_6836_(0, new ItemStack(ModContent.MISSILE_ITEMS.get(payload).get()));
            aircraft.m_6836_(16, new ItemStack(ModContent.SIMPLE_ITEMS.get(
                    "vehicle_battery").get()));
            // A target 90 away gives each profile room to climb and approach before releasing its
            // payload.
            aircraft.assignMissionTarget(start.m_7918_(90, 0, 0));
            helper.m_177100_().m_7967_(aircraft);
            // The first tick charges from the battery before startMission is called, in the same
            // order as the Tu-95 test.
            aircraft.m_8119_();
            helper.m_246336_(aircraft.startMission(null),
                    profile + " must accept a powered mission with payload");
            // The loop ends as soon as slot 0 reads empty, or after 850 iterations, whichever
            // comes first.
            for (int tick = 0; tick < 850 && !aircraft.m_8020_(0).m_41619_(); tick++) {
                aircraft.m_8119_();
            }
            helper.m_246336_(aircraft.m_8020_(0).m_41619_(),
                    profile + " must actually launch or drop its loaded payload");
            // Missile entities within 600.0 of the aircraft's box and the aircraft itself are
            // dealt with before the next lane, so leftovers from one profile cannot affect the
            // next one.
            helper.m_177100_().m_45976_(WarMissileEntity.class,
                    aircraft.m_20191_().m_82400_(600.0))
                    .forEach(Entity::m_146870_);
            aircraft.m_146870_();
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void autopilotRecoversAboveWater(GameTestHelper helper) {
        WarVehicleEntity aircraft =
                new WarVehicleEntity(ModContent.VEHICLE_ENTITIES.get("mq9_reaper").get(),
                        helper.m_177100_(), "mq9_reaper");
        BlockPos origin = helper.m_177449_(new BlockPos(3, 2, 3));
        int surfaceY = helper.m_177100_().m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                origin.m_123341_(), origin.m_123343_());
        BlockPos start =
                new BlockPos(origin.m_123341_(), surfaceY + 2, origin.m_123343_());
        aircraft.m_146884_(start.m_252807_());
        // The drone is set up like the Tu-95 test, but its target lies 400 away so the mission is
        // still outbound when the water check runs.
        aircraft.m_146922_(-90.0F);
        aircraft.m_6836_(0, new ItemStack(ModContent.MISSILE_ITEMS.get("agm_114_hellfire").get()));
        aircraft.m_6836_(16, new ItemStack(ModContent.SIMPLE_ITEMS.get("vehicle_battery").get()));
        aircraft.assignMissionTarget(start.m_7918_(400, 0, 0));
        helper.m_177100_().m_7967_(aircraft);
        aircraft.m_8119_();
        helper.m_246336_(aircraft.startMission(null), "powered drone must start its mission");

        // Ticks while the phase is still 1 (climb), for at most 500 iterations; the next check
        // needs phase 2 before the water contact is staged.
        for (int i = 0; i < 500 && aircraft.getMissionPhase() == 1; i++) {
            aircraft.m_8119_();
        }
        helper.m_246336_(aircraft.getMissionPhase() == 2,
                "drone must reach outbound flight before the water recovery check");

        // The pool is centred 8 blocks from the start at surface height; the nested loops from -2
        // to 2 fill a 5x5 patch of 25 blocks.
        BlockPos water = new BlockPos(start.m_123341_() + 8, surfaceY, start.m_123343_());
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                helper.m_177100_().m_46597_(water.m_7918_(x, 0, z),
                        Blocks.f_49990_.m_49966_());
            }
        }
        // Drop the airframe just above the water, moving down into it.
        aircraft.m_6034_(water.m_123341_() + 0.5, water.m_123342_() + 0.2, water.m_123343_() + 0.5);
        // The motion has a positive first component and a downward second component, so the next
        // tick carries the airframe into the water.
        aircraft.m_20334_(0.55, -0.65, 0.0);
        aircraft.m_8119_();
        helper.m_246336_(!aircraft.m_213877_() && !aircraft.isWreck(),
                "autopilot water contact must trigger recovery instead of an explosion");
        // Recovery is judged after one tick: the height must be more than 1.0 above the pool level
        // and the vertical motion must be positive.
        helper.m_246336_(aircraft.m_20186_() > water.m_123342_() + 1.0
                        && aircraft.m_20184_().f_82480_ > 0.0,
                "water recovery must lift the aircraft back above the surface");
        aircraft.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void factionsAndShotDownState(GameTestHelper helper) {
        // The preset list is compared with equals against List.of, so both the order and the exact
        // count of six entries matter.
        helper.m_246336_(WarTechFactions.PRESETS.equals(List.of(
                        "ALPHA", "BRAVO", "CHARLIE", "DELTA", "ECHO", "PERSONAL")),
                "IFF configurator must expose all six selectable sides in order");
        // Comparisons ignore case, while a different side name counts as hostile; the air-defense
        // test relies on that to pair ALPHA against BRAVO.
        helper.m_246336_(WarTechFactions.same("ALPHA", "alpha"),
                "IFF side comparison must be case-insensitive");
        helper.m_246336_(WarTechFactions.hostile("ALPHA", "BRAVO"),
                "different configured IFF sides must be hostile");

        WarVehicleEntity aircraft =
                new WarVehicleEntity(ModContent.VEHICLE_ENTITIES.get("su27_flanker").get(),
                        helper.m_177100_(), "su27_flanker");
        aircraft.m_146884_(helper.m_177449_(new BlockPos(3, 4, 3)).m_252807_());
        helper.m_177100_().m_7967_(aircraft);
        // Damage of 1000.0 is meant to be lethal; the checks that follow require the aircraft to
        // become a wreck in phase 6 rather than be removed.
        aircraft.m_6469_(aircraft.m_269291_().m_269264_(), 1000.0F);
        helper.m_246336_(aircraft.isWreck(),
                "lethal aircraft damage must enter the shot-down state instead of disappearing");
        helper.m_246336_(aircraft.getMissionPhase() == 6,
                "shot-down aircraft must enter crash physics");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void groundVehicleDoesNotDriftWhenCentered(GameTestHelper helper) {
        WarVehicleEntity vehicle =
                new WarVehicleEntity(ModContent.VEHICLE_ENTITIES.get("hemtt_platform").get(),
                        helper.m_177100_(), "hemtt_platform");
        // A heading of 0.0 and motion only on the third axis set up straight-ahead driving, so any
        // first-axis motion after one tick counts as drift.
        vehicle.m_146884_(helper.m_177449_(new BlockPos(3, 3, 3)).m_252807_());
        vehicle.m_146922_(0.0F);
        vehicle.m_20334_(0.0, 0.0, 0.25);
        helper.m_177100_().m_7967_(vehicle);
        vehicle.m_8119_();
        // The tolerance is 1.0e-4 instead of exact zero, so floating-point rounding from the
        // steering maths does not fail the test.
        helper.m_246336_(Math.abs(vehicle.m_20184_().f_82479_) < 1.0e-4,
                "centered ground steering must preserve a straight forward axis without left drift");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void vehicleMobilityRangeAndAircraftChunkTicket(GameTestHelper helper) {
        WarVehicleEntity pantsir =
                new WarVehicleEntity(ModContent.VEHICLE_ENTITIES.get("pantsir_s2").get(),
                        helper.m_177100_(), "pantsir_s2");
        // The value read from the vehicle must be at least 1.0, a full block, so the vehicle can
        // climb one-block steps.
        helper.m_246336_(pantsir.m_274421_() >= 1.0F,
                "ground vehicles must be able to climb a full Minecraft block");
        // The ranges are compared exactly with 150.0 from the catalogue entries, so both entries
        // must carry exactly that value.
        helper.m_246336_(WarTechCatalog.vehicle("pantsir_s2").range() == 150.0
                        && WarTechCatalog.vehicle("tor_m1").range() == 150.0,
                "mobile anti-air systems must use the requested 150-block engagement range");

        WarVehicleEntity aircraft =
                new WarVehicleEntity(ModContent.VEHICLE_ENTITIES.get("f16c_falcon").get(),
                        helper.m_177100_(), "f16c_falcon");
        aircraft.m_146884_(helper.m_177449_(new BlockPos(4, 2, 4)).m_252807_());
        aircraft.m_6836_(0, new ItemStack(ModContent.MISSILE_ITEMS.get(
                "agm_65_maverick").get()));
        aircraft.m_6836_(16, new ItemStack(ModContent.SIMPLE_ITEMS.get(
                "vehicle_battery").get()));
        aircraft.assignMissionTarget(helper.m_177449_(new BlockPos(12, 2, 12)));
        helper.m_177100_().m_7967_(aircraft);
        aircraft.m_8119_();
        helper.m_246336_(aircraft.startMission(null),
                "powered fighter must start its autonomous mission");
        // Only one tick passes after startMission, well within the 0.25-second startup, which is 5
        // ticks at Minecraft's 20 ticks per second; so motion must still be exactly zero.
        aircraft.m_8119_();
        // The chunk-ticket check runs with no player in the scenario, so only the aircraft's own
        // ticket can satisfy it.
        helper.m_246336_(aircraft.isKeepingMissionChunksLoaded(),
                "an autonomous aircraft must hold a fully-ticking chunk ticket without a nearby player");
        helper.m_246336_(aircraft.m_20184_().m_82556_() == 0.0,
                "F-16 must remain still while its 0.25-second startup animation plays");
        aircraft.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 60, m_177043_ = "destructiveImpact")
    public static void shotDownAircraftExplodesOnGroundImpact(GameTestHelper helper) {
        WarVehicleEntity aircraft =
                new WarVehicleEntity(ModContent.VEHICLE_ENTITIES.get("f16c_falcon").get(),
                        helper.m_177100_(), "f16c_falcon");
        aircraft.m_146884_(helper.m_177449_(new BlockPos(4, 5, 4)).m_252807_());
        // The aircraft starts 5 up, moving forward and downward before the lethal damage is
        // applied, so its crash path reaches terrain inside the 12-tick wait.
        aircraft.m_20334_(0.70, -0.85, 0.0);
        helper.m_177100_().m_7967_(aircraft);
        aircraft.m_6469_(aircraft.m_269291_().m_269264_(), 1000.0F);
        // The check is deferred to a scheduled callback so the world can move the wreck into the
        // ground first; removal of the aircraft is taken as proof that it exploded.
        helper.m_177306_(12L, () -> {
            helper.m_246336_(aircraft.m_213877_(),
                    "an aircraft already shot down must explode when it hits terrain");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 60, m_177043_ = "healthyImpact")
    public static void healthyAircraftDoesNotExplodeOnBlockContact(GameTestHelper helper) {
        // A stone wall in the flight path makes the healthy aircraft collide
        // with a solid block.
        for (int y = 1; y <= 6; y++) {
            // The wall uses relative coordinates, columns y 1 to 6 at x 7 and z 4, directly ahead
            // of the aircraft starting at x 4.
            helper.m_177245_(new BlockPos(7, y, 4), Blocks.f_50069_);
        }
        WarVehicleEntity aircraft =
                new WarVehicleEntity(ModContent.VEHICLE_ENTITIES.get("f16c_falcon").get(),
                        helper.m_177100_(), "f16c_falcon");
        aircraft.m_146884_(helper.m_177449_(new BlockPos(4, 3, 4)).m_252807_());
        aircraft.m_20334_(0.90, 0.0, 0.0); // ~18 blocks/sec into the wall
        helper.m_177100_().m_7967_(aircraft);
        // After 8 ticks the aircraft has had time to reach the wall three blocks ahead, and it
        // must be neither removed nor a wreck.
        helper.m_177306_(8L, () -> {
            helper.m_246336_(!aircraft.m_213877_() && !aircraft.isWreck(),
                    "a healthy aircraft must never explode merely because it hit a solid block wall");
            // The aircraft is handled inside the callback, since only there is the check finished.
            aircraft.m_146870_();
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void airDefenseAutomaticallyEngagesEnemyAircraft(GameTestHelper helper) {
        BlockPos launcherPos = new BlockPos(1, 1, 1);
        helper.m_177245_(launcherPos, ModContent.BLOCK_OBJECTS.get("patriot_launcher").get());
        WarMachineBlockEntity launcher = helper.m_177347_(launcherPos);
        // The launcher's ALPHA side and the drone's BRAVO side are different presets, so the
        // launcher must treat the drone as hostile.
        launcher.setOwnerTeam("ALPHA");
        launcher.setRedstonePowered(true);
        launcher.m_6836_(0, new ItemStack(ModContent.MISSILE_ITEMS.get("interceptor_tier_2").get()));
        // Activation follows team, power and ammunition setup, so the launcher has everything it
        // needs when it starts engaging.
        launcher.toggleActive();

        WarVehicleEntity hostile =
                new WarVehicleEntity(ModContent.VEHICLE_ENTITIES.get("mq9_reaper").get(),
                        helper.m_177100_(), "mq9_reaper");
        hostile.setOwnerTeam("BRAVO");
        // The drone is parked six blocks from the launcher on the first axis with no mission or
        // battery, so it is a simple target rather than an attacker.
        hostile.m_146884_(helper.m_177449_(new BlockPos(7, 3, 1)).m_252807_());
        helper.m_177100_().m_7967_(hostile);

        // After 45 ticks an empty slot 0 is the only evidence checked; the test does not look for
        // the interceptor entity itself.
        helper.m_177306_(45L, () -> {
            helper.m_246336_(launcher.m_8020_(0).m_41619_(),
                    "active air defense must consume interceptor ammunition against an enemy aircraft");
            helper.m_177412_();
        });
    }
}
