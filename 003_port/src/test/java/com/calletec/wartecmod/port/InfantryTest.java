/*
 * Exercises hand-held weapons in a booted host where a server world and a client run side by side:
 * the test presses keys and mouse buttons on the client, ticks the host, and reads the gun's state
 * on the server through InfantryWeapons.view. Several tests swap WarTechReforged.proxy for one
 * that records each InfantryEventMessage, and each of them puts the old proxy back in a finally
 * block so later tests see it. The arm helper lays a stone lane, loads a gun and gives the client
 * the same stack; the tests that use it, and the NPC tests, each work at a different x. The tests
 * cover reloading and filling magazines, aimed shots, rockets and the anti-air lock, sound by
 * distance, the client config file, model loading and garrison NPCs firing.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.CommonProxy;
import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.client.GuiWeaponCustomization;
import com.calletec.wartecmod.port.client.InfantryMesh;
import com.calletec.wartecmod.port.client.InfantrySettings;
import com.calletec.wartecmod.port.client.SmallarmsModel;
import com.calletec.wartecmod.port.client.WeaponHands;
import com.calletec.wartecmod.port.entity.EntityWarTechAircraft;
import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.infantry.EntityInfantryRocket;
import com.calletec.wartecmod.port.infantry.InfantryAction;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryEventMessage;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.HostLauncher;
import net.minecraftforge.fml.client.event.ConfigChangedEvent;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/**
 * Infantry weapons as a player uses them (B6-B11, B68, B74): the held gun ticks on the server, the client's keys
 * cross the channel. Player names are the test's own (the channel finds the server player by name-based UUID).
 */
class InfantryTest {
    /** The lanes lie at z 500 onwards, clear of the other tests' sites and flight paths. */
    private static final int Z = 500;

    /**
     * The player on a stone lane of its own at x (players of other tests stand elsewhere) with a loaded gun in slot 0,
     * and the same stack (same weapon id) in the client player's hand.
     */
    private static ItemStack arm(HostLauncher host, EntityPlayerMP player, int x, net.minecraft.item.Item item, int magazine) {
        // A strip five blocks wide from Z-2 to Z+24 at height 63 under the player, long enough for
        // the targets the tests stand up to 16 blocks down the lane.
        for (int dx = -2; dx <= 2; dx++) for (int z = Z - 2; z <= Z + 24; z++)
            host.overworld.func_175656_a(new BlockPos(x + dx, 63, z), Blocks.field_150348_b.func_176223_P());
        player.func_70107_b(x + 0.5, 64.0, Z + 0.5);
        Minecraft.func_71410_x().func_147108_a(null); // no screen left open by an earlier test
        ItemStack gun = new ItemStack(item);
        // The magazine is written into the gun's state as a serialised stack, and Chamber 1 adds a
        // ready round, so a magazine argument of 0 still leaves one shot.
        NBTTagCompound state = InfantryWeapons.state(gun);
        state.func_74782_a("Magazine", InfantryContent.magazineFor(gun, magazine).func_77955_b(new NBTTagCompound()));
        state.func_74768_a("Chamber", 1);
        // Slot 0 is both selected and filled, so the gun is the held item on the server.
        player.field_71071_by.field_70461_c = 0;
        player.field_71071_by.func_70299_a(0, gun);
        Minecraft.func_71410_x().field_71439_g.field_71071_by.func_70299_a(0, gun.func_77946_l());
        host.tick(17); // the draw (16 ticks) ends
        return gun;
    }

    @Test
    void drawReloadAndFillAMagazine() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = host.join("MagazineCarrier");
        // Placed at x -40.5, away from the other lanes; this test lays no floor of its own.
        player.func_70107_b(-40.5, 64.0, Z + 0.5);
        host.tick(2);
        ItemStack gun = new ItemStack(InfantryContent.AK74);
        // A 3-round magazine and an empty chamber; slot 1 then gets a full 30-round magazine for
        // the reload to take.
        InfantryWeapons.state(gun).func_74782_a("Magazine", InfantryContent.magazine(3).func_77955_b(new NBTTagCompound()));
        player.field_71071_by.func_70299_a(0, gun);
        player.field_71071_by.func_70299_a(1, InfantryContent.magazine(30));
        // One tick after the gun enters slot 0 its state reports the draw, and the further 16
        // ticks finish it, so busy turns false before reload is called.
        host.tick(1);
        assertEquals("draw", InfantryWeapons.view(gun).func_74779_i("Action"));
        host.tick(16);
        assertFalse(InfantryWeapons.busy(gun));

