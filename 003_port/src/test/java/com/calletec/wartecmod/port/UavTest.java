/*
 * Exercises the UAV mission station and the fabricator screens, the release steps of an
 * AttackOperation flown by a UAV and by an aircraft, and a recon UAV filling its team's intel.
 * Each test boots a HostLauncher and joins a player through the CruiseMissileTest helpers. uav()
 * and part() make items, click() and shiftClick() drive the open client screen, and launchPad()
 * puts a charged UAV in the world. step() appends steps to an operation and accept() runs one
 * through PlanningAssetAdapter. An operation must be stored in PlanningWorldData before its first
 * step is accepted, and each later step is accepted only after the step before it reports
 * finished.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.content.UavMissionStationBlock;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.cruise.CruisePartDefinition;
import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.entity.EntityWarTechAircraft;
import com.calletec.wartecmod.port.gameplay.TileEntityUavFabricator;
import com.calletec.wartecmod.port.gameplay.TileEntityUavMissionStation;
import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.PlanningAssetAdapter;
import com.calletec.wartecmod.port.planning.PlanningAssetRegistry;
import com.calletec.wartecmod.port.planning.PlanningWorldData;
import com.calletec.wartecmod.port.planning.TeamIntelData;
import com.calletec.wartecmod.port.uav.UavBuild;
import com.calletec.wartecmod.port.uav.UavMission;
import com.calletec.wartecmod.port.uav.UavPartDefinition;
import com.calletec.wartecmod.port.uav.UavWaypoint;
import com.calletec.wartecmod.port.uav.UavWaypointMode;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.ClickType;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.HostLauncher;

import org.junit.jupiter.api.Test;

/** B59 the mission station and fabricator, B60 a UAV's planned release, B44 its recon reaching the team's intel. */
class UavTest {
    /**
     * Each listed part is set into a fresh UavBuild, which is then written onto a new
     * assembled-UAV stack. The item carries only the parts passed in.
     */
    static ItemStack uav(UavPartDefinition... parts) {
        ItemStack stack = new ItemStack(WarTechContent.ASSEMBLED_UAV);
        UavBuild build = new UavBuild();
        for (UavPartDefinition part : parts) build.set(part);
        build.writeToStack(stack);
        return stack;
    }

    static Item part(UavPartDefinition part) {
        // The registry path is "uav_" plus the enum name in lower case. For example, SENSOR_SAR
        // gives wartecmod:uav_sensor_sar. Locale.ROOT keeps the lowering the same whatever the
        // default locale is.
        return Item.field_150901_e.func_82594_a(new ResourceLocation("wartecmod", "uav_" + part.name().toLowerCase(java.util.Locale.ROOT)));
    }

    static void click(int x, int y) throws Exception {
        // Clicks with button 0 at absolute screen coordinates on whatever screen is open. A screen
        // must already be showing, or the call fails on a null screen.
        Minecraft.func_71410_x().field_71462_r.mouseClick(x, y, 0);
    }

    static void shiftClick(EntityPlayerMP player, int slot) {
        Minecraft mc = Minecraft.func_71410_x();
        // Sends a QUICK_MOVE click, which is a shift-click, for the given index in the player's
        // open container window. The container's own slots come first in that numbering, then the
        // 27 main inventory slots, then the hotbar.
        mc.field_71442_b.func_187098_a(player.field_71070_bA.field_75152_c, slot, 0, ClickType.QUICK_MOVE, mc.field_71439_g);
    }

    /** A UAV set down by its owner from the item, charged. */
    static EntityCustomUav launchPad(EntityPlayerMP player, BlockPos ground, ItemStack item) {
        // A stone block at the pad gives the UAV item a top face to be used on.
        player.field_70170_p.func_175656_a(ground, Blocks.field_150348_b.func_176223_P());
        player.func_184611_a(EnumHand.MAIN_HAND, item);
        WarTechContent.ASSEMBLED_UAV.func_180614_a(player, player.field_70170_p, ground, EnumHand.MAIN_HAND, EnumFacing.UP, 0.5F, 1.0F, 0.5F);
        // Takes the first EntityCustomUav within 2 blocks of the pad. Pads must stand farther
        // apart than that, or another UAV could be returned.
        EntityCustomUav uav = player.field_70170_p.func_72872_a(EntityCustomUav.class, new net.minecraft.util.math.AxisAlignedBB(ground).func_186662_g(2.0D)).get(0);
        // Gives the UAV 1000 power so it can fly without being charged.
        uav.setLegacyPower(1000);
        return uav;
    }

