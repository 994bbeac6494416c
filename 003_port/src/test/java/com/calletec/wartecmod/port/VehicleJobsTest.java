/*
 * Drives vehicles, artillery, air defence, the command truck and masts through the booted mod the
 * way a player would. boot() starts one host and world that all the tests share. Each test
 * therefore builds its own stone floor at a separate x offset, from 21000 to 29000, so their
 * blocks and entities stay apart. The helpers cover most actions: join() places a player, deploy()
 * uses an item and returns the entity it made, open() and press() work a panel, and place() and
 * rebind() handle blocks. Targets, drive input and map requests go through WarTechNetwork.CHANNEL,
 * and host.tick advances the server. team() builds the tag that gives a player a team under
 * PlayerPersisted.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.client.FactionCommandClient;
import com.calletec.wartecmod.port.client.GuiIffSelector;
import com.calletec.wartecmod.port.content.CommunicationMastSegmentBlock;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.EntityWarTechMissile;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.garrison.WarTechOptions;
import com.calletec.wartecmod.port.gui.ContainerLegacyEntity;
import com.calletec.wartecmod.port.gui.ContainerLegacyTile;
import com.calletec.wartecmod.port.gui.ContainerModernVehicle;
import com.calletec.wartecmod.port.gui.ContainerTubeArtillery;
import com.calletec.wartecmod.port.integration.PlayerTeamPersistence;
import com.calletec.wartecmod.port.network.FactionCommandRequestMessage;
import com.calletec.wartecmod.port.network.FactionCommandSnapshot;
import com.calletec.wartecmod.port.network.ModernTargetMessage;
import com.calletec.wartecmod.port.network.VehicleInputMessage;
import com.calletec.wartecmod.port.network.WarTechNetwork;
import com.calletec.wartecmod.port.planning.PlanningAssetRegistry;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.HostLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B45-B51: vehicles, artillery and air defence, deployed and worked by a player through the booted mod. */
class VehicleJobsTest {
    /**
     * Set once in boot() and shared by every test. World changes made by one test persist into the
     * next.
     */
    static HostLauncher host;
    static WorldServer world;

    @BeforeAll
    static void boot() throws Exception {
        host = HostLauncher.boot(true);
        world = host.overworld;
        // Crews are the host's option, which another test may have switched on.
        WarTechOptions options = WarTechOptions.get(world);
        options.change(host.join("Player"), options.revision(), false);
    }

    /** A player who joins and walks to the test's own ground at x = o. */
    static EntityPlayerMP join(String name, int o) {
        EntityPlayerMP player = host.join(name);
        // Stands on the y 63 floor that floor() lays, centred on block x o.
        player.func_70107_b(o + 0.5D, 64.0D, 0.5D);
        return player;
    }

