package com.calletec.wartecmod.port.integration;

import com.calletec.wartecmod.port.silo.SiloDetonator;
import com.hbm.items.ModItems;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;

/**
 * The HBM detonators as chain launchers: a detonator carries links to silos and strategic TELs
 * (SiloDetonator, TelChainDetonator) and firing it launches every linked one. A plain detonator
 * holds one binding at a time; the multi detonator collects up to 64.
 */
public final class UavChainDetonator {
    private UavChainDetonator() {}

    public static boolean isDetonator(ItemStack stack) {
        return !stack.func_190926_b() && (stack.func_77973_b() == ModItems.detonator || isMultiDetonator(stack));
    }

    public static boolean isMultiDetonator(ItemStack stack) {
        return !stack.func_190926_b() && stack.func_77973_b() == ModItems.detonator_multi;
    }

    /** Before a new link: a plain detonator forgets the links it held; a multi detonator keeps them. */
    public static void prepareBinding(ItemStack stack) {
        if (isMultiDetonator(stack)) return;
        SiloDetonator.clear(stack);
        TelChainDetonator.clear(stack);
    }

    /** Fires every linked silo and TEL (on the server, for a player in the game). */
    public static void activate(EntityPlayer player, ItemStack stack) {
        if (!(player instanceof EntityPlayerMP) || player.field_70170_p.field_72995_K || !isDetonator(stack)) return;
        if (SiloDetonator.count(stack) > 0) SiloDetonator.launch((EntityPlayerMP) player, stack);
        if (TelChainDetonator.count(stack) > 0) TelChainDetonator.launch((EntityPlayerMP) player, stack);
    }
}