    @Test
    void missionStationEditsTheRouteOnTheUavItem() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = CruiseMissileTest.join(host, "Planner");
        BlockPos pos = CruiseMissileTest.place(player, Item.func_150898_a(WarTechContent.UAV_MISSION_STATION), new BlockPos(2, 63, 3));
        // The station faces away from the player who placed it (the player looks south).
        assertEquals(EnumFacing.NORTH, host.overworld.func_180495_p(pos).func_177229_b(UavMissionStationBlock.FACING));
        player.field_71071_by.func_70299_a(0, uav(UavPartDefinition.AIRFRAME_STRIKE, UavPartDefinition.SENSOR_EO_IR));
        player.field_71071_by.func_70299_a(1, CruiseMissileTest.designator(50, 70, 60));
        CruiseMissileTest.use(player, pos);
        // With the station's own slots and the 27 main slots before them, indexes 29 and 30 are
        // hotbar slots 0 and 1. Those hold the UAV and the designator, which are moved into the
        // station.
        shiftClick(player, 29);
        shiftClick(player, 30);
        TileEntityUavMissionStation station = (TileEntityUavMissionStation) host.overworld.func_175625_s(pos);
        // Screen at (61, -16): X/Y/Z fields at y 58, buttons at y 84, the mode button at (261, 56).
        click(61 + 10, -16 + 78);
        for (char c : "100".toCharArray()) Minecraft.func_71410_x().field_71462_r.keyType(c, 0);
        click(61 + 8 + 124 + 2, -16 + 78);
        for (char c : "-20".toCharArray()) Minecraft.func_71410_x().field_71462_r.keyType(c, 0);
        // The button at y 84 adds the typed position as a waypoint.
        click(61 + 13, -16 + 105);
        // The mode is switched between the two add clicks, so only the second waypoint is OBSERVE,
        // as checked below.
        click(61 + 205, -16 + 77);
        click(61 + 13, -16 + 105);
        UavMission mission = station.getMission();
        assertEquals(2, mission.waypoints.size());
        UavWaypoint first = mission.waypoints.get(0);
        assertEquals(100, first.x);
        assertEquals(64, first.y);
        assertEquals(-20, first.z);
        assertEquals(UavWaypointMode.OBSERVE, mission.waypoints.get(1).mode);
        // The next button along removes one waypoint, the third empties the route, and the fourth
        // adds the designator's point (50, 70, 60).
        click(61 + 73, -16 + 105);
        assertEquals(1, station.getMission().waypoints.size());
        click(61 + 133, -16 + 105);
        assertTrue(station.getMission().waypoints.isEmpty());
        click(61 + 193, -16 + 105);
        UavWaypoint designated = station.getMission().waypoints.get(0);
        assertEquals(50, designated.x);
        assertEquals(70, designated.y);
        assertEquals(60, designated.z);
        // Key code 1 with no character closes the screen, so a later test in the same boot does
        // not find it still open.
        Minecraft.func_71410_x().field_71462_r.keyType((char) 0, 1);
    }

    @Test
    void fabricatorAssemblesAUavFromItsParts() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = CruiseMissileTest.join(host, "Builder");
        BlockPos pos = CruiseMissileTest.place(player, Item.func_150898_a(WarTechContent.UAV_FABRICATOR), new BlockPos(-3, 63, 2));
        player.field_71071_by.func_70299_a(0, new ItemStack(part(UavPartDefinition.AIRFRAME_RECON)));
        player.field_71071_by.func_70299_a(1, new ItemStack(part(UavPartDefinition.SENSOR_SAR)));
        CruiseMissileTest.use(player, pos);
        // Hotbar slots 0 and 1 sit after the fabricator's own slots and the 27 main inventory
        // slots, hence 4 + 27 and 4 + 28.
        shiftClick(player, 4 + 27);
        shiftClick(player, 4 + 28);
        // Presses the assemble button at (110, 60) inside the fabricator screen, which is drawn
        // from (125, 37).
        click(125 + 110, 37 + 60);
        TileEntityUavFabricator fabricator = (TileEntityUavFabricator) host.overworld.func_175625_s(pos);
        ItemStack built = fabricator.func_70301_a(TileEntityUavFabricator.OUTPUT);
        assertEquals(WarTechContent.ASSEMBLED_UAV, built.func_77973_b());
        UavBuild build = UavBuild.fromStack(built);
        assertEquals(UavPartDefinition.AIRFRAME_RECON, build.get(com.calletec.wartecmod.port.uav.UavSlot.AIRFRAME));
        assertEquals(UavPartDefinition.SENSOR_SAR, build.get(com.calletec.wartecmod.port.uav.UavSlot.SENSOR));
        // Assembly uses up both input parts, so input slots 0 and 1 are empty afterwards.
        assertTrue(fabricator.func_70301_a(0).func_190926_b() && fabricator.func_70301_a(1).func_190926_b());
        Minecraft.func_71410_x().field_71462_r.keyType((char) 0, 1);
    }

    @Test
    void uavHoldingAReleaseStepDropsItsStoreOnTheTarget() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = CruiseMissileTest.join(host, "Carrier");
        WorldServer world = host.overworld;
        // The pad sits at x 0 and the target at x 150 on the same z of -700, so the UAV has 150
        // blocks to cover.
        EntityCustomUav uav = launchPad(player, new BlockPos(0, 63, -700), uav(UavPartDefinition.AIRFRAME_STRIKE, UavPartDefinition.SENSOR_EO_IR));
        // Slot 0 holds an air-launched cruise item. It is the store that the release step names
        // with slot 0.
        uav.func_70299_a(0, CruiseMissileTest.cruise(CruisePartDefinition.LAUNCH_AIR));
        BlockPos target = new BlockPos(150, 60, -700);
        // The stone at the target marks the hit: the release counts as landed once that block has
        // turned to air.
        world.func_175656_a(target, Blocks.field_150348_b.func_176223_P());
        AttackOperation operation = new AttackOperation();
        // The operation's scope and each step's asset are both taken from the carrier through
        // PlanningAssetRegistry, which ties the whole operation to this UAV.
        operation.scope = PlanningAssetRegistry.scope(uav);
        operation.state = AttackOperation.State.RUNNING;
        AttackOperation.Step takeoff = step(operation, uav, AttackOperation.Action.TAKEOFF);
        AttackOperation.Step release = step(operation, uav, AttackOperation.Action.RELEASE);
        release.x = 150; release.y = 60; release.z = -700; release.slot = 0;
        // The operation is stored by its id before any step is accepted, as the scheduler would
        // find it.
        PlanningWorldData.get(world).operations.put(operation.id, operation);
        assertTrue(accept(world, operation, takeoff));
        // 60 ticks give the takeoff time to finish, and the release is accepted only after that,
        // so the two steps run one after the other.
        host.tick(60);
        assertTrue(PlanningAssetAdapter.finished(world, takeoff));
        assertTrue(accept(world, operation, release));
        // Ticks one at a time for up to 600 ticks and stops as soon as the target block is air, so
        // the run ends at impact.
        for (int tick = 0; tick < 600 && world.func_180495_p(target).func_177230_c() != Blocks.field_150350_a; tick++) host.tick(1);
        // emitted counts the stores this step released. A value of 1 shows exactly one drop, with
        // none repeated.
        assertEquals(1, release.emitted);
        assertTrue(uav.func_70301_a(0).func_190926_b());
        assertTrue(world.func_175623_d(target));
    }

    @Test
    void aircraftHoldingAReleaseStepDropsItsStoreOverTheTarget() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = CruiseMissileTest.join(host, "Pilot");
        WorldServer world = host.overworld;
        EntityWarTechAircraft aircraft = new EntityWarTechAircraft(world);
        aircraft.func_70107_b(0.5D, 64.0D, -899.5D);
        // The aircraft is owned by the player with an empty team string.
        aircraft.setOwnerIdentity(player.func_110124_au(), "");
        aircraft.setLegacyPower(1000);
        aircraft.func_70299_a(0, new ItemStack(WarTechContent.ARTILLERY_AMMO));
        world.func_72838_d(aircraft);
        // One tick after spawning, before its scope and key are read.
        host.tick(1);
        AttackOperation operation = new AttackOperation();
        operation.scope = PlanningAssetRegistry.scope(aircraft);
        operation.state = AttackOperation.State.RUNNING;
        AttackOperation.Step takeoff = step(operation, aircraft, AttackOperation.Action.TAKEOFF);
        AttackOperation.Step release = step(operation, aircraft, AttackOperation.Action.RELEASE);
        // The release point is 60 blocks along x from the spawn at (0.5, -899.5), at height 60.
        release.x = 60; release.y = 60; release.z = -900; release.slot = 0;
        PlanningWorldData.get(world).operations.put(operation.id, operation);
        assertTrue(accept(world, operation, takeoff));
        host.tick(60);
        // Climbed out, it flies on right over its launch point (its target until the release) and stays airborne.
        assertTrue(PlanningAssetAdapter.finished(world, takeoff));
        // The aircraft's x must still be a number after the climb.
        assertFalse(Double.isNaN(aircraft.field_70165_t));
        assertTrue(accept(world, operation, release));
        // The loop ends once slot 0 is empty, meaning the store has left the aircraft, or after
        // 600 ticks.
        for (int tick = 0; tick < 600 && !aircraft.func_70301_a(0).func_190926_b(); tick++) host.tick(1);
        assertEquals(1, release.emitted);
        assertTrue(aircraft.func_70301_a(0).func_190926_b());
    }

    @Test
    void uavSensorPublishesContactsIntoItsTeamIntel() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = CruiseMissileTest.join(host, "Scout");
        WorldServer world = host.overworld;
        ItemStack item = uav(UavPartDefinition.AIRFRAME_RECON, UavPartDefinition.SENSOR_SAR);
        UavMission route = new UavMission();
        // The route observes (120, 63, 60), the very point where the foreign UAV is put, and then
        // returns. writeToStack puts the route on the item before launchPad uses it.
        route.add(new UavWaypoint(120, 63, 60, UavWaypointMode.OBSERVE));
        route.add(new UavWaypoint(0, 0, 0, UavWaypointMode.RETURN));
        route.writeToStack(item);
        EntityCustomUav scout = launchPad(player, new BlockPos(40, 63, 60), item);
        // A second player places this UAV, and it is then given a random owner on team red. That
        // makes it a contact from outside the scout's scope.
        EntityCustomUav foreign = launchPad(host.join("Other"), new BlockPos(120, 63, 60), uav(UavPartDefinition.AIRFRAME_STRIKE));
        foreign.setOwnerIdentity(UUID.randomUUID(), "red");
        player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
        // With an empty hand, the test expects this interaction with the scout to be accepted
        // before the ticks run.
        assertTrue(scout.func_184230_a(player, EnumHand.MAIN_HAND));
        // The planning tick publishes each UAV's buffer every second.
        host.tick(200);
        // Intel is looked up by the scout's scope and the contact by the foreign UAV's key. The
        // contact must be recorded with Kind "aircraft", and cells must not be empty.
        TeamIntelData intel = PlanningWorldData.get(world).intel.get(PlanningAssetRegistry.scope(scout));
        assertNotNull(intel.contacts.get(PlanningAssetRegistry.key(foreign)));
        assertEquals("aircraft", intel.contacts.get(PlanningAssetRegistry.key(foreign)).func_74779_i("Kind"));
        assertFalse(intel.cells.isEmpty());
    }

    /**
     * Builds a step for the carrier's registry key and appends it, so the steps sit in the
     * operation in the order they were made.
     */
    static AttackOperation.Step step(AttackOperation operation, Entity carrier, AttackOperation.Action action) {
        AttackOperation.Step step = new AttackOperation.Step();
        step.asset = PlanningAssetRegistry.key(carrier);
        step.action = action;
        operation.steps.add(step);
        return step;
    }

    /** Accepts and runs the step as the operation scheduler does when it falls due. */
    static boolean accept(WorldServer world, AttackOperation operation, AttackOperation.Step step) {
        // Marks the step accepted at the current world time, as the scheduler does, then returns
        // what execute returns. Every test here requires that to be true.
        step.phase = AttackOperation.Phase.ACCEPTED;
        step.accepted = world.func_82737_E();
        return PlanningAssetAdapter.execute(world, operation, step);
    }
}
