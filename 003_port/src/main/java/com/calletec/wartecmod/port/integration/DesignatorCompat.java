package com.calletec.wartecmod.port.integration;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Reads the target saved on a laser designator: any item whose registry path names a
 * designator, carrying TargetX/TargetZ (and TargetY when the height was recorded) in its tag.
 */
public final class DesignatorCompat {
    private DesignatorCompat() {}

    public static boolean isDesignator(ItemStack stack) {
        return stack != null && !stack.func_190926_b() && stack.func_77973_b().getRegistryName() != null
                && stack.func_77973_b().getRegistryName().func_110623_a().contains("designator");
    }

    private static boolean hasTarget(ItemStack stack) {
        return isDesignator(stack) && stack.func_77942_o() && stack.func_77978_p().func_74764_b("TargetX")
                && stack.func_77978_p().func_74764_b("TargetZ");
    }

    /** The saved target when it carries a height; null when there is none or the height must be looked up. */
    public static BlockPos getTarget(World world, EntityPlayer player, ItemStack stack) {
        if (!hasTarget(stack) || !stack.func_77978_p().func_74764_b("TargetY")) return null;
        NBTTagCompound tag = stack.func_77978_p();
        return new BlockPos(tag.func_74762_e("TargetX"), tag.func_74762_e("TargetY"), tag.func_74762_e("TargetZ"));
    }

    /**
     * Accepts the lookup of the saved target (false when the stack holds none). The height is
     * explicitY, else the saved height, else the ground at the point; the point is handed on, on
     * the server thread, only while stillValid holds.
     */
    public static boolean resolveSavedTarget(WorldServer world, ItemStack stack, double explicitY,
                                             BooleanSupplier stillValid, Consumer<Vec3d> onResolved) {
        if (!hasTarget(stack)) return false;
        NBTTagCompound tag = stack.func_77978_p();
        int x = tag.func_74762_e("TargetX"), z = tag.func_74762_e("TargetZ");
        world.func_152344_a(() -> {
            if (!stillValid.getAsBoolean()) return;
            double y = !Double.isNaN(explicitY) ? explicitY : tag.func_74764_b("TargetY") ? tag.func_74762_e("TargetY")
                    : world.func_175645_m(new BlockPos(x, 0, z)).func_177956_o();
            onResolved.accept(new Vec3d(x + 0.5D, y, z + 0.5D));
        });
        return true;
    }

    /** Programs an entity from the designator in the player's hand, while both stay as they are. */
    public static void resolveForEntity(Entity entity, EntityPlayer player, EnumHand hand, Consumer<BlockPos> onResolved) {
        ItemStack held = player.func_184586_b(hand);
        if (entity.field_70170_p instanceof WorldServer)
            resolveSavedTarget((WorldServer) entity.field_70170_p, held.func_77946_l(), Double.NaN,
                    () -> !entity.field_70128_L && ItemStack.func_77989_b(held, player.func_184586_b(hand)),
                    point -> onResolved.accept(new BlockPos(point)));
    }
}
