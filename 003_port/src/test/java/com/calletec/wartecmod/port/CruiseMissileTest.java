/*
 * Drives cruise missiles through the booted host as a player would: a built missile is programmed
 * from a designator, loaded onto a launcher block, launched and flown until it hits. Helpers build
 * missile and designator stacks, place blocks on stone, copy them into the client world and
 * activate them. told reads the player's last chat line. Each test boots the host again and works
 * at its own coordinates.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.content.PortItem;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.cruise.CruiseBuild;
import com.calletec.wartecmod.port.cruise.CruiseMission;
import com.calletec.wartecmod.port.cruise.CruisePartDefinition;
import com.calletec.wartecmod.port.cruise.CruiseSlot;
import com.calletec.wartecmod.port.entity.EntityCustomCruise;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.HostLauncher;

import org.junit.jupiter.api.Test;

/** B58: a cruise missile loaded on a launch point, programmed from a designator and launched flies to its target. */
class CruiseMissileTest {
    /**
     * A plain item carrying the three target keys is enough: the programmer reads TargetX, TargetY
     * and TargetZ from it, as the aim in the first test shows.
     */
    static final Item DESIGNATOR = new PortItem("test_designator", null, 1);

    /**
     * Builds a missile with a subsonic airframe, an HE warhead and the given launch part, and
     * writes the build to the stack.
     */
    static ItemStack cruise(CruisePartDefinition launch) {
        ItemStack stack = new ItemStack(WarTechContent.ASSEMBLED_CRUISE);
        CruiseBuild build = CruiseBuild.fromStack(stack);
        build.set(CruiseSlot.AIRFRAME, CruisePartDefinition.AIRFRAME_SUBSONIC);
        build.set(CruiseSlot.WARHEAD, CruisePartDefinition.WARHEAD_HE);
        build.set(CruiseSlot.LAUNCH, launch);
        build.writeToStack(stack);
        return stack;
    }

    static ItemStack designator(int x, int y, int z) {
        ItemStack stack = new ItemStack(DESIGNATOR);
        // The stack gets a new tag so the three target ints can be written into it.
        stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74768_a("TargetX", x);
        stack.func_77978_p().func_74768_a("TargetY", y);
        stack.func_77978_p().func_74768_a("TargetZ", z);
        return stack;
    }