    /**
     * Lays stone at y 63 over the rectangle, with both ends included. For example, floor(o - 8,
     * -8, o + 8, 8) covers 17 by 17 blocks.
     */
    static void floor(int x0, int z0, int x1, int z1) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) world.func_175656_a(new BlockPos(x, 63, z), Blocks.field_150348_b.func_176223_P());
    }

    /** The player uses the deploy item on the floor at (x, 63, z); the vehicle that stands there. */
    static <T extends Entity> T deploy(EntityPlayerMP player, Item item, int x, int z, Class<T> type) {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(item));
        // The item is used on the top face of the floor block, so the vehicle should stand one
        // block higher, at y 64.
        item.func_180614_a(player, world, new BlockPos(x, 63, z), EnumHand.MAIN_HAND, EnumFacing.UP, 0.5F, 1.0F, 0.5F);
        // An empty hand afterwards shows the deploy item was used up.
        assertTrue(player.func_184614_ca().func_190926_b());
        // The newest entity in the world's loaded list is taken as the deployed vehicle. type.cast
        // throws if the item made some other kind.
        Entity placed = world.field_72996_f.get(world.field_72996_f.size() - 1);
        assertEquals(new BlockPos(x, 64, z), placed.func_180425_c());
        return type.cast(placed);
    }

    /** An empty-handed right click on the vehicle: its panel opens as the player's container. */
    static <T> T open(EntityPlayerMP player, Entity vehicle, Class<T> container) {
        // The hand is emptied first, so the click opens the panel instead of loading a held item,
        // as the loading tests show.
        player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
        assertTrue(vehicle.func_184230_a(player, EnumHand.MAIN_HAND));
        return assertInstanceOf(container, player.field_71070_bA);
    }

    /** A panel button as the screen sends it. */
    static void press(EntityPlayerMP player, int button) {
        // Sends the button id for the player's open window through the client controller, the same
        // path a button on the screen takes.
        host.minecraft.field_71442_b.func_78756_a(player.field_71070_bA.field_75152_c, button);
    }

    static String said(EntityPlayerMP player) {
        // The unformatted text of the last chat line. Callers compare it against text() of the key
        // they expect.
        return player.chat.get(player.chat.size() - 1).func_150261_e();
    }

    static String text(String key, Object... args) {
        // Renders the translation the same way the mod's message does, so checks compare finished
        // text rather than keys.
        return new TextComponentTranslation(key, args).func_150261_e();
    }

    @Test
    void b46UralIsDrivenFromItsPanelAndHoldsItsDriverUntilStopped() {
        // Each test works thousands of blocks from the others, so floors and entities from earlier
        // tests in the shared world never reach it.
        int o = 21000;
        EntityPlayerMP player = join("UralDriver", o);
        floor(o - 10, -60, o + 20, 10);
        EntityWarTechGroundVehicle ural = deploy(player, WarTechContent.MOBILE_ARTILLERY, o + 6, 0, EntityWarTechGroundVehicle.class);
        ural.setLegacyPower(100_000);
        open(player, ural, ContainerLegacyEntity.class);
        // Button 90 seats the player as driver, as the next assertion checks.
        press(player, 90);
        assertSame(ural, player.func_184187_bx());
        double startZ = ural.field_70161_v;
        for (int tick = 1; tick <= 40; tick++) {
            // Sends full forward input with no turn, numbered by tick, once per tick for 40 ticks.
            // The truck must then have moved more than 3 blocks along z.
            WarTechNetwork.CHANNEL.sendToServer(new VehicleInputMessage(ural.func_145782_y(), 1.0F, 0.0F, 0, tick));
            host.tick(1);
        }
        assertTrue(Math.abs(ural.field_70161_v - startZ) > 3.0D);
        // Getting off while rolling is refused; the vehicle brakes and lets the driver out once stopped.
        player.func_184210_p();
        assertSame(ural, player.func_184187_bx());
        // 80 ticks let the truck brake to a halt. By then the driver is out and the drive speed is
        // 0.
        host.tick(80);
        assertEquals(null, player.func_184187_bx());
        assertEquals(0.0D, ural.getDriveSpeed());
    }

    @Test
    void b47D30DeploysAimsAndItsShellLandsOnTheTarget() {
        int o = 22000;
        EntityPlayerMP player = join("Gunner", o);
        floor(o - 8, -8, o + 8, 8);
        // The second floor is the target ground, 200 blocks out along z. A hit shows up as (o, 63,
        // 200) turning to air.
        floor(o - 3, 197, o + 3, 203);
        EntityTubeArtillery gun = deploy(player, WarTechContent.D30, o + 4, 0, EntityTubeArtillery.class);
        // Four rounds go in slot 0; after one shot, three remain.
        gun.func_70299_a(0, new ItemStack(WarTechContent.ARTILLERY_AMMO, 4));
        ContainerTubeArtillery panel = open(player, gun, ContainerTubeArtillery.class);
        assertSame(gun, panel.vehicle);

        // Stowed and unpowered, the gun refuses to fire and says why.
        WarTechNetwork.CHANNEL.sendToServer(new ModernTargetMessage(gun.func_145782_y(), 0, o, 63, 200, 0, false));
        press(player, 0);
        assertEquals(text("calletec.tube.stowed"), said(player));
        // Button 1 unstows the gun. After 101 ticks the next fire press is refused, this time for
        // lack of power.
        press(player, 1);
        host.tick(101);
        press(player, 0);
        assertEquals(text("calletec.tube.power"), said(player));
        // A target inside the minimum range is refused.
        WarTechNetwork.CHANNEL.sendToServer(new ModernTargetMessage(gun.func_145782_y(), 0, o + 4, 63, 30, 0, false));
        assertEquals(text("calletec.tube.range", 80, 1200), said(player));

        gun.setLegacyPower(100_000);
        press(player, 0);
        assertTrue(gun.isFiring());
        // Ticks until the target block is air, or for at most 600 ticks.
        for (int tick = 0; tick < 600 && world.func_175623_d(new BlockPos(o, 63, 200)) == false; tick++) host.tick(1);
        assertTrue(world.func_175623_d(new BlockPos(o, 63, 200)));
        assertEquals(3, gun.func_70301_a(0).func_190916_E());
        // One shot cost 500 of the 100,000 power.
        assertEquals(99_500, gun.getLegacyPower());
        // Another player's hands are refused.
        EntityPlayerMP stranger = join("Outsider", o);
        // The stranger is not the owner, so the click is refused and no artillery panel opens.
        gun.func_184230_a(stranger, EnumHand.MAIN_HAND);
        assertEquals(text("calletec.tube.denied"), said(stranger));
        assertFalse(stranger.field_71070_bA instanceof ContainerTubeArtillery);
    }

    @Test
    void b48GradSalvoFromItsPanelLandsOnTheTargetRow() {
        int o = 23000;
        EntityPlayerMP player = join("Battery", o);
        floor(o - 8, -8, o + 8, 8);
        // The target floor spans x from o - 64 to o + 56 and z from 236 to 356, around the aim
        // point (o - 4, 300). Scattered rockets therefore land on stone and leave craters that can
        // be counted.
        floor(o - 64, 236, o + 56, 356);
        EntityModernVehicle grad = deploy(player, WarTechContent.GRAD, o - 4, 0, EntityModernVehicle.class);
        // Two rockets go in slots 0 and 1, so a full salvo is two shots.
        for (int slot = 0; slot < 2; slot++) grad.func_70299_a(slot, new ItemStack(WarTechContent.GRAD_ROCKET));
        grad.setLegacyPower(250_000);
        open(player, grad, ContainerModernVehicle.class);
        WarTechNetwork.CHANNEL.sendToServer(new ModernTargetMessage(grad.func_145782_y(), 0, o - 4, 63, 300, 0, false));
        assertTrue(grad.hasTarget(0));
        // Stowed, the salvo button queues nothing.
        press(player, 0);
        assertEquals(0, grad.getQueuedShots());
        press(player, 1);
        // Loading starts the launcher's reload.
        host.tick(500);
        press(player, 0);
        // After unstowing and 500 ticks of reload, the salvo queues one shot per loaded rocket,
        // which is 2.
        assertEquals(2, grad.getQueuedShots());
        int craters = 0;
        // Runs until no shot is queued and no missile is alive, or for at most 1200 ticks.
        for (int tick = 0; tick < 1200 && (grad.getQueuedShots() > 0
                || world.field_72996_f.stream().anyMatch(e -> e instanceof EntityWarTechMissile && !e.field_70128_L)); tick++) host.tick(1);
        // The rockets scatter about the aim point; their warheads break the ground where they land.
        for (int x = o - 64; x <= o + 56; x++)
            for (int z = 236; z <= 356; z++) if (world.func_175623_d(new BlockPos(x, 63, z))) craters++;
        assertTrue(craters > 0);
        assertEquals(0, grad.loadedCount());
        // The two rockets took 5,000 of the 250,000 power in all.
        assertEquals(245_000, grad.getLegacyPower());
    }

    @Test
    void b49OsaLoadedByHandInterceptsAHostileMissile() {
        int o = 24000;
        EntityPlayerMP player = join("Crew", o);
        // The crew is on team ALPHA, and the hostile below is on BRAVO.
        player.getEntityData().func_74782_a("PlayerPersisted", team("ALPHA"));
        floor(o - 8, -8, o + 8, 8);
        EntityModernVehicle osa = deploy(player, WarTechContent.OSA, o, -4, EntityModernVehicle.class);
        osa.setLegacyPower(1_200_000);
        // Two rounds, one a click (a round may malfunction: 5% at tier 1).
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(WarTechContent.ITEM_MISSILE_ANTI_AIR_TIER_1, 2));
        // Each use loads one round from the stack of two, so two uses load both.
        assertTrue(osa.func_184230_a(player, EnumHand.MAIN_HAND));
        assertTrue(osa.func_184230_a(player, EnumHand.MAIN_HAND));
        assertEquals(2, osa.loadedCount());
        open(player, osa, ContainerModernVehicle.class);
        press(player, 1);
        press(player, 5);
        // Loading starts the launcher's reload.
        host.tick(240);
        // Deployed, a launcher takes no more rounds by hand.
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(WarTechContent.ITEM_MISSILE_ANTI_AIR_TIER_1));
        // Once deployed, the launcher refuses rounds by hand and tells the player to stow first.
        osa.func_184230_a(player, EnumHand.MAIN_HAND);
        assertEquals(text("calletec.modern.error.stow"), said(player));

        // An anonymous subclass sets the guidance fields in its initializer, so the flight is
        // aimed at the launcher's ground at (o, -4).
        EntityWarTechBase hostile = new EntityWarTechBase(world, WarTechEntityProfile.STRATEGIC_FLIGHT) {
            { guidanceTarget = true; targetX = o; targetZ = -4.0D; }
        };
        // With no owner UUID and team BRAVO, the flight is hostile to the ALPHA crew.
        hostile.setOwnerIdentity(null, "BRAVO");
        hostile.func_70107_b(o + 150.0D, 110.0D, -4.0D);
        hostile.field_70159_w = -1.5D;
        world.func_72838_d(hostile);
        // The test moves the hostile itself by its x motion each tick at a fixed height of 110.
        // Starting 150 blocks east and moving 1.5 blocks a tick, it is over the launcher after 100
        // ticks.
        for (int tick = 0; tick < 400 && !hostile.field_70128_L; tick++) {
            hostile.func_70107_b(hostile.field_70165_t + hostile.field_70159_w, 110.0D, -4.0D);
            host.tick(1);
        }
        assertTrue(hostile.field_70128_L);
        // At least one round has left the launcher. Since a round can malfunction, the test does
        // not require both to fire.
        assertTrue(osa.loadedCount() < 2);
    }

    @Test
    void b50PatriotSiteDeployedFromItsPanelFiresAtAHostileItsTeamRadarHolds() {
        int o = 27000;
        TileEntityWarTechMachine sam = patriotSite(join("Site", o), o);
        EntityWarTechBase hostile = hostileFlyingAt(o);
        for (int tick = 0; tick < 400 && !hostile.field_70128_L; tick++) {
            hostile.func_70107_b(hostile.field_70165_t + hostile.field_70159_w, 110.0D, 0.0D);
            host.tick(1);
        }
        assertTrue(hostile.field_70128_L);
        // Each launch costs a round and 50,000 power.
        assertEquals(1_000_000L - 50_000L * (2 - sam.getSamAmmoCount()), sam.getPower());
        assertTrue(sam.getSamAmmoCount() < 2);
    }

    @Test
    void b50PatriotCellEmptiedWhileItsCapOpensFiresFromTheCellStillLoaded() {
        int o = 29000;
        TileEntityWarTechMachine sam = patriotSite(join("Cells", o), o);
        EntityWarTechBase hostile = hostileFlyingAt(o);
        // Moves the hostile in until the site picks a launch cell, at which point getSamChannel
        // turns non-negative.
        for (int tick = 0; tick < 400 && sam.getSamChannel() < 0; tick++) {
            hostile.func_70107_b(hostile.field_70165_t + hostile.field_70159_w, 110.0D, 0.0D);
            host.tick(1);
        }
        // The cell whose cap opens is emptied (as a hopper pulls it) before the shot: the round comes from the other cell.
        assertEquals(1, sam.func_70298_a(sam.getSamChannel(), 1).func_190916_E());
        // Then ticks until the power drops, which marks a launch, for at most 100 ticks.
        for (int tick = 0; tick < 100 && sam.getPower() == 1_000_000L; tick++) {
            hostile.func_70107_b(hostile.field_70165_t + hostile.field_70159_w, 110.0D, 0.0D);
            host.tick(1);
        }
        // Exactly one launch happened, from the other cell: 950,000 power and no rounds left.
        assertEquals(950_000L, sam.getPower());
        assertEquals(0, sam.getSamAmmoCount());
    }

    /** An ALPHA Patriot site beside its team's deployed radar, two cells loaded, switched on from its panel. */
    private TileEntityWarTechMachine patriotSite(EntityPlayerMP player, int o) {
        // The site takes its team from the player who places it, so the team is set before the
        // radar and the launcher.
        player.getEntityData().func_74782_a("PlayerPersisted", team("ALPHA"));
        floor(o - 8, -8, o + 8, 8);
        EntityModernVehicle radar = deploy(player, WarTechContent.RADAR_9S18, o - 4, 0, EntityModernVehicle.class);
        radar.setLegacyPower(1_200_000);
        open(player, radar, ContainerModernVehicle.class);
        // Button 1 on the radar panel puts the radar to work for the team, with 1,200,000 power.
        press(player, 1);
        BlockPos site = new BlockPos(o + 3, 64, 0);
        // Placed on the floor block below, so the launcher stands at (o + 3, 64, 0).
        place(player, WarTechContent.PATRIOT_LAUNCHER, site);
        TileEntityWarTechMachine sam = (TileEntityWarTechMachine) world.func_175625_s(site);
        // Two cells loaded: a round may malfunction (3% at tier 2).
        sam.func_70299_a(0, new ItemStack(WarTechContent.ITEM_MISSILE_ANTI_AIR_TIER_2));
        sam.func_70299_a(1, new ItemStack(WarTechContent.ITEM_MISSILE_ANTI_AIR_TIER_2));
        sam.setPower(1_000_000L);
        // Right-clicking the powered launcher must open its ContainerLegacyTile panel, where
        // button 0 switches the site on.
        assertTrue(WarTechContent.PATRIOT_LAUNCHER.func_180639_a(world, site, world.func_180495_p(site), player, EnumHand.MAIN_HAND, EnumFacing.UP, 0.5F, 0.5F, 0.5F));
        assertInstanceOf(ContainerLegacyTile.class, player.field_71070_bA);
        press(player, 0);
        assertTrue(sam.isSamEnabled());
        // 100 ticks pass before the site is handed to the test.
        host.tick(100);
        return sam;
    }

    /** A BRAVO flight 240 blocks east of the site at x o + 3, 110 high, heading west at 1.5 a tick. */
    private EntityWarTechBase hostileFlyingAt(int o) {
        EntityWarTechBase hostile = new EntityWarTechBase(world, WarTechEntityProfile.STRATEGIC_FLIGHT) {
            { guidanceTarget = true; targetX = o + 3; }
        };
        hostile.setOwnerIdentity(null, "BRAVO");
        // Starts at x o + 240, 110 high, moving -1.5 a tick. Callers also move it by hand every
        // tick.
        hostile.func_70107_b(o + 240.0D, 110.0D, 0.0D);
        hostile.field_70159_w = -1.5D;
        world.func_72838_d(hostile);
        return hostile;
    }

    @Test
    void b50TorAndPantsirLoadedByHandAndThePantsirGunsDownAHostileFromItsBelt() {
        int o = 28000;
        EntityPlayerMP player = join("Shorad", o);
        player.getEntityData().func_74782_a("PlayerPersisted", team("ALPHA"));
        floor(o - 8, -8, o + 8, 8);
        // The Tor takes its rounds by hand, one a click; a belt it does not take, so that click opens its panel.
        EntityWarTechGroundVehicle tor = deploy(player, WarTechContent.MOBILE_AIR_DEFENSE, o + 4, -4, EntityWarTechGroundVehicle.class);
        // Four rounds in hand, loaded one per click, give four rounds of drive ammo.
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(WarTechContent.ITEM_MISSILE_ANTI_AIR_TIER_1, 4));
        for (int i = 0; i < 4; i++) assertTrue(tor.func_184230_a(player, EnumHand.MAIN_HAND));
        assertEquals(4, tor.getDriveAmmo());
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(WarTechContent.PANTSIR_30MM_BELT));
        // The click with the belt still succeeds, but it opens the panel instead of loading.
        assertTrue(tor.func_184230_a(player, EnumHand.MAIN_HAND));
        assertInstanceOf(ContainerLegacyEntity.class, player.field_71070_bA);
        // The Pantsir takes the belt into a cell.
        EntityWarTechGroundVehicle pantsir = deploy(player, WarTechContent.MOBILE_AIR_DEFENSE, o + 4, 4, EntityWarTechGroundVehicle.class);
        // This setVisual call is the only setup difference from the first vehicle, and with it the
        // belt is taken.
        pantsir.setVisual("mobile_air_defense", 1);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(WarTechContent.PANTSIR_30MM_BELT));
        assertTrue(pantsir.func_184230_a(player, EnumHand.MAIN_HAND));
        // The empty hand shows the belt was used up.
        assertTrue(player.func_184614_ca().func_190926_b());
        // Deployed by a radar of its team, it guns down a hostile flying over.
        EntityModernVehicle radar = deploy(player, WarTechContent.RADAR_9S18, o - 4, 0, EntityModernVehicle.class);
        radar.setLegacyPower(1_200_000);
        open(player, radar, ContainerModernVehicle.class);
        // The team radar is deployed before the vehicle, and the vehicle then deploys from its
        // panel with button 91.
        press(player, 1);
        pantsir.setLegacyPower(100_000);
        open(player, pantsir, ContainerLegacyEntity.class);
        press(player, 91);
        // After 121 ticks the belt shows as 600 gun rounds.
        host.tick(121);
        assertEquals(600, pantsir.getPantsirGunRounds());

        EntityWarTechBase hostile = new EntityWarTechBase(world, WarTechEntityProfile.STRATEGIC_FLIGHT) {
            { guidanceTarget = true; targetX = o + 4; targetZ = 4.0D; }
        };
        hostile.setOwnerIdentity(null, "BRAVO");
        hostile.func_70107_b(o + 150.0D, 110.0D, 4.0D);
        hostile.field_70159_w = -1.5D;
        world.func_72838_d(hostile);
        // The hostile is moved by hand at height 110 along z 4, over the vehicle, for at most 300
        // ticks.
        for (int tick = 0; tick < 300 && !hostile.field_70128_L; tick++) {
            hostile.func_70107_b(hostile.field_70165_t + hostile.field_70159_w, 110.0D, 4.0D);
            host.tick(1);
        }
        assertTrue(hostile.field_70128_L);
        assertTrue(pantsir.isPantsirGunsFiring());
        // Every burst is logged with its rounds, and the kill is the Pantsir's.
        NBTTagCompound summary = PlanningWorldData.get(world).defense("team:ALPHA").summary(PlanningAssetRegistry.key(pantsir));
        assertTrue(summary.func_74762_e("GunBursts") > 0);
        assertEquals(600 - pantsir.getPantsirGunRounds(), summary.func_74762_e("GunRounds"));
        assertEquals(1, summary.func_74762_e("Intercepted"));
        // Twenty ticks after the kill, with nothing left to shoot at, the guns are no longer
        // firing.
        host.tick(20);
        assertFalse(pantsir.isPantsirGunsFiring());
    }

    @Test
    void b45CommandTruckMapAnswersADeployedTruckOnly() {
        int o = 25000;
        EntityPlayerMP player = join("Commander", o);
        player.getEntityData().func_74782_a("PlayerPersisted", team("DELTA"));
        floor(o - 8, -8, o + 8, 8);
        EntityWarTechGroundVehicle truck = deploy(player, WarTechContent.COMMAND_TRUCK, o, 4, EntityWarTechGroundVehicle.class);
        deploy(player, WarTechContent.RADAR_9S18, o - 4, -4, EntityModernVehicle.class);
        open(player, truck, ContainerLegacyEntity.class);
        // Opening the truck panel alone leaves the client snapshot with no nodes.
        assertEquals(0, FactionCommandClient.getSnapshot().nodes.length);
        // A stowed truck sends no map.
        WarTechNetwork.CHANNEL.sendToServer(new FactionCommandRequestMessage(truck.func_145782_y(), o + 0.5D, 4.0D, 256));
        assertEquals(0L, FactionCommandClient.getSnapshot().generatedAt);
        // Button 91 deploys the truck. After 4 ticks the same request is answered with a
        // timestamped snapshot.
        press(player, 91);
        assertTrue(truck.isDeployed());
        host.tick(4);
        WarTechNetwork.CHANNEL.sendToServer(new FactionCommandRequestMessage(truck.func_145782_y(), o + 0.5D, 4.0D, 256));
        assertTrue(FactionCommandClient.getSnapshot().generatedAt > 0L);
        // The terrain carries 48 × 27 = 1,296 colour entries.
        assertEquals(48 * 27, FactionCommandClient.getSnapshot().terrain.colors.length);
        // The team's 9S18 radar has no launcher: the map shows no air-defence battery.
        for (FactionCommandSnapshot.Node node : FactionCommandClient.getSnapshot().nodes) assertTrue(node.type != 3);
    }

    @Test
    void b51MastRaisesItsSegmentsAndTheRelayIsReboundOnlyWhenFreeOrFriendly() throws Exception {
        int o = 26000;
        EntityPlayerMP owner = join("Signals", o);
        floor(o + 20, 20, o + 30, 30);
        BlockPos relay = new BlockPos(o + 26, 64, 26);
        // The relay is placed before the owner has a team, so it starts out unteamed.
        place(owner, WarTechContent.AIR_RAID_SIREN_RELAY, relay);
        owner.getEntityData().func_74782_a("PlayerPersisted", team("ALPHA"));
        place(owner, WarTechContent.LONG_RANGE_COMMUNICATION_MAST, new BlockPos(o + 22, 64, 22));
        // The mast takes the placer's team, ALPHA.
        assertEquals("ALPHA", ((TileEntityWarTechMachine) world.func_175625_s(new BlockPos(o + 22, 64, 22))).getOwnerTeam());
        // A raised mast has its top segment at y 70, six blocks above its base.
        assertTrue(world.func_180495_p(new BlockPos(o + 22, 70, 22)).func_177229_b(CommunicationMastSegmentBlock.TOP));
        // Under a roof the mast stands alone.
        world.func_175656_a(new BlockPos(o + 28, 68, 22), Blocks.field_150348_b.func_176223_P());
        place(owner, WarTechContent.LONG_RANGE_COMMUNICATION_MAST, new BlockPos(o + 28, 64, 22));
        assertTrue(world.func_175623_d(new BlockPos(o + 28, 65, 22)));

        // The relay was placed unteamed: anyone may bind it, then only its team.
        EntityPlayerMP stranger = join("Stranger", o);
        stranger.getEntityData().func_74782_a("PlayerPersisted", team("BRAVO"));
        // The BRAVO stranger binds the free relay, so its owner team becomes BRAVO.
        rebind(stranger, relay);
        assertEquals("BRAVO", ((TileEntityWarTechMachine) world.func_175625_s(relay)).getOwnerTeam());
        // The ALPHA owner's rebind is refused, and the relay stays BRAVO.
        rebind(owner, relay);
        assertEquals("BRAVO", ((TileEntityWarTechMachine) world.func_175625_s(relay)).getOwnerTeam());

        // The configurator in the air opens the IFF selector; the team picked there is the player's.
        WarTechContent.WARTECH_IFF_CONFIGURATOR.func_77659_a(host.minecraft.field_71441_e, host.minecraft.field_71439_g, EnumHand.MAIN_HAND);
        GuiScreen selector = assertInstanceOf(GuiIffSelector.class, host.minecraft.field_71462_r);
        // Third button of the column centred on the 427x240 screen.
        selector.mouseClick(427 / 2 - 99, 240 / 2 - 80 + 2 * 22 + 1, 0);
        // The pick is read back from stranger, the player who joined last, and the screen closes
        // afterwards.
        assertEquals("CHARLIE", PlayerTeamPersistence.getPlayerTeam(stranger));
        assertEquals(null, host.minecraft.field_71462_r);
    }

    static void place(EntityPlayerMP player, net.minecraft.block.Block block, BlockPos pos) {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(block));
        // Uses the block's item on the block below pos, so the placed block lands at pos.
        Item.func_150898_a(block).func_180614_a(player, world, pos.func_177977_b(), EnumHand.MAIN_HAND, EnumFacing.UP, 0.5F, 1.0F, 0.5F);
        assertSame(block, world.func_180495_p(pos).func_177230_c());
    }

    /** A sneaking right click with the IFF configurator. */
    static void rebind(EntityPlayerMP player, BlockPos pos) {
        // Sneaking is switched on first, so the click with the configurator counts as a sneaking
        // use.
        player.func_70095_a(true);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(WarTechContent.WARTECH_IFF_CONFIGURATOR));
        assertTrue(world.func_180495_p(pos).func_177230_c().func_180639_a(world, pos, world.func_180495_p(pos), player,
                EnumHand.MAIN_HAND, EnumFacing.UP, 0.5F, 0.5F, 0.5F));
    }

    /**
     * The WarTechTeam tag that tests store as a player's PlayerPersisted data to give that player
     * a team.
     */
    static NBTTagCompound team(String name) {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74778_a("WarTechTeam", name);
        return tag;
    }
}
