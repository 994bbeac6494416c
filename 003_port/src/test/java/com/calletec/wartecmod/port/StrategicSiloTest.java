/*
 * Drives the silo system end to end on a booted host in a fixed order: a site is placed, checked
 * and built, and the built core is charged, targeted, armed and fired at stone 600 blocks away.
 * The same core then intercepts an incoming missile, flashes its lights while armed and fires from
 * an HBM detonator link, a TEL takes a target, erects and fires, and the refusals come last. The
 * ordered tests share the static world, player and core, so each relies on what the earlier ones
 * leave, and several wait until the core unlocks before returning. Silo actions reach the server
 * as SiloActionMessage packets sent from the player's open silo container.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.client.GuiMissileSilo;
import com.calletec.wartecmod.port.content.PortItem;
import com.calletec.wartecmod.port.content.SiloLightBlock;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.entity.EntitySiloInterceptor;
import com.calletec.wartecmod.port.entity.EntityStrategicMissile;
import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.entity.StrategicSystemProfile;
import com.calletec.wartecmod.port.entity.TelBallisticTrajectory;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.gui.ContainerMissileSilo;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.network.MissileTrackingService;
import com.calletec.wartecmod.port.network.SiloActionMessage;
import com.calletec.wartecmod.port.network.TelTargetMessage;
import com.calletec.wartecmod.port.network.WarTechNetwork;
import com.calletec.wartecmod.port.silo.HbmSiloHatch;
import com.calletec.wartecmod.port.silo.SiloDetonator;
import com.calletec.wartecmod.port.silo.SiloGeometry;
import com.calletec.wartecmod.port.silo.SiloStructure;
import com.hbm.api.energymk2.IEnergyProviderMK2;
import com.hbm.interfaces.IBomb;
import com.hbm.items.ModItems;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.HostLauncher;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** B52–B57: the missile silo built, programmed, armed and launched; its ABM defence, lights, detonators and the TEL. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StrategicSiloTest {
    /**
     * Created once with the class; designator() puts it in the ballistic launcher's target slot in
     * b56.
     */
    private static final Item DESIGNATOR = new PortItem("StrategicTestDesignator", null, 1);
    /**
     * Where the first site block goes; the built core ends up 26 below the anchor the site
     * reports, not at this position.
     */
    private static final BlockPos SITE = new BlockPos(1000, 64, 1000);
    private static HostLauncher host;
    private static WorldServer world;
    private static EntityPlayerMP player;
    /**
     * Set in b52 after the build and read by every later ordered test; it is looked up again after
     * the rebuild, which may leave a new tile at that position.
     */
    private static TileEntityMissileSilo core;

    /**
     * Boots a fresh host and rebinds host and world before joining, so each call discards the
     * previous world; the team is stored as WarTechTeam inside a PlayerPersisted compound in the
     * player's entity data, and ALPHA given here matches the radar team used in b54.
     */
    private static EntityPlayerMP join(String name, String team) throws Exception {
        host = HostLauncher.boot(true);
        world = host.overworld;
        EntityPlayerMP joined = host.join(name);
        NBTTagCompound persisted = new NBTTagCompound();
        persisted.func_74778_a("WarTechTeam", team);
        joined.getEntityData().func_74782_a("PlayerPersisted", persisted);
        return joined;
    }

    /** A laser designator (any item whose registry path names one) holding a saved target. */
    private static ItemStack designator(int x, int y, int z) {
        ItemStack stack = new ItemStack(DESIGNATOR);
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("TargetX", x);
        tag.func_74768_a("TargetY", y);
        tag.func_74768_a("TargetZ", z);
        stack.func_77982_d(tag);
        return stack;
    }

    /** An HBM power source: a tile holding HE. */
    private static final class PowerSource extends TileEntity implements IEnergyProviderMK2 {
        /**
         * Holds the amount only; b53 shows the core taking all of it in one tick, leaving 0.
         */
        long power;

        @Override public long getPower() { return power; }
        @Override public void setPower(long value) { power = value; }
    }

    /** Draws a frame of the open screen (which sets its buttons' visibility) and clicks at the point. */
    private static void click(int x, int y) throws Exception {
        GuiScreen screen = host.minecraft.field_71462_r;
        screen.func_73863_a(x, y, 0.0F);
        screen.mouseClick(x, y, 0);
    }

    /**
     * Ticks one at a time, checking done before each tick, and stops at max without failing, so a
     * timeout shows up only in the assertions that follow.
     */
    private static void tickUntil(int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) host.tick(1);
    }

    /** Opens the silo screen at the block, as a right click does, and sends the screen's action. */
    private static void press(BlockPos at, int action, int x, int y, int z) {
        // Stands the player one block above the block and 2.5 blocks toward +z before any screen
        // is opened.
        player.func_70107_b(at.func_177958_n() + 0.5D, at.func_177956_o() + 1.0D, at.func_177952_p() + 2.5D);
        // Opens GUI 88 only when the open container is not already a silo container for this
        // position, so repeated presses on one block reuse its window id, while a press on another
        // block opens a new one.
        if (!(player.field_71070_bA instanceof ContainerMissileSilo) || !((ContainerMissileSilo) player.field_71070_bA).source.func_174877_v().equals(at))
            player.openGui(WarTechReforged.instance, 88, world, at.func_177958_n(), at.func_177956_o(), at.func_177952_p());
        // The message carries the current window id, the block, the action and its x, y, z; these
        // tests use 0 to check a site, 1 to build, 2 to set a target, 4 to launch, 5 to open the
        // hatch, 9 to toggle arming and 10 to enable defence.
        WarTechNetwork.CHANNEL.sendToServer(new SiloActionMessage(player.field_71070_bA.field_75152_c, at, action, x, y, z));
    }

    @Test
    @Order(1)
    void b52PlaceCheckAndBuild() throws Exception {
        player = join("SiloOwner", "ALPHA");
        player.field_71075_bZ.field_75098_d = true;
        // After the block state is set, the block's placement call runs with the player, so the
        // tile is set up as a player placement would leave it.
        world.func_175656_a(SITE, WarTechContent.MISSILE_SILO.func_176223_P());
        WarTechContent.MISSILE_SILO.func_180633_a(world, SITE, world.func_180495_p(SITE), player, new ItemStack(WarTechContent.MISSILE_SILO));
        TileEntityMissileSilo site = (TileEntityMissileSilo) world.func_175625_s(SITE);
        // Action 0 only checks the site; action 1 starts a build that runs over ticks, so the loop
        // waits up to 2000 ticks for builtStructure.
        press(SITE, 0, 0, 0, 0);
        assertEquals("silo.state.site_ok", site.status);
        press(SITE, 1, 0, 0, 0);
        assertEquals("silo.state.building", site.status);
        tickUntil(2000, () -> site.builtStructure);
        // The launch core sits 26 below the anchor, under a closed HBM hatch; the site became deck.
        BlockPos anchor = site.siteAnchor();
        assertEquals(WarTechContent.SILO_START, world.func_180495_p(anchor.func_177979_c(26)).func_177230_c());
        core = (TileEntityMissileSilo) world.func_175625_s(anchor.func_177979_c(26));
        assertTrue(core.builtStructure && core.isStarter());
        assertNotNull(HbmSiloHatch.get(world, core.hatchPos));
        assertEquals(WarTechContent.SILO_DECK, world.func_180495_p(SITE).func_177230_c());
        // The site console, linked to the live core, shows the site row on the client: renovate rebuilds the silo, reopen opens it again.
        BlockPos console = SiloGeometry.at(anchor, core.facing, 0, -4, 6);
        TileEntityMissileSilo panel = (TileEntityMissileSilo) world.func_175625_s(console);
        player.func_70107_b(console.func_177958_n() + 0.5D, console.func_177956_o() + 1.0D, console.func_177952_p() + 2.5D);
        player.openGui(WarTechReforged.instance, 88, world, console.func_177958_n(), console.func_177956_o(), console.func_177952_p());
        // click(220, 20) hits the renovate button: it gives the panel a buildIndex of 0 or more
        // and locks the core, and the rebuild is done once buildIndex turns negative.
        click(220, 20);
        assertTrue(panel.buildIndex >= 0 && core.constructionLocked);
        tickUntil(3000, () -> panel.buildIndex < 0);
        // The core is looked up again at the same place, and the panel must now link to that
        // tile's position.
        core = (TileEntityMissileSilo) world.func_175625_s(anchor.func_177979_c(26));
        assertTrue(core.builtStructure && panel.linkedStart.equals(core.func_174877_v()));
        // A different window id after click(300, 20) shows that the reopen button opened a new
        // silo screen instead of keeping the old window.
        int window = player.field_71070_bA.field_75152_c;
        click(300, 20);
        assertTrue(player.field_71070_bA.field_75152_c != window && host.minecraft.field_71462_r instanceof GuiMissileSilo);
    }

    @Test
    @Order(2)
    void b53ProgramArmAndLaunch() {
        BlockPos at = core.func_174877_v();
        // The target is 600 blocks along z from the site, with stone placed under it so the blast
        // shows up as that block turning to air.
        BlockPos target = new BlockPos(1000, 64, 1600);
        world.func_175656_a(target.func_177977_b(), Blocks.field_150348_b.func_176223_P());
        // Metadata 0 gives a TOPOL_M missile, as the check after launch confirms.
        core.func_70299_a(0, new ItemStack(WarTechContent.STRATEGIC_MISSILE, 1, 0));
        // An HBM power source beside the core charges it through HBM's grid.
        PowerSource source = new PowerSource();
        source.power = core.getMaxPower();
        // The source sits on the core's east side for one tick and is then removed, so no more
        // power arrives and the launch cost below can be checked as exactly 75,000.
        world.func_175690_a(at.func_177974_f(), source);
        host.tick(1);
        assertEquals(core.getMaxPower(), core.getPower());
        assertEquals(0L, source.power);
        world.func_175713_t(at.func_177974_f());
        // Action 2 takes the target from its x, y, z fields; the client's copy of the silo must
        // then show the same target and power.
        press(at, 2, target.func_177958_n(), target.func_177956_o(), target.func_177952_p());
        assertTrue(core.hasTarget());
        // The client's silo holds the server's state.
        TileEntityMissileSilo shown = (TileEntityMissileSilo) host.minecraft.field_71441_e.func_175625_s(at);
        assertEquals(target, shown.target);
        assertEquals(core.getMaxPower(), shown.getPower());
        // Arming (9) must make the core launch-ready before launch (4) sets phase 1; phase 2 comes
        // once the missile is out, and the core then holds its entity id.
        press(at, 9, 0, 0, 0);
        assertTrue(core.isLaunchReady());
        press(at, 4, 0, 0, 0);
        assertEquals(1, core.phase);
        tickUntil(200, () -> core.phase == 2);
        EntityStrategicMissile missile = (EntityStrategicMissile) world.func_175733_a(core.getLaunchId());
        assertTrue(missile.isSiloLaunch() && missile.getStrategicSystem() == StrategicSystemProfile.TOPOL_M);
        assertTrue(core.func_70301_a(0).func_190926_b());
        assertEquals(core.getMaxPower() - 75_000L, core.getPower());
        // The missile must end within one block of the target centre (1000.5, 64, 1600.5).
        tickUntil(2000, () -> missile.field_70128_L);
        // The warhead went off on the target: the stone under it is gone.
        assertTrue(missile.field_70128_L && missile.func_174791_d().func_72438_d(new Vec3d(1000.5D, 64.0D, 1600.5D)) < 1.0D);
        assertTrue(world.func_175623_d(target.func_177977_b()));
        // Waits for the core to unlock so the next test can load it and send actions.
        tickUntil(400, () -> !core.locked());
    }

    @Test
    @Order(3)
    void b54DefenceSiloBringsDownIncomingMissile() throws Exception {
        BlockPos at = core.func_174877_v();
        // An interceptor in slot 0, full power and defence switched on with action 10 prepare the
        // core to fire at a contact.
        core.func_70299_a(0, new ItemStack(WarTechContent.SILO_INTERCEPTOR));
        core.setPower(core.getMaxPower());
        press(at, 10, 0, 0, 0);
        assertTrue(core.isDefenseEnabled());
        EntityStrategicMissile incoming = new EntityStrategicMissile(world);
        // The incoming missile belongs to team BRAVO, is aimed at the silo site and starts 300
        // blocks east at y 70.
        incoming.configureBoost(StrategicSystemProfile.TOPOL_M, 1000.5D, 64, 1000.5D, null, "BRAVO");
        incoming.func_70107_b(1300.5D, 70.0D, 1000.5D);
        world.func_72838_d(incoming);
        Entity[] shot = new Entity[1];
        tickUntil(600, () -> {
            // A friendly radar beside the silo holds the contact.
            MissileTrackingService.updateRadarSweep(world, 7700, 1000.5D, 70.0D, 1000.5D, 2000.0D, 2000.0D, 24, "ALPHA", 1);
            // Records the first interceptor that the core's launch id resolves to during the wait;
            // shot is an array so the lambda can write to it.
            if (shot[0] == null && core.getLaunchId() != null && world.func_175733_a(core.getLaunchId()) instanceof EntitySiloInterceptor)
                shot[0] = world.func_175733_a(core.getLaunchId());
            // The wait ends once the incoming missile is falling debris or has been removed.
            return incoming.isFallingDebris() || incoming.field_70128_L;
        });
        assertNotNull(shot[0]);
        // Passes if the missile is debris, or else removed while disarmed; a missile removed while
        // still armed fails.
        assertTrue(incoming.isFallingDebris() || incoming.field_70128_L && !incoming.isArmed());
        assertTrue(core.func_70301_a(0).func_190926_b());
        // Waits for the debris to finish and the core to unlock before the next test.
        tickUntil(600, () -> incoming.field_70128_L);
        tickUntil(400, () -> !core.locked());
    }

    @Test
    @Order(4)
    void b55LightsFlashWhileArmed() {
        BlockPos at = core.func_174877_v();
        // The first lamp of the structure; mode 0 is its state while the core is not armed.
        BlockPos lamp = SiloStructure.lights(core.anchor, core.facing).get(0);
        assertEquals(0, (int) world.func_180495_p(lamp).func_177229_b(SiloLightBlock.MODE));
        // Metadata 2 loads a different missile than b53; only arming is tested here, and nothing
        // is launched.
        core.func_70299_a(0, new ItemStack(WarTechContent.STRATEGIC_MISSILE, 1, 2));
        core.setPower(core.getMaxPower());
        press(at, 9, 0, 0, 0);
        assertTrue(core.isLaunchReady());
        host.tick(1);
        // Two readings five ticks apart must both be non-zero and differ from each other.
        int first = world.func_180495_p(lamp).func_177229_b(SiloLightBlock.MODE);
        host.tick(5);
        int second = world.func_180495_p(lamp).func_177229_b(SiloLightBlock.MODE);
        assertTrue(first != 0 && second != 0 && first != second);
        // A second action 9 disarms the core, and one tick later the lamp is back at mode 0.
        press(at, 9, 0, 0, 0);
        host.tick(1);
        assertEquals(0, (int) world.func_180495_p(lamp).func_177229_b(SiloLightBlock.MODE));
    }

    @Test
    @Order(5)
    void b56DetonatorFiresLinkedSiloAndBallisticLauncherAnswers() {
        BlockPos at = core.func_174877_v();
        ItemStack detonator = new ItemStack(ModItems.detonator_multi);
        player.func_184611_a(EnumHand.MAIN_HAND, detonator);
        player.func_71053_j();
        // With the player flag from func_70095_a set, the block call on the core with the multi
        // detonator stores a link (count 1); with the flag cleared, the same call fires the linked
        // silo (phase 1) and the link is removed.
        player.func_70095_a(true);
        WarTechContent.SILO_START.func_180639_a(world, at, world.func_180495_p(at), player, EnumHand.MAIN_HAND, EnumFacing.UP, 0.5F, 0.5F, 0.5F);
        assertEquals(1, SiloDetonator.count(detonator));
        player.func_70095_a(false);
        WarTechContent.SILO_START.func_180639_a(world, at, world.func_180495_p(at), player, EnumHand.MAIN_HAND, EnumFacing.UP, 0.5F, 0.5F, 0.5F);
        assertEquals(1, core.phase);
        // The fired link is dropped.
        assertEquals(0, SiloDetonator.count(detonator));
        // Waits until the core is idle and cooled down and no strategic missile is left in a box
        // that covers every test site, so no flight from this launch is still in the air during
        // the launcher check.
        tickUntil(1500, () -> core.phase == 0 && core.cooldown == 0 && world.func_72872_a(EntityStrategicMissile.class,
                new AxisAlignedBB(0, -100, 0, 5000, 2000, 5000)).isEmpty());
        // An HBM detonator on the ballistic launcher: no bomb while empty; loaded, powered and aimed by a designator, it launches.
        BlockPos launcher = new BlockPos(1100, 64, 1100);
        world.func_175656_a(launcher, WarTechContent.BALLISTIC_LAUNCHER.func_176223_P());
        IBomb bomb = (IBomb) WarTechContent.BALLISTIC_LAUNCHER;
        // The ballistic launcher answers as an HBM bomb: with no rocket loaded it reports
        // ERROR_NO_BOMB.
        assertEquals(IBomb.BombReturnCode.ERROR_NO_BOMB, bomb.explode(world, launcher, player));
        TileEntityWarTechMachine machine = (TileEntityWarTechMachine) world.func_175625_s(launcher);
        // Slot 0 takes the rocket and slot 1 a designator aimed 200 blocks east, and the machine
        // is fully powered; it then reports LAUNCHED and slot 0 is empty.
        machine.func_70299_a(0, new ItemStack(WarTechContent.GRAD_ROCKET));
        machine.func_70299_a(1, designator(1300, 64, 1100));
        machine.setPower(machine.getMaxPower());
        assertEquals(IBomb.BombReturnCode.LAUNCHED, bomb.explode(world, launcher, player));
        assertTrue(machine.func_70301_a(0).func_190926_b());
        // Empties the hand so later calls do not use the detonator.
        player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
    }

    @Test
    @Order(6)
    void b57TelTakesProgrammedTargetAndFires() throws Exception {
        // A 9x9 stone floor at y 63 under the TEL's position.
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++) world.func_175656_a(new BlockPos(1200 + x, 63, 1200 + z), Blocks.field_150348_b.func_176223_P());
        EntityStrategicTel tel = new EntityStrategicTel(world, WarTechEntityProfile.STRATEGIC_ORESHNIK);
        tel.func_70107_b(1200.5D, 64.0D, 1200.5D);
        tel.setOwnerIdentity(player.func_110124_au(), "ALPHA");
        world.func_72838_d(tel);
        // The client's copy of the launcher, as its spawn packet would make it.
        EntityStrategicTel seen = new EntityStrategicTel(host.minecraft.field_71441_e, WarTechEntityProfile.STRATEGIC_ORESHNIK);
        // Gets the same entity id as the server copy, so messages and screens that name the id
        // find this client entity.
        seen.func_145769_d(tel.func_145782_y());
        host.minecraft.field_71441_e.func_72838_d(seen);
        player.func_70107_b(1202.5D, 64.0D, 1200.5D);
        // The missile's metadata is the ORESHNIK profile's ordinal; func_184230_a with it in hand
        // loads the TEL, and the same call empty-handed comes before the panel clicks below.
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(WarTechContent.STRATEGIC_MISSILE, 1, StrategicSystemProfile.ORESHNIK.ordinal()));
        tel.func_184230_a(player, EnumHand.MAIN_HAND);
        assertTrue(tel.isMissileLoaded());
        player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
        tel.func_184230_a(player, EnumHand.MAIN_HAND);
        // The target panel crosses the channel: a target out of the system's reach is refused, one in reach is kept.
        WarTechNetwork.CHANNEL.sendToServer(new TelTargetMessage(tel.func_145782_y(), 0, 1220, 64, 1200));
        assertFalse(tel.hasTarget(0));
        // A target 600 blocks east is accepted and stored for slot 0.
        BlockPos target = new BlockPos(1800, 64, 1200);
        world.func_175656_a(target.func_177977_b(), Blocks.field_150348_b.func_176223_P());
        WarTechNetwork.CHANNEL.sendToServer(new TelTargetMessage(tel.func_145782_y(), 0, 1800, 64, 1200));
        assertEquals(target, tel.getTarget(0));
        // The panel's Deploy button.
        host.minecraft.field_71462_r.mouseClick(100, 110, 0);
        // Erection must reach 100 within 100 ticks before the detonator is used.
        tickUntil(100, () -> tel.getErectionProgress() == 100);
        ItemStack detonator = new ItemStack(ModItems.detonator);
        player.func_184611_a(EnumHand.MAIN_HAND, detonator);
        // As with the multi detonator, the first call is made with the flag set and the second
        // with it cleared; the second starts the launch countdown.
        player.func_70095_a(true);
        tel.func_184230_a(player, EnumHand.MAIN_HAND);
        player.func_70095_a(false);
        tel.func_184230_a(player, EnumHand.MAIN_HAND);
        assertTrue(tel.getLaunchTicks() > 0);
        tickUntil(100, () -> !tel.isMissileLoaded());
        // Takes the first strategic missile within 30 blocks of the TEL as the one it fired.
        EntityStrategicMissile missile = world.func_72872_a(EntityStrategicMissile.class, tel.func_174813_aQ().func_186662_g(30.0D)).get(0);
        // It flies the ballistic arc from the rail and carries its launcher and rail in its spawn data.
        Vec3d origin = missile.func_174791_d();
        host.tick(40);
        // After 40 ticks the missile must be at the trajectory point for tick 40 from that origin
        // to the target, to within 1e-6.
        assertTrue(missile.func_174791_d().func_72438_d(TelBallisticTrajectory.point(origin, new Vec3d(1800.5D, 64.0D, 1200.5D), 40)) < 1.0E-6D);
        // Without a flight ticket while every slot is held by other flights, it waits in place, then takes up the arc where it stopped.
        MissileChunkLoader.untrack(missile);
        List<Entity> others = new ArrayList<>();
        // Prepares extra missiles until the loader reports no capacity, so the untracked missile
        // cannot get a ticket.
        while (MissileChunkLoader.hasCapacity(world)) {
            others.add(new EntityStrategicMissile(world));
            MissileChunkLoader.prepare(others.get(others.size() - 1));
        }
        Vec3d waiting = missile.func_174791_d();
        host.tick(20);
        // Twenty ticks without a ticket leave its position exactly unchanged.
        assertEquals(waiting, missile.func_174791_d());
        others.forEach(Entity::func_70106_y);
        host.tick(1);
        // One tick after the others are removed it is at trajectory point 41, not 61, so the
        // waiting ticks did not count toward its flight.
        assertTrue(missile.func_174791_d().func_72438_d(TelBallisticTrajectory.point(origin, new Vec3d(1800.5D, 64.0D, 1200.5D), 41)) < 1.0E-6D);
        // Round-trips the spawn data through a buffer into a client-side copy, which must name
        // this TEL's id and rail slot 0.
        ByteBuf spawn = Unpooled.buffer();
        missile.writeSpawnData(spawn);
        EntityStrategicMissile copy = new EntityStrategicMissile(host.minecraft.field_71441_e);
        copy.readSpawnData(spawn);
        assertEquals(tel.func_145782_y(), copy.getTelLaunchOrigin().launcherId);
        assertEquals(0, copy.getTelLaunchOrigin().slot);
        // The flight must end with the stone under the 600-block target turned to air.
        tickUntil(1500, () -> missile.field_70128_L);
        assertTrue(world.func_175623_d(target.func_177977_b()));
        player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
    }

    @Test
    @Order(7)
    void refusals() throws Exception {
        // A site too low for the 32-deep shaft.
        BlockPos low = new BlockPos(1400, 20, 1400);
        world.func_175656_a(low, WarTechContent.MISSILE_SILO.func_176223_P());
        WarTechContent.MISSILE_SILO.func_180633_a(world, low, world.func_180495_p(low), player, new ItemStack(WarTechContent.MISSILE_SILO));
        press(low, 0, 0, 0, 0);
        assertEquals("silo.error.depth", ((TileEntityMissileSilo) world.func_175625_s(low)).status);
        // Launching without power, and arming with the hatch open.
        BlockPos at = core.func_174877_v();
        // Earlier tests may leave the core locked; the wait lets the actions below be handled.
        tickUntil(400, () -> !core.locked());
        core.func_70299_a(0, new ItemStack(WarTechContent.STRATEGIC_MISSILE, 1, 0));
        core.setPower(0L);
        // A launch with zero power is refused with silo.error.power, and the phase stays 0.
        press(at, 4, 0, 0, 0);
        assertEquals("silo.error.power", core.status);
        assertEquals(0, core.phase);
        core.setPower(core.getMaxPower());
        // Action 5 opens the hatch; once it is open, arming is refused with close_first and the
        // core is not launch-ready.
        press(at, 5, 0, 0, 0);
        tickUntil(100, () -> HbmSiloHatch.isOpen(world, core.hatchPos));
        press(at, 9, 0, 0, 0);
        assertEquals("silo.error.close_first", core.status);
        assertFalse(core.isLaunchReady());
        // A TEL target beyond the world border is refused.
        EntityStrategicTel tel = new EntityStrategicTel(world, WarTechEntityProfile.STRATEGIC_TOPOL_M);
        // The TEL stands at x 29,999,000.5, and the requested target at x 30,000,500 lies 1,500
        // blocks further along +x.
        tel.func_70107_b(29_999_000.5D, 64.0D, 1200.5D);
        tel.setOwnerIdentity(player.func_110124_au(), "ALPHA");
        world.func_72838_d(tel);
        player.func_70107_b(29_999_002.5D, 64.0D, 1200.5D);
        player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
        tel.func_184230_a(player, EnumHand.MAIN_HAND);
        WarTechNetwork.CHANNEL.sendToServer(new TelTargetMessage(tel.func_145782_y(), 0, 30_000_500, 64, 1200));
        assertFalse(tel.hasTarget(0));
    }

    /** B72: a burning strategic missile near the client starts its engine loop, a sound the mod registers. */
    @Test
    void aBurningMissileStartsItsEngineSoundOnTheClient() throws Exception {
        // This test has no @Order, so JUnit runs it after the ordered tests; join reboots the host
        // and replaces the world and player they used, and the client missile placed 30 blocks
        // above the client player needs one tick for the engine sound to be among the playing
        // sounds.
        player = join("EngineListener", "blue");
        Minecraft mc = Minecraft.func_71410_x();
        EntityStrategicMissile missile = new EntityStrategicMissile(mc.field_71441_e);
        missile.func_70107_b(mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70163_u + 30.0D, mc.field_71439_g.field_70161_v);
        mc.field_71441_e.func_72838_d(missile);
        host.tick(1);
        assertTrue(mc.func_147118_V().playing().stream().anyMatch(s -> s.func_147650_b().toString().equals("wartecmod:weapon.cruisemissileengine")));
        // Removes the missile from the client world once the sound is found.
        missile.func_70106_y();
    }
}
