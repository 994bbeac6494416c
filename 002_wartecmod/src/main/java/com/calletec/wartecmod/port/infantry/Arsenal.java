/*
 * Answers each per-weapon question for the infantry guns and launchers by comparing a stack's item
 * against the InfantryContent items, so every property is a fixed chain of identity checks ending
 * in a catch-all branch. item and code convert between stored integer codes and items, while the
 * boolean helpers and the stat getters supply firing and reload values elsewhere. launcher is
 * reused by modern, automatic, interval and reloadTicks, so adding a launcher there changes all
 * four.
 */
package com.calletec.wartecmod.port.infantry;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/** Per-weapon properties of the infantry guns and launchers. */
public final class Arsenal {
    private Arsenal() {
    }

    /** Maps a stored weapon code to its item; unknown codes fall back to the AK-74. */
    public static Item item(int code) {
        // Code 0 has no case of its own, so it also reaches the AK-74 default; code relies on that
        // to give the AK-74 the code 0.
        switch (code) {
            case 1:
                return InfantryContent.RPK;
            case 2:
                return InfantryContent.PM;
            case 3:
                return InfantryContent.AKSU;
            case 4:
                return InfantryContent.SVD;
            case 5:
                return InfantryContent.PKM;
            case 6:
                return InfantryContent.RPG;
            case 7:
                return InfantryContent.IGLA;
        }
        return InfantryContent.AK74;
    }

    public static int code(ItemStack stack) {
        // Scans codes 0 to 7 and returns the first whose item matches. A stack of any other item
        // also gets 0, the same code as the AK-74, so the two cannot be told apart afterward.
        for (int i = 0; i < 8; i++) {
            if (stack.func_77973_b() == item(i)) {
                return i;
            }
        }
        return 0;
    }

    public static boolean modern(ItemStack stack) {
        // The AK-74 and the RPK are the only weapons that answer false here.
        return stack.func_77973_b() == InfantryContent.PM || stack.func_77973_b() == InfantryContent.AKSU
                || stack.func_77973_b() == InfantryContent.SVD || stack.func_77973_b() == InfantryContent.PKM
                || launcher(stack);
    }

    /** RPG and Igla launchers. */
    public static boolean launcher(ItemStack stack) {
        return stack.func_77973_b() == InfantryContent.RPG || stack.func_77973_b() == InfantryContent.IGLA;
    }

    public static boolean automatic(ItemStack stack) {
        // Excludes only the PM, the SVD and the launchers, so any other item counts as automatic,
        // whether or not it is a weapon.
        return stack.func_77973_b() != InfantryContent.PM && stack.func_77973_b() != InfantryContent.SVD
                && !launcher(stack);
    }

    public static boolean machineGun(ItemStack stack) {
        return stack.func_77973_b() == InfantryContent.PKM || stack.func_77973_b() == InfantryContent.RPK;
    }

    public static String key(ItemStack stack) {
        Item item = stack.func_77973_b();
        // The final fallback returns "ak74m" both for the AK-74 and for any unlisted item.
        return item == InfantryContent.PM ? "pm"
                : item == InfantryContent.AKSU ? "aksu"
                : item == InfantryContent.SVD ? "svd"
                : item == InfantryContent.PKM ? "pkm"
                : item == InfantryContent.RPG ? "rpg"
                : item == InfantryContent.IGLA ? "igla"
                : item == InfantryContent.RPK ? "rpk" : "ak74m";
    }

    public static int interval(ItemStack stack) {
        return stack.func_77973_b() == InfantryContent.SVD ? 10
                : stack.func_77973_b() == InfantryContent.PM ? 5
                : launcher(stack) ? 24 : 2;
    }

    public static float damage(ItemStack stack) {
        // Both launchers fall into the 5.0 default, together with the AK-74, RPK and AKSU.
        return stack.func_77973_b() == InfantryContent.SVD ? 12.0F
                : stack.func_77973_b() == InfantryContent.PKM ? 8.0F
                : stack.func_77973_b() == InfantryContent.PM ? 4.0F : 5.0F;
    }

    public static int range(ItemStack stack) {
        // The AKSU and the RPG share 128, and the AK-74 and RPK take the 180 default.
        return stack.func_77973_b() == InfantryContent.IGLA ? 192
                : stack.func_77973_b() == InfantryContent.RPG ? 128
                : stack.func_77973_b() == InfantryContent.SVD ? 256
                : stack.func_77973_b() == InfantryContent.PM ? 64
                : stack.func_77973_b() == InfantryContent.AKSU ? 128 : 180;
    }

    public static double spread(ItemStack stack) {
        return stack.func_77973_b() == InfantryContent.SVD ? 0.45
                : stack.func_77973_b() == InfantryContent.PM ? 1.25
                : stack.func_77973_b() == InfantryContent.PKM ? 1.15 : 1.0;
    }

    /** Reload length in ticks; {@code empty} selects the longer reload from an empty weapon. */
    public static int reloadTicks(ItemStack stack, boolean empty) {
        // The launchers and the PKM ignore empty. For example, a partly loaded AKSU reaches the
        // last branch and gets 44 ticks, while an emptied one gets 60.
        return launcher(stack) ? stack.func_77973_b() == InfantryContent.IGLA ? 80 : 84
                : stack.func_77973_b() == InfantryContent.PKM ? 144
                : stack.func_77973_b() == InfantryContent.SVD ? empty ? 84 : 62
                : stack.func_77973_b() == InfantryContent.PM ? empty ? 56 : 44
                : empty ? 60 : 44;
    }
}
