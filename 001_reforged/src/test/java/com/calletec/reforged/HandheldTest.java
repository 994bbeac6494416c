package com.calletec.reforged;

import static com.calletec.reforged.Play.LEVEL;
import static com.calletec.reforged.Play.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.reforged.block.entity.WarMachineBlockEntity;
import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.entity.WarMissileEntity;
import com.calletec.reforged.entity.WarVehicleEntity;
import com.calletec.reforged.item.WarToolItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

class HandheldTest {
    private static List<WarMissileEntity> missilesNear(BlockPos pos, double range) {
        return LEVEL.m_45976_(WarMissileEntity.class, new AABB(pos).m_82400_(range));
    }

    /** A7: a missile used in the air leaves 2.2 blocks ahead along the look at up to 0.8 a tick; the item is spent and cools down. */
    @Test
    void fieldLaunchSendsTheMissileAlongTheLook() {
        BlockPos spot = Play.area(11);
        PLAYER.m_146922_(-90.0F);
        ItemStack stack = Play.hold("agm_114_hellfire");
        Play.useInAir();
        WarMissileEntity missile = missilesNear(spot, 4).get(0);
        assertEquals(PLAYER.m_146892_().m_82520_(2.2, 0, 0).m_82554_(missile.m_20182_()), 0.0, 1e-9);
        assertEquals(new Vec3(0.8, 0, 0).m_82554_(missile.m_20184_()), 0.0, 1e-6);
        assertTrue(stack.m_41619_());
        assertTrue(PLAYER.m_36335_().isOnCooldown(Play.item("agm_114_hellfire")));
        missile.m_146870_();
    }

    /** A8: the designator stores the block beside the clicked face, a sneaking left-click stores the block itself, a sneaking hit gives it to an aircraft, and a sneaking use clears it. */
    @Test
    void designatorStoresTargetsAndAssignsThemToAircraft() {
        BlockPos spot = Play.area(12);
        WarVehicleEntity drone = Play.deploy("mq9_reaper", spot.m_7918_(5, 0, 0));
        ItemStack designator = Play.hold("target_finder");
        PLAYER.setShiftKeyDown(true);
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(PLAYER, drone));
        assertEquals("The designator has no stored coordinates.", Play.lastMessage());