        // Empty chamber and a fuller magazine in the bag: eject at 12, insert at 30, chamber at 48.
        assertTrue(InfantryWeapons.reload(player, player.field_71071_by, gun));
        // After 12 ticks the ejected magazine, still holding its 3 rounds, is expected in slot 1,
        // the slot the full one was taken from.
        host.tick(12);
        assertEquals(3, InfantryContent.rounds(player.field_71071_by.func_70301_a(1)));
        // 12 + 36 = 48 ticks reach the chambering point, after which the gun counts 30 rounds and
        // has a round chambered.
        host.tick(36);
        assertEquals(30, InfantryWeapons.ammunition(gun));
        assertEquals(1, InfantryWeapons.view(gun).func_74762_e("Chamber"));

        // Right-click a magazine: filled from loose rounds; within 8 ticks a second click does nothing.
        ItemStack magazine = player.field_71071_by.func_70301_a(1);
        // 40 loose rounds fill it from 3 to 30, which uses 27 and leaves 13 in slot 2, as the next
        // asserts expect.
        player.field_71071_by.func_70299_a(2, new ItemStack(InfantryContent.ROUND, 40));
        player.field_71071_by.field_70461_c = 1;
        // Slot 1 is selected first, so the magazine is the main-hand item for this right-click.
        magazine.func_77973_b().func_77659_a(host.overworld, player, EnumHand.MAIN_HAND);
        assertEquals(30, InfantryContent.rounds(magazine));
        assertEquals(13, player.field_71071_by.func_70301_a(2).func_190916_E());
        // Emptying it by hand and clicking again at once tests the 8-tick guard: no rounds go in,
        // although 13 loose ones remain.
        InfantryContent.setRounds(magazine, 0);
        magazine.func_77973_b().func_77659_a(host.overworld, player, EnumHand.MAIN_HAND);
        assertEquals(0, InfantryContent.rounds(magazine));
        // Slot 0 is selected again before the test ends.
        player.field_71071_by.field_70461_c = 0;
    }

    @Test
    void reloadKeyCrossesTheChannelAndEventsComeBack() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = host.join("Controls");
        List<InfantryEventMessage> events = new ArrayList<>();
        CommonProxy proxy = WarTechReforged.proxy;
        // The recording proxy still passes each message to the previous proxy, so the usual client
        // handling runs as well.
        WarTechReforged.proxy = new CommonProxy() {
            @Override public void infantryEvent(InfantryEventMessage message) { events.add(message); proxy.infantryEvent(message); }
        };
        try {
            // Lane at x 20 with 5 rounds in the magazine plus the chambered one; slot 1 gets a
            // full magazine so the reload has something to load.
            ItemStack gun = arm(host, player, 20, InfantryContent.AK74, 5);
            player.field_71071_by.func_70299_a(1, InfantryContent.magazine(30));
            // One tick with R held is enough for the state to show reload and for event 1, naming
            // this player's entity, to be the latest one recorded.
            host.press(Keyboard.KEY_R, true);
            host.tick(1);
            host.press(Keyboard.KEY_R, false);
            assertEquals("reload", InfantryWeapons.view(gun).func_74779_i("Action"));
            assertEquals(1, events.get(events.size() - 1).event);
            assertEquals(player.func_145782_y(), events.get(events.size() - 1).entity);
            // The trigger while reloading fires nothing.
            host.press(-100, true);
            host.tick(1);
            host.press(-100, false);
            // -100 is the left mouse button, the trigger; one tick of it during the reload must
            // leave Shots at 0.
            assertEquals(0, InfantryWeapons.view(gun).func_74762_e("Shots"));
            // 31 ticks into the reload, event 6 must be the latest one.
            host.tick(30);
            assertEquals(6, events.get(events.size() - 1).event); // magazine in

            // A replayed sequence number is refused: the mode switch does not happen.
            host.tick(40);
            // The player's last accepted sequence number is read from its entity data under
            // InfantrySeq; the first send reuses it exactly and must change nothing.
            int sequence = player.getEntityData().func_74762_e("InfantrySeq");
            // Each send is checked at once with no tick in between, so the message is expected to
            // be handled within sendToServer; action code 2 is the one both sends expect to switch
            // Auto.
            WarTechNetwork.CHANNEL.sendToServer(new InfantryAction(InfantryWeapons.view(gun).func_186857_a("Id"), 0, sequence, 2, 0));
            assertFalse(InfantryWeapons.view(gun).func_74767_n("Auto"));
            // sequence + 1 is accepted: Auto turns on and event 5 is the latest recorded.
            WarTechNetwork.CHANNEL.sendToServer(new InfantryAction(InfantryWeapons.view(gun).func_186857_a("Id"), 0, sequence + 1, 2, 0));
            assertTrue(InfantryWeapons.view(gun).func_74767_n("Auto"));
            assertEquals(5, events.get(events.size() - 1).event);
        } finally {
            WarTechReforged.proxy = proxy;
        }
    }

    @Test
    void aShotHitsForTheWeaponsDamageAndAnEmptyChamberDryFires() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = host.join("Marksman");
        List<InfantryEventMessage> events = new ArrayList<>();
        CommonProxy proxy = WarTechReforged.proxy;
        WarTechReforged.proxy = new CommonProxy() {
            // Unlike the other recording proxies, this one does not pass messages on, so no client
            // handling runs for these events.
            @Override public void infantryEvent(InfantryEventMessage message) { events.add(message); }
        };
        try {
            ItemStack gun = arm(host, player, 40, InfantryContent.PM, 0); // one round, in the chamber
            // A bare anonymous living entity standing on the lane, 8 blocks along z from the
            // player.
            EntityLiving target = new EntityLiving(host.overworld) { };
            target.func_70107_b(40.5, 64.0, Z + 8.5);
            host.overworld.func_72838_d(target);
            float health = target.func_110143_aJ();
            host.press(-99, true); // aimed (right button), so the spread stays inside the target
            host.tick(1);
            host.press(-100, true); // left button: the client sends the trigger
            host.tick(1);
            host.press(-100, false);
            host.press(-99, false);
            host.tick(2);
            // The one round must take exactly 4.0 health (within 0.001), events 0 and 7 must both
            // have been recorded, and the gun must then count no ammunition.
            assertEquals(health - 4.0F, target.func_110143_aJ(), 0.001F);
            assertTrue(events.stream().anyMatch(e -> e.event == 0) && events.stream().anyMatch(e -> e.event == 7));
            assertEquals(0, InfantryWeapons.ammunition(gun));

            host.tick(10);
            events.clear();
            // With chamber and magazine empty, a second pull 10 ticks later must end with event 3,
            // set Cooldown to 6 and leave the target's health where the first shot left it.
            host.press(-100, true);
            host.tick(1);
            host.press(-100, false);
            assertEquals(3, events.get(events.size() - 1).event);
            assertEquals(6, InfantryWeapons.view(gun).func_74762_e("Cooldown"));
            assertEquals(health - 4.0F, target.func_110143_aJ(), 0.001F);
            target.func_70106_y();
        } finally {
            WarTechReforged.proxy = proxy;
        }
    }

    @Test
    void customisationFitsAnOwnedPartAndRefusesOneNotOwned() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = host.join("Armourer");
        // Lane at x 60 with a 20-round magazine.
        ItemStack gun = arm(host, player, 60, InfantryContent.AK74, 20);
        // The suppressor sits in slot 3; once it is fitted the test expects that slot empty, so
        // the part comes out of the inventory.
        player.field_71071_by.func_70299_a(3, new ItemStack(InfantryContent.SUPPRESSOR));
        // H held for one tick must open the customisation screen on the client.
        host.press(Keyboard.KEY_H, true);
        host.tick(1);
        host.press(Keyboard.KEY_H, false);
        Minecraft mc = Minecraft.func_71410_x();
        assertTrue(mc.field_71462_r instanceof GuiWeaponCustomization);
        host.tick(5);
        // The clicks use fixed screen coordinates, so they depend on the screen's row layout.
        mc.field_71462_r.mouseClick(330, 90, 0); // suppressor row, "fitted"
        assertTrue(InfantryWeapons.view(gun).func_74767_n("Suppressor"));
        assertTrue(player.field_71071_by.func_70301_a(3).func_190926_b());
        host.tick(5);
        // No red dot is anywhere in the inventory, so the click must leave Optic at 0.
        mc.field_71462_r.mouseClick(310, 120, 0); // optic row, red dot: none in the inventory
        assertEquals(0, InfantryWeapons.view(gun).func_74762_e("Optic"));
        // As in arm, the screen is cleared so no later test starts with it open.
        mc.func_147108_a(null);
    }

    @Test
    void rpgRocketExplodesAtItsTargetAndIglaInterceptsAnAircraft() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = host.join("RocketGunner");
        List<InfantryEventMessage> events = new ArrayList<>();
        CommonProxy proxy = WarTechReforged.proxy;
        WarTechReforged.proxy = new CommonProxy() {
            @Override public void infantryEvent(InfantryEventMessage message) { events.add(message); proxy.infantryEvent(message); }
        };
        try {
            // Lane at x 80; a magazine argument of 0 leaves one round, in the chamber.
            ItemStack rpg = arm(host, player, 80, InfantryContent.RPG, 0);
            EntityLiving target = new EntityLiving(host.overworld) { };
            // The target stands 16 blocks down the lane.
            target.func_70107_b(80.5, 64.0, Z + 16.5);
            host.overworld.func_72838_d(target);
            host.press(-99, true);
            host.tick(1);
            host.press(-100, true);
            host.tick(1);
            host.press(-100, false);
            host.press(-99, false);
            // Right after the shot, exactly one rocket entity must lie in the player's box grown
            // by 32 blocks on each side.
            assertEquals(1, host.overworld.func_72872_a(EntityInfantryRocket.class, player.func_174813_aQ().func_186662_g(32)).size());
            // 20 ticks must be enough for the 16-block flight and the blast.
            host.tick(20);
            assertFalse(target.func_70089_S()); // a direct hit deals at least 28

            // Igla: aim (right button) at an aircraft until locked (40 ticks), then fire; the missile intercepts it.
            ItemStack igla = arm(host, player, 100, InfantryContent.IGLA, 0);
            // Lane at x 100; arm's own 17 ticks do not cover this weapon's longer draw.
            EntityWarTechAircraft aircraft = new EntityWarTechAircraft(host.overworld);
            // The aircraft is 40 blocks along z and 8 above the player's height of 64.
            aircraft.func_70107_b(100.5, 72.0, Z + 40.5);
            host.overworld.func_72838_d(aircraft);
            // Aims at the aircraft's middle: the angle of a climb of (72 + half its height −
            // 65.62) over 40 blocks, negated. With no height at all that would be 6.38 over 40,
            // about 9 degrees.
            player.field_70125_A = (float) -Math.toDegrees(Math.atan2(72.0 + aircraft.field_70131_O / 2 - 65.62, 40.0));
            host.press(-99, true);
            // With arm's 17 ticks, 97 ticks pass in all, room for the 52-tick draw and the 40 lock
            // ticks; LockTicks must then read exactly 40.
            host.tick(80); // the 52-tick draw of a loaded Igla, then the lock
            assertEquals(40, InfantryWeapons.view(igla).func_74762_e("LockTicks"));
            events.clear();
            host.press(-100, true);
            host.tick(1);
            host.press(-100, false);
            // The aim stays held for 30 ticks of missile flight before the right button is
            // released.
            host.tick(30);
            host.press(-99, false);
            // Event 8 must have been recorded and the aircraft's health must be below its
            // capacity.
            assertTrue(events.stream().anyMatch(e -> e.event == 8));
            assertTrue(aircraft.getHealthValue() < aircraft.getHealthCapacity());
        } finally {
            WarTechReforged.proxy = proxy;
        }
    }

    @Test
    void aRemoteRifleIsHeardByDistance() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = host.join("Listener");
        // The expected sets: at 10 blocks only the mid sound, at 30 both, at 60 only the far one,
        // so the two ranges overlap around 30.
        assertEquals(Set.of("smallarms.ak_mid"), heard(host, player, 10.0));
        assertEquals(Set.of("smallarms.ak_mid", "smallarms.ak_far"), heard(host, player, 30.0));
        assertEquals(Set.of("smallarms.ak_far"), heard(host, player, 60.0));
    }

    /** The sounds that start on the client when a rifleman this far away fires (event 0, as InfantryEvents.shot sends it). */
    private static Set<String> heard(HostLauncher host, EntityPlayerMP player, double distance) {
        Minecraft mc = Minecraft.func_71410_x();
        // The rifleman exists only in the client world, the given distance along x from the client
        // player.
        EntityLiving rifleman = new EntityLiving(mc.field_71441_e) { };
        rifleman.func_70107_b(mc.field_71439_g.field_70165_t + distance, mc.field_71439_g.field_70163_u, mc.field_71439_g.field_70161_v);
        mc.field_71441_e.func_72838_d(rifleman);
        // The sounds already playing are noted first; only sounds not in that list count as
        // started.
        List<ISound> before = mc.func_147118_V().playing();
        // Event 0 with a value of 1 and a random weapon id is sent to this player's client and the
        // sounds are read right after, so the sound must start within sendTo.
        InfantryEventMessage shot = new InfantryEventMessage(rifleman.func_145782_y(), 0, 1);
        shot.weapon = java.util.UUID.randomUUID();
        WarTechNetwork.CHANNEL.sendTo(shot, player);
        Set<String> started = new java.util.HashSet<>();
        // Each new sound is recorded by the path of its resource location.
        for (ISound sound : mc.func_147118_V().playing()) if (!before.contains(sound)) started.add(sound.func_147650_b().func_110623_a());
        return started;
    }

    @Test
    void theInfantryConfigFileTurnsOnToggleAim() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = host.join("Settings");
        // A fresh temporary directory each run, so only the file written here is read.
        Path dir = Files.createTempDirectory("config");
        // A client category with weaponFov 90.0 and toggleAim true.
        Files.write(dir.resolve("wartech-infantry.cfg"), List.of("# Configuration file", "", "client {",
                "    D:weaponFov=90.0", "    B:toggleAim=true", "}"));
        // readConfigs loads the files of this directory; the assertion after it checks that the
        // value took effect.
        host.readConfigs(dir);
        try {
            assertEquals(90.0F, InfantrySettings.weaponFov);
            arm(host, player, 120, InfantryContent.AK74, 10);
            // One click of the aim button keeps the sight up: the client goes on sending the aim flag.
            host.press(-99, true);
            host.tick(1);
            host.press(-99, false);
            host.tick(20);
            // InfantryAds is compared with the world time: a value at or past the current time
            // means the aim flag is still arriving, 20 ticks after a single click.
            assertTrue(player.getEntityData().func_74763_f("InfantryAds") >= host.overworld.func_82737_E());
            // A second click ends toggle aim, and 20 ticks later the stored value has fallen
            // behind the world time.
            host.press(-99, true);
            host.tick(1);
            host.press(-99, false);
            host.tick(20);
            assertTrue(player.getEntityData().func_74763_f("InfantryAds") < host.overworld.func_82737_E());

            // The mod options screen saves a new field of view and names the mod: the setting follows at once.
            Files.write(dir.resolve("wartech-infantry.cfg"), List.of("client {", "    D:weaponFov=60.0", "}"));
            // Only the file changed here; posting the config-changed event for the mod id
            // "wartecmod" must reload it without another readConfigs call.
            MinecraftForge.EVENT_BUS.post(new ConfigChangedEvent.OnConfigChangedEvent("wartecmod"));
            assertEquals(60.0F, InfantrySettings.weaponFov);
        } finally {
            // The finally block rewrites the file with weaponFov 72.0 and toggleAim false and
            // reads it again, so later tests of the same boot keep neither toggle aim nor the 60
            // field of view.
            Files.write(dir.resolve("wartech-infantry.cfg"), List.of("client {", "    D:weaponFov=72.0", "    B:toggleAim=false", "}"));
            host.readConfigs(dir);
        }
    }

    /**
     * Every model file that the sounding and drawing of a gun, the hands, the rounds and the rocket load is found and
     * read: the test JVM has no GL natives, so a loader that has read its file stops at its first GL call.
     */
    @Test
    void everyGunModelTheClientLoadsIsFound() throws Exception {
        HostLauncher.boot(true);
        // data is private and static, so reflection with setAccessible reaches it and invoke takes
        // null; it runs outside assertThrows, so it must return without an error.
        Method hands = WeaponHands.class.getDeclaredMethod("data");
        hands.setAccessible(true);
        hands.invoke(null);
        // The two mesh loads plus 8 weapons, each near and far, give 18 loads.
        List<Runnable> loads = new ArrayList<>(List.of(InfantryMesh::load, InfantryMesh::prepareCase));
        for (Item item : new Item[] {InfantryContent.PM, InfantryContent.AKSU, InfantryContent.SVD, InfantryContent.PKM,
                InfantryContent.RPG, InfantryContent.IGLA, InfantryContent.RPK, InfantryContent.AK74})
            for (boolean far : new boolean[] {false, true}) loads.add(() -> SmallarmsModel.get(new ItemStack(item), far));
        for (Runnable load : loads) {
            // Each load must throw, and the throwable must be a LinkageError; any other failure
            // shows up through its string in the message.
            Throwable failure = assertThrows(Throwable.class, load::run);
            assertTrue(failure instanceof LinkageError, String.valueOf(failure));
        }
    }

    @Test
    void anNpcRiflemanFiresAtAHostile() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        // The same lane shape arm lays, here at x 140.
        for (int dx = -2; dx <= 2; dx++) for (int z = Z - 2; z <= Z + 24; z++)
            host.overworld.func_175656_a(new BlockPos(140 + dx, 63, z), Blocks.field_150348_b.func_176223_P());
        EntityPlayerMP leader = host.join("SquadLeader");
        EntityGarrisonNpc rifleman = new EntityGarrisonNpc(host.overworld);
        // The rifleman is recruited to the leader at (140, 64, Z), the near end of the lane.
        rifleman.recruit(leader, new BlockPos(140, 64, Z));
        leader.func_70107_b(140.5, 64.0, Z + 10.5); // in the lane
        ItemStack gun = new ItemStack(InfantryContent.AK74);
        InfantryWeapons.state(gun).func_74782_a("Magazine", InfantryContent.magazine(30).func_77955_b(new NBTTagCompound()));
        InfantryWeapons.state(gun).func_74768_a("Chamber", 1);
        // A loaded rifle, 30 in the magazine and one chambered, goes into the NPC's slot 0.
        rifleman.func_70299_a(0, gun);
        host.overworld.func_72838_d(rifleman);
        EntityLiving hostile = new EntityLiving(host.overworld) { };
        hostile.func_70107_b(140.5, 64.0, Z + 20.5);
        host.overworld.func_72838_d(hostile);
        float health = hostile.func_110143_aJ();
        // The hostile is handed to the rifleman before any ticks run.
        rifleman.func_70624_b(hostile);
        // With the leader at Z+10.5, between the rifleman at Z and the hostile at Z+20.5, 40 ticks
        // must pass with no shots.
        host.tick(40);
        assertEquals(0, InfantryWeapons.view(rifleman.func_70301_a(0)).func_74762_e("Shots")); // no fire through a friend
        // x 150.5 is off the lane, which spans x 138 to 142; within 60 ticks shots and damage are
        // expected.
        leader.func_70107_b(150.5, 64.0, Z + 0.5);
        host.tick(60);
        assertTrue(InfantryWeapons.view(rifleman.func_70301_a(0)).func_74762_e("Shots") > 0);
        assertTrue(hostile.func_110143_aJ() < health);
        rifleman.func_70106_y();
        hostile.func_70106_y();
    }

    @Test
    void anNpcIglaTurnsOntoAnAircraftAndFires() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        for (int dx = -2; dx <= 2; dx++) for (int z = Z - 2; z <= Z + 24; z++)
            host.overworld.func_175656_a(new BlockPos(160 + dx, 63, z), Blocks.field_150348_b.func_176223_P());
        EntityGarrisonNpc gunner = new EntityGarrisonNpc(host.overworld);
        gunner.recruit(host.join("AirDefence"), new BlockPos(160, 64, Z));
        gunner.policy = 2; // engages an aircraft of no team
        ItemStack igla = new ItemStack(InfantryContent.IGLA);
        // Magazine argument 0 plus a chambered round, as with the player's launcher.
        InfantryWeapons.state(igla).func_74782_a("Magazine", InfantryContent.magazineFor(igla, 0).func_77955_b(new NBTTagCompound()));
        InfantryWeapons.state(igla).func_74768_a("Chamber", 1);
        gunner.func_70299_a(0, igla);
        host.overworld.func_72838_d(gunner);
        host.tick(53); // the 52-tick draw of a loaded Igla
        // An aircraft 40 blocks north, 8 up, while the gunner faces south.
        gunner.field_70177_z = gunner.field_70759_as = gunner.field_70761_aq = 180.0F;
        EntityWarTechAircraft aircraft = new EntityWarTechAircraft(host.overworld);
        aircraft.func_70107_b(160.5, 72.0, Z + 40.5);
        host.overworld.func_72838_d(aircraft);
        host.tick(10); // one search (every tenth tick) finds it; still turning, the gunner keeps it
        assertEquals(aircraft.func_145782_y(), InfantryWeapons.view(gunner.func_70301_a(0)).func_74762_e("LockTarget"));
        // 10 + 110 = 120 ticks after the aircraft appears, Shots must read exactly 1.
        host.tick(110); // turned, locked (40 ticks) and fired
        assertEquals(1, InfantryWeapons.view(gunner.func_70301_a(0)).func_74762_e("Shots"));
        gunner.func_70106_y();
        aircraft.func_70106_y();
    }
}