    /** Places the block as the player would, and mirrors it into the client world as the chunk data would. */
    static BlockPos place(EntityPlayerMP player, Item item, BlockPos below) {
        // The stone below gives the item a face to be used on; the block then lands one above, at
        // pos.
        player.field_70170_p.func_175656_a(below, Blocks.field_150348_b.func_176223_P());
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(item));
        item.func_180614_a(player, player.field_70170_p, below, EnumHand.MAIN_HAND, EnumFacing.UP, 0.5F, 1.0F, 0.5F);
        BlockPos pos = below.func_177984_a();
        // Copies the server's state at pos into the client world, so client screens and tiles find
        // the block.
        Minecraft.func_71410_x().field_71441_e.func_175656_a(pos, player.field_70170_p.func_180495_p(pos));
        return pos;
    }

    /** A new player, with the screen of the one before closed as its player would close it. */
    static EntityPlayerMP join(HostLauncher host, String name) {
        Minecraft.func_71410_x().func_147108_a(null);
        return host.join(name);
    }

    static void use(EntityPlayerMP player, BlockPos pos) {
        // Calls the block's activation directly with the main hand and the top face, so whatever
        // the player holds at that moment is what the block gets.
        player.field_70170_p.func_180495_p(pos).func_177230_c().func_180639_a(player.field_70170_p, pos, player.field_70170_p.func_180495_p(pos),
                player, EnumHand.MAIN_HAND, EnumFacing.UP, 0.5F, 1.0F, 0.5F);
    }

    @Test
    void programmedMissileLaunchesAndStrikesItsTarget() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = join(host, "Launcher");
        WorldServer world = host.overworld;
        // The pad ends up at (0, 64, 4), on stone at y 63.
        BlockPos pos = place(player, Item.func_150898_a(WarTechContent.CRUISE_LAUNCHER), new BlockPos(0, 63, 4));
        BlockPos target = new BlockPos(300, 60, 700);
        world.func_175656_a(target, Blocks.field_150348_b.func_176223_P());

        // Program: the missile in hand opens the programmer, the designator goes in, the button programs it.
        player.func_184611_a(EnumHand.MAIN_HAND, cruise(CruisePartDefinition.LAUNCH_BOOSTER));
        // The designator goes in inventory slot 5, where the quick move below picks it up.
        player.field_71071_by.func_70299_a(5, designator(300, 60, 700));
        WarTechContent.ASSEMBLED_CRUISE.func_77659_a(world, player, EnumHand.MAIN_HAND);
        Minecraft mc = Minecraft.func_71410_x();
        // Window slot 1 + 27 + 5 = 33 is the designator if the programmer's container lists one
        // slot of its own and 27 main slots before the hotbar; the quick move sends it into the
        // programmer.
        mc.field_71442_b.func_187098_a(player.field_71070_bA.field_75152_c, 1 + 27 + 5, 0, net.minecraft.inventory.ClickType.QUICK_MOVE, mc.field_71439_g);
        // Clicks the program button at its screen position, 53 + 45 across and -8 + 110 down. The
        // resulting aim is then read back from the missile in hand.
        mc.field_71462_r.mouseClick(53 + 45, -8 + 110, 0);
        Vec3d aim = CruiseMission.fromStack(player.func_184614_ca()).getTarget();
        // The target block (300, 60, 700) is aimed at its centre in x and z, 300.5 and 700.5, with
        // y kept at 60.
        assertEquals(new Vec3d(300.5D, 60.0D, 700.5D), aim);
        mc.field_71462_r.keyType((char) 0, 1);

        // Load it on the pad, open the launcher and press launch.
        use(player, pos);
        TileEntityCruiseLauncher launcher = (TileEntityCruiseLauncher) world.func_175625_s(pos);
        assertTrue(player.func_184614_ca().func_190926_b());
        assertFalse(launcher.func_191420_l());
        // With an empty hand, the next use opens the launcher's screen instead of loading.
        player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
        use(player, pos);
        // Presses launch. Afterwards the launcher must be empty, and a missile entity must be
        // within 4 blocks of the pad, owned by the player.
        mc.field_71462_r.mouseClick(114 + 115, 9 + 35, 0);
        mc.field_71462_r.keyType((char) 0, 1);
        assertTrue(launcher.func_191420_l());
        EntityCustomCruise missile = world.func_72872_a(EntityCustomCruise.class, new net.minecraft.util.math.AxisAlignedBB(pos).func_186662_g(4.0D)).get(0);
        assertEquals(player.func_110124_au(), missile.getOwnerUuid());
        // Ticks one at a time, at most 1200 ticks, until the missile is dead, so a missile that
        // never arrives fails the checks below instead of hanging the run.
        for (int tick = 0; tick < 1200 && !missile.field_70128_L; tick++) host.tick(1);
        assertTrue(missile.field_70128_L);
        // The missile must end within 2 blocks of (300.5, 61, 700.5), the top of the target block,
        // and the stone at the target must be gone.
        assertTrue(missile.func_174791_d().func_72438_d(new Vec3d(300.5D, 61.0D, 700.5D)) < 2.0D);
        assertTrue(world.func_175623_d(target));
    }

    @Test
    void missileWithoutItsLaunchPartIsNotLoaded() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = join(host, "Loader");
        BlockPos pos = place(player, Item.func_150898_a(WarTechContent.CRUISE_RAIL), new BlockPos(8, 63, 8));
        ItemStack stack = cruise(CruisePartDefinition.LAUNCH_BOOSTER);
        CruiseBuild build = CruiseBuild.fromStack(stack);
        // Clearing the launch slot makes the build invalid: the rail refuses it, stays empty and
        // tells the player cruise.error.invalid_build.
        build.set(CruiseSlot.LAUNCH, null);
        build.writeToStack(stack);
        player.func_184611_a(EnumHand.MAIN_HAND, stack);
        use(player, pos);
        assertTrue(((TileEntityCruiseLauncher) host.overworld.func_175625_s(pos)).func_191420_l());
        assertTrue(told(player, "cruise.error.invalid_build"));
        // A booster missile on a rail pad is refused with the rail message.
        player.func_184611_a(EnumHand.MAIN_HAND, cruise(CruisePartDefinition.LAUNCH_BOOSTER));
        use(player, pos);
        assertTrue(told(player, "cruise.error.rail_adapter"));
        assertEquals(1, player.func_184614_ca().func_190916_E());
    }

    @Test
    void launchIntoAnObstructedBoxIsRefused() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP player = join(host, "Blocked");
        BlockPos pos = place(player, Item.func_150898_a(WarTechContent.CRUISE_LAUNCHER), new BlockPos(-8, 63, -8));
        ItemStack stack = cruise(CruisePartDefinition.LAUNCH_BOOSTER);
        CruiseMission mission = new CruiseMission();
        // The target lies along the pad's own z line, 208 blocks away in x.
        mission.setTarget(new Vec3d(200, 60, -8), 0);
        mission.writeToStack(stack);
        player.func_184611_a(EnumHand.MAIN_HAND, stack);
        use(player, pos);
        // Stone four blocks above the loaded pad blocks the launch box, so launch returns false,
        // sends cruise.error.clearance and leaves the missile loaded.
        host.overworld.func_175656_a(pos.func_177981_b(4), Blocks.field_150348_b.func_176223_P());
        TileEntityCruiseLauncher launcher = (TileEntityCruiseLauncher) host.overworld.func_175625_s(pos);
        assertFalse(launcher.launch(player));
        assertTrue(told(player, "cruise.error.clearance"));
        assertFalse(launcher.func_191420_l());
    }

    @Test
    void launchEmptiesTheLauncherOnAWatchingClient() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        EntityPlayerMP crew = join(host, "Crew");
        // The client is another player's, without the launcher screen: only the update packets reach its launcher.
        join(host, "Watcher");
        BlockPos pos = place(crew, Item.func_150898_a(WarTechContent.CRUISE_LAUNCHER), new BlockPos(-16, 63, 16));
        ItemStack stack = cruise(CruisePartDefinition.LAUNCH_BOOSTER);
        CruiseMission mission = new CruiseMission();
        mission.setTarget(new Vec3d(-16, 60, 200), 0);
        mission.writeToStack(stack);
        crew.func_184611_a(EnumHand.MAIN_HAND, stack);
        use(crew, pos);
        // The client-side tile at pos must show the loaded missile before launch, and must be
        // empty right after the server's launch returns true.
        TileEntityCruiseLauncher shown = (TileEntityCruiseLauncher) Minecraft.func_71410_x().field_71441_e.func_175625_s(pos);
        assertFalse(shown.func_191420_l());
        assertTrue(((TileEntityCruiseLauncher) host.overworld.func_175625_s(pos)).launch(crew));
        assertTrue(shown.func_191420_l());
    }

    /** Whether the player's last message is the one of the key. */
    static boolean told(EntityPlayerMP player, String key) {
        // Compares the unformatted text of the last chat line with that of a new translation of
        // the same key.
        return player.chat.get(player.chat.size() - 1).func_150261_e().equals(new TextComponentTranslation(key).func_150261_e());
    }
}
