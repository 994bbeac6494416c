package com.calletec.reforged;

import com.calletec.reforged.entity.WarVehicleEntity;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.fml.HostLauncher;
import net.minecraftforge.registries.ForgeRegistries;

/** The host boot this test JVM shares (client side on) and the hands of the player the client plays as. */
public final class Play {
    public static final HostLauncher HOST = HostLauncher.boot(true);
    public static final ServerLevel LEVEL = HOST.level;
    public static final ServerPlayer PLAYER = HOST.player;

    private Play() {
    }

    /** Puts the player, reset, on the ground of its own area (areas lie 5000 blocks apart), facing south; returns the spot. */
    public static BlockPos area(int index) {
        PLAYER.stopRiding();
        PLAYER.m_6915_();
        HOST.client.setScreen(null);
        PLAYER.m_150109_().m_6211_();
        PLAYER.setShiftKeyDown(false);
        PLAYER.setTeam(null);
        PLAYER.m_7678_(index * 5000 + 0.5, 0, 0.5, 0, 0);
        return new BlockPos(index * 5000, 0, 0);
    }

    public static void team(String name) {
        PLAYER.setTeam(name == null ? null : new Team(name));
    }

    public static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("wartecmod", id));
    }

    /** A fresh stack of the item (null: nothing) in the player's main hand. */
    public static ItemStack hold(String id) {
        ItemStack stack = id == null ? ItemStack.f_41583_ : new ItemStack(item(id));
        PLAYER.m_150109_().m_6836_(PLAYER.m_150109_().selected, stack);
        return stack;
    }

    /** A right-click on the block's face as the host routes it: the block's own use, unless sneaking with an item in hand, then the item's use on the block. */
    public static InteractionResult useOn(BlockPos pos, Direction face) {
        Vec3 hit = Vec3.m_82512_(pos).m_82520_(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        BlockHitResult result = new BlockHitResult(hit, face, pos, false);
        ItemStack held = PLAYER.m_21205_();
        if (!PLAYER.m_6144_() || held.m_41619_()) {
            BlockState state = LEVEL.getBlockState(pos);
            InteractionResult used = state.m_60734_().m_6227_(state, LEVEL, pos, PLAYER, InteractionHand.MAIN_HAND, result);
            if (used != InteractionResult.PASS || held.m_41619_()) return used;
        }
        return held.m_41720_().m_6225_(new UseOnContext(PLAYER, InteractionHand.MAIN_HAND, result));
    }

    /** Places the held block or deploys the held vehicle on top of the ground block below the spot. */
    public static InteractionResult place(String id, BlockPos spot) {
        hold(id);
        return useOn(spot.m_7495_(), Direction.UP);
    }

    public static WarVehicleEntity deploy(String id, BlockPos spot) {
        place(id, spot);
        return LEVEL.m_45976_(WarVehicleEntity.class, new AABB(spot)).get(0);
    }

    /** A deployed vehicle with a full battery in its battery slot, charged for one tick. */
    public static WarVehicleEntity charged(String id, BlockPos spot) {
        WarVehicleEntity vehicle = deploy(id, spot);
        vehicle.m_6836_(WarVehicleEntity.BATTERY_SLOT, new ItemStack(item("vehicle_battery")));
        tick(1);
        return vehicle;
    }

    public static void rightClick(WarVehicleEntity vehicle, String held) {
        hold(held);
        vehicle.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
    }

    public static ItemStack useInAir() {
        return PLAYER.m_21205_().m_41720_().m_7203_(LEVEL, PLAYER, InteractionHand.MAIN_HAND).object();
    }

    /** Presses the button with the label on the screen the client shows. */
    public static void press(String label) {
        List<Button> buttons = HOST.client.getScreen().getButtons();
        buttons.stream().filter(button -> button.getMessage().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("No " + label + " button on " + HOST.client.getScreen())).onPress();
    }

    public static String lastMessage() {
        return PLAYER.getMessages().get(PLAYER.getMessages().size() - 1).getString();
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) HOST.tick();
    }
}
