/*
 * Bridges this mod's targeting and energy handling with items from the hbm_m namespace.
 * Coordinates are written in two forms, through WarToolItem.setTarget and as three integer tags,
 * and getCoordinates prefers the WarToolItem form over the integer tags. Two Forge event handlers
 * use these helpers: sneak-left-clicking a block with a designator stores that block, and
 * sneak-attacking an aircraft vehicle hands the stored position to the vehicle as its mission
 * target. The battery helpers work through the Forge energy capability on any item stack.
 */
package com.calletec.reforged.compat;

import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.entity.WarVehicleEntity;
import com.calletec.reforged.item.WarToolItem;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "wartecmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HbmCompat {
    /**
     * Integer tag keys for the mirrored coordinates; getCoordinates needs X and Z to be present,
     * while Y is optional.
     */
    private static final String HBM_X = "xCoord";
    private static final String HBM_Y = "yCoord";
    private static final String HBM_Z = "zCoord";

    private HbmCompat() {
    }

    /**
     * True for this mod's target_finder item or for an hbm_m item whose path is exactly
     * designator_range or designator, so hbm_m:designator passes while hbm_m:designator_x does
     * not; an empty stack is always false.
     */
    public static boolean isLongRangeDesignator(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        if (stack.m_41720_() == ModContent.SIMPLE_ITEMS.get("target_finder").get()) {
            return true;
        }

        // The registry key can be null for an unregistered item, which the null check turns into
        // false.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.m_135827_().equals("hbm_m")
                && (id.m_135815_().equals("designator_range") || id.m_135815_().equals("designator"));
    }

    /**
     * Writes both formats, creating the stack's tag if it has none, so readers of either layout
     * see the same block.
     */
    public static void setCoordinates(ItemStack stack, BlockPos target) {
        WarToolItem.setTarget(stack, target);

        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(HBM_X, target.m_123341_());
        tag.m_128405_(HBM_Y, target.m_123342_());
        tag.m_128405_(HBM_Z, target.m_123343_());
    }

    public static void clearCoordinates(ItemStack stack) {
        // A stack with no tag has nothing stored, so it returns early rather than creating an
        // empty tag.
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }

        tag.m_128473_("WarTechTarget");
        tag.m_128473_(HBM_X);
        tag.m_128473_(HBM_Y);
        tag.m_128473_(HBM_Z);
    }

    @Nullable
    public static BlockPos getCoordinates(ItemStack stack, Level level) {
        BlockPos warTech = WarToolItem.getTarget(stack);
        if (warTech != null) {
            return warTech;
        }

        if (!isLongRangeDesignator(stack)) {
            return null;
        }

        // Fall back to the HBM designator's own tags; without a stored Y the surface height is used.
        CompoundTag tag = stack.m_41783_();
        // If X or Z is missing, the result is null rather than a position built on a default
        // value.
        if (tag == null || !tag.m_128441_(HBM_X) || !tag.m_128441_(HBM_Z)) {
            return null;
        }

        int x = tag.m_128451_(HBM_X);
        int z = tag.m_128451_(HBM_Z);
        int y = tag.m_128441_(HBM_Y) ? tag.m_128451_(HBM_Y) : level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    /**
     * Counts as a battery if it exposes the energy capability and either allows extraction or has
     * a capacity above zero; a stack without the capability gives false.
     */
    public static boolean isBattery(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        return stack.getCapability(ForgeCapabilities.ENERGY)
                .map(cap -> cap.canExtract() || cap.getMaxEnergyStored() > 0)
                .orElse(false);
    }

    /**
     * Returns the energy actually taken, not simulated, which can be less than requested; an empty
     * stack, a request of zero or less, or a missing capability all give 0.
     */
    public static int dischargeBattery(ItemStack stack, int requested) {
        if (stack.m_41619_() || requested <= 0) {
            return 0;
        }

        return stack.getCapability(ForgeCapabilities.ENERGY)
                .map(cap -> cap.extractEnergy(requested, false))
                .orElse(0);
    }

    @SubscribeEvent
    public static void captureCoordinates(PlayerInteractEvent.LeftClickBlock event) {
        // Handles the click only while the player sneaks with a long-range designator.
        if (!event.getEntity().m_6144_()) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (!isLongRangeDesignator(stack)) {
            return;
        }

        // Cancelled before the side check so that the click's normal handling stops on both client
        // and server, while only the server writes the tag and sends the message.
        event.setCanceled(true);
        if (event.getLevel().f_46443_) {
            return;
        }

        BlockPos target = event.getPos();
        setCoordinates(stack, target);
        event.getEntity().m_5661_(Component.m_237113_("Long-range coordinates stored: " + target.m_123344_())
                .m_130940_(ChatFormatting.GREEN), true);
    }

    @SubscribeEvent
    public static void assignAircraftTarget(AttackEntityEvent event) {
        // Checks run in order: the target must be an aircraft vehicle, the attacker must be
        // sneaking, and the main-hand stack must be a designator; any failure leaves the attack
        // untouched.
        if (!(event.getTarget() instanceof WarVehicleEntity vehicle) || !vehicle.definition().isAircraft()) {
            return;
        }

        if (!event.getEntity().m_6144_()) {
            return;
        }

        ItemStack stack = event.getEntity().m_21205_();
        if (!isLongRangeDesignator(stack)) {
            return;
        }

        // Cancelling stops the attack on both sides; the target is read and assigned only on the
        // server.
        event.setCanceled(true);
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }

        BlockPos target = getCoordinates(stack, event.getEntity().m_9236_());
        // With no stored coordinates, the player gets a red notice and the vehicle is left
        // unchanged.
        if (target == null) {
            event.getEntity().m_5661_(Component.m_237113_("The designator has no stored coordinates.")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }

        vehicle.assignMissionTarget(target);
        event.getEntity().m_5661_(Component.m_237113_("Aircraft mission coordinates assigned: " + target.m_123344_())
                .m_130940_(ChatFormatting.GREEN), true);
    }
}