        Play.useOn(spot.m_7918_(30, -1, 0), Direction.UP);
        assertEquals(spot.m_7918_(30, 0, 0), WarToolItem.getTarget(designator));
        PlayerInteractEvent.LeftClickBlock click = new PlayerInteractEvent.LeftClickBlock(PLAYER, spot.m_7918_(40, -1, 0), Direction.UP);
        MinecraftForge.EVENT_BUS.post(click);
        assertTrue(click.isCanceled());
        assertEquals(spot.m_7918_(40, -1, 0), WarToolItem.getTarget(designator));
        AttackEntityEvent hit = new AttackEntityEvent(PLAYER, drone);
        MinecraftForge.EVENT_BUS.post(hit);
        assertTrue(hit.isCanceled());
        assertEquals(spot.m_7918_(40, -1, 0), drone.getTarget());
        Play.useInAir();
        assertNull(WarToolItem.getTarget(designator));
    }

    /** A8: the strike caller fires the nearest launcher within 128 blocks at its target, or a machine it is used on; with none in reach it says so. */
    @Test
    void strikeCallerFiresTheNearestLauncher() {
        BlockPos spot = Play.area(13);
        BlockPos launcher = spot.m_7918_(100, 0, 0);
        Play.place("vls_launch_tube", launcher);
        WarMachineBlockEntity machine = (WarMachineBlockEntity) LEVEL.m_7702_(launcher);
        machine.setRedstonePowered(true);
        machine.m_6836_(0, new ItemStack(Play.item("cruise_missile_he")));
        machine.m_6836_(1, new ItemStack(Play.item("cruise_missile_he")));

        Play.hold("missile_strike_caller");
        Play.useOn(spot.m_7918_(0, -1, 60), Direction.UP);
        PLAYER.m_6034_(spot.m_123341_() - 40, 0, 0.5);
        Play.useInAir();
        assertEquals("No loaded WarTech launcher within 128 blocks.", Play.lastMessage());
        PLAYER.m_6034_(spot.m_123341_() + 0.5, 0, 0.5);
        Play.useInAir();
        assertEquals(spot.m_7918_(0, 0, 60), machine.getTarget());
        assertEquals(1, missilesNear(launcher, 4).size());

        machine.m_6836_(0, machine.m_8020_(1).m_41777_());
        PLAYER.setShiftKeyDown(true);
        Play.useOn(launcher, Direction.UP);
        assertEquals(2, missilesNear(launcher, 8).size());
        missilesNear(launcher, 8).forEach(WarMissileEntity::m_146870_);
    }

    /** A9: an orbital platform needs a stored target, drops its payload from 220 blocks above it and runs out of charges; the EMP drains the vehicle it lands on. */
    @Test
    void orbitalPlatformDropsItsPayloadUntilEmpty() {
        BlockPos spot = Play.area(14);
        BlockPos target = spot.m_7918_(20, 0, 0);
        WarVehicleEntity truck = Play.deploy("hemtt_platform", target);
        truck.m_6836_(16, new ItemStack(Play.item("vehicle_battery")));
        Play.tick(1);
        assertTrue(truck.getEnergy() > 0);

        Play.hold("satellite_emp");
        Play.useInAir();
        assertEquals("No target stored. Use the tool on a block first.", Play.lastMessage());
        Play.useOn(target.m_7495_(), Direction.UP);
        Play.useInAir();
        WarMissileEntity pulse = LEVEL.m_45976_(WarMissileEntity.class, new AABB(target).expandTowards(0, 230, 0)).get(0);
        assertEquals(new Vec3(target.m_123341_() + 0.5, 220, target.m_123343_() + 0.5), pulse.m_20182_());
        assertEquals(-2.0, pulse.m_20184_().f_82480_);
        Play.useInAir();
        assertEquals("Orbital platform has no payload remaining.", Play.lastMessage());

        for (int tick = 0; tick < 200 && pulse.m_6084_(); tick++) Play.tick(1);
        assertFalse(pulse.m_6084_());
        assertEquals(0, truck.getEnergy());
    }

    /** A10: the IFF configurator steps through the sides (back when sneaking) and gives the selected side to a machine or a vehicle. */
    @Test
    void iffConfiguratorAssignsTheSelectedSide() {
        BlockPos spot = Play.area(15);
        Play.place("patriot_launcher", spot.m_7918_(3, 0, 0));
        WarVehicleEntity truck = Play.deploy("pantsir_s2", spot.m_7918_(-5, 0, 0));
        Play.hold("iff_configurator");
        Play.useInAir();
        assertEquals("IFF side selected: BRAVO", Play.lastMessage());
        PLAYER.setShiftKeyDown(true);
        Play.useInAir();
        Play.useInAir();
        assertEquals("IFF side selected: PERSONAL", Play.lastMessage());
        Play.useOn(spot.m_7918_(3, 0, 0), Direction.UP);
        assertEquals("PERSONAL:" + PLAYER.m_20148_(), ((WarMachineBlockEntity) LEVEL.m_7702_(spot.m_7918_(3, 0, 0))).getOwnerTeam());
        PLAYER.setShiftKeyDown(false);
        Play.useInAir();
        truck.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
        assertEquals("ALPHA", truck.getOwnerTeam());
    }

    /** A11: a sneaking wrench breaks a machine into its item and salvages a wreck back into its vehicle item. */
    @Test
    void wrenchBreaksMachinesAndSalvagesWrecks() {
        BlockPos spot = Play.area(16);
        BlockPos launcher = spot.m_7918_(3, 0, 0);
        Play.place("vls_launch_tube", launcher);
        WarVehicleEntity wreck = Play.deploy("f16c_falcon", spot.m_7918_(-6, 0, 0));
        wreck.m_6469_(wreck.m_269291_().m_269264_(), 1000.0F);
        Play.hold("salvage_wrench");
        PLAYER.setShiftKeyDown(true);
        Play.useOn(launcher, Direction.UP);
        assertTrue(LEVEL.getBlockState(launcher).isAir());
        wreck.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
        assertFalse(wreck.m_6084_());
        List<ItemEntity> drops = LEVEL.m_45976_(ItemEntity.class, new AABB(spot).m_82400_(10));
        assertEquals(List.of(Play.item("vls_launch_tube"), Play.item("f16c_falcon")),
                drops.stream().map(drop -> drop.getItem().m_41720_()).toList());

        // Any of the mod's blocks, broken, drops what its loot table names: its own item.
        BlockPos row = spot.m_7918_(0, 0, 20);
        for (String id : ModContent.BLOCK_OBJECTS.keySet()) {
            Play.place(id, row);
            LEVEL.m_46953_(row, true, PLAYER);
            ItemEntity drop = LEVEL.m_45976_(ItemEntity.class, new AABB(row)).get(0);
            assertEquals(Play.item(id), drop.getItem().m_41720_(), id);
            drop.m_146870_();
        }
    }
}
