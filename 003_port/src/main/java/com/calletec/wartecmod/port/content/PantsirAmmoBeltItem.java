package com.calletec.wartecmod.port.content;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * The Pantsir's 30 mm belt. A fresh belt holds the full 600 rounds; the count lives in the
 * stack's tag under "Pantsir30mmRounds" once the belt has been drawn from or refilled.
 */
public final class PantsirAmmoBeltItem extends PortItem {
    private static final int CAPACITY = 600;

    public PantsirAmmoBeltItem() {
        super("Pantsir30mmBelt", WarTechCreativeTabs.AIR_DEFENSE, 1);
    }

    public static boolean isAmmo(ItemStack stack) {
        return !stack.func_190926_b() && stack.func_77973_b() instanceof PantsirAmmoBeltItem;
    }

    public static int getRounds(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_150297_b("Pantsir30mmRounds", 99)
                ? stack.func_77978_p().func_74762_e("Pantsir30mmRounds") : CAPACITY;
    }

    /** Draws up to the given rounds from the belt; it never goes below empty. */
    public static void consume(ItemStack stack, int rounds) {
        int left = Math.max(0, getRounds(stack) - rounds);
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74768_a("Pantsir30mmRounds", left);
    }
}
