/*
 * Decides which attachments a weapon can take and what they change, reading the fitted state from
 * the weapon's tag and applying player requests. Categories are 0 stock, 1 suppressor, 2 optic
 * (values 0 to 2), 3 foregrip and 4 laser. supports gates every read, so a stored flag for a
 * disallowed category has no effect. apply swaps parts by taking the requested item from the
 * inventory and returning the previous one. recoil, aimSpeed and hipSpread turn the fitted set
 * into multipliers.
 */
package com.calletec.wartecmod.port.infantry;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentTranslation;

public final class InfantryAttachments {
    private InfantryAttachments() {}

    public static boolean supports(ItemStack stack, int category, int value) {
        if (!InfantryContent.weapon(stack) || category < 0 || category > 4
                || value < 0 || value > (category == 2 ? 2 : 1)) return false;
        // Weapons Arsenal.modern rejects take any in-range value. Modern ones are limited per
        // item: only AKSU can change its stock, launchers can't be suppressed, and PM can't take
        // optic value 2.
        if (!Arsenal.modern(stack)) return true;
        Item item = stack.func_77973_b();
        switch (category) {
            case 0: return item == InfantryContent.AKSU;
            case 1: return !Arsenal.launcher(stack);
            case 2: return item != InfantryContent.PM || value != 2;
            case 3: return item == InfantryContent.AKSU || item == InfantryContent.PKM;
            case 4: return item != InfantryContent.IGLA;
            default: return false;
        }
    }

    public static boolean stock(ItemStack stack) {
        // Stock presence is stored inverted. A weapon that can't drop its stock always counts as
        // stocked, and the rest have one unless NoStock is set.
        return !supports(stack, 0, 0) || !InfantryWeapons.view(stack).func_74767_n("NoStock");
    }

    public static boolean suppressed(ItemStack stack) {
        return supports(stack, 1, 1) && InfantryWeapons.view(stack).func_74767_n("Suppressor");
    }

    public static int optic(ItemStack stack) {
        // The stored mode is clamped to 0..2 and falls back to 0 if the weapon can't take it.
        int mode = Math.max(0, Math.min(2, InfantryWeapons.view(stack).func_74762_e("Optic")));
        return supports(stack, 2, mode) ? mode : 0;
    }

    public static boolean grip(ItemStack stack) {
        return supports(stack, 3, 1) && InfantryWeapons.view(stack).func_74767_n("Foregrip");
    }

    public static boolean laser(ItemStack stack) {
        return supports(stack, 4, 1) && InfantryWeapons.view(stack).func_74767_n("Laser");
    }

    public static double magnification(ItemStack stack) {
        int mode = optic(stack);
        // A fitted optic wins, with the scope at 4× and the red dot at 1×. Without one, SVD keeps
        // 4× and RPG 2.5×.
        return mode == 2 ? 4.0 : mode == 1 ? 1.0 : stack.func_77973_b() == InfantryContent.SVD ? 4.0
                : stack.func_77973_b() == InfantryContent.RPG ? 2.5 : 1.0;
    }

    public static boolean scopeOverlay(ItemStack stack) {
        return Arsenal.modern(stack) && magnification(stack) > 1.0;
    }

    public static int selected(ItemStack stack, int category) {
        switch (category) {
            case 0: return stock(stack) ? 1 : 0;
            case 1: return suppressed(stack) ? 1 : 0;
            case 2: return optic(stack);
            case 3: return grip(stack) ? 1 : 0;
            case 4: return laser(stack) ? 1 : 0;
            default: return 0;
        }
    }

    public static Item item(int category, int value) {
        // Value 0 means removal, so no item is needed or returned for it.
        if (value == 0) return null;
        switch (category) {
            case 0: return InfantryContent.STOCK;
            case 1: return InfantryContent.SUPPRESSOR;
            case 2: return value == 1 ? InfantryContent.RED_DOT : InfantryContent.SCOPE;
            case 3: return InfantryContent.FOREGRIP;
            case 4: return InfantryContent.LASER;
            default: return null;
        }
    }

    public static int available(IInventory inventory, Item item) {
        int count = 0;
        if (item == null) return 0;
        for (int slot = 0; slot < inventory.func_70302_i_(); slot++) {
            // Player inventories count only the main slots and the offhand.
            if (inventory instanceof InventoryPlayer
                    && slot >= 36 && slot != 40) continue;
            ItemStack stack = inventory.func_70301_a(slot);
            if (stack.func_77973_b() == item) count += stack.func_190916_E();
        }
        return count;
    }

    public static boolean apply(EntityPlayerMP player, ItemStack gun, int category, int value) {
        // Fails without changes when the request is unsupported, the weapon is busy, or the value
        // is already selected.
        if (!supports(gun, category, value) || InfantryWeapons.busy(gun)) return false;
        int current = selected(gun, category);
        if (current == value) return false;
        Item requested = item(category, value);
        int found = -1;
        // When field_75098_d is set on the player's field_71075_bZ, no item is taken or returned.
        // Otherwise the first matching stack in the main slots or offhand must exist.
        if (!player.field_71075_bZ.field_75098_d && requested != null) {
            for (int slot = 0; slot < player.field_71071_by.func_70302_i_(); slot++)
                if ((slot < 36 || slot == 40)
                        && player.field_71071_by.func_70301_a(slot).func_77973_b()
                        == requested) {
                    found = slot;
                    break;
                }
            if (found < 0) {
                player.func_146105_b(new TextComponentTranslation(
                        "infantry.custom.missing", new Object[] {
                                new ItemStack(requested).func_82833_r()}), true);
                return false;
            }
        }
        // One item is taken before the tag changes. Example: switching optic 1 to 2 consumes one
        // SCOPE, stores Optic 2 and gives back one RED_DOT.
        if (found >= 0) player.field_71071_by.func_70298_a(found, 1);
        NBTTagCompound weapon = InfantryWeapons.state(gun);
        switch (category) {
            case 0: weapon.func_74757_a("NoStock", value == 0); break;
            case 1: weapon.func_74757_a("Suppressor", value == 1); break;
            case 2: weapon.func_74768_a("Optic", value); break;
            case 3: weapon.func_74757_a("Foregrip", value == 1); break;
            case 4: weapon.func_74757_a("Laser", value == 1); break;
            default: throw new IllegalArgumentException();
        }
        Item returned = item(category, current);
        if (!player.field_71075_bZ.field_75098_d && returned != null)
            InfantryWeapons.give(player, player.field_71071_by, new ItemStack(returned));
        // Lock-on progress is reset and the trigger and aim stamps are cleared, so the new setup
        // starts idle and unaimed. The inventory and container are then notified of the change.
        weapon.func_74768_a("LockTicks", 0);
        weapon.func_74768_a("LockTarget", -1);
        player.getEntityData().func_74772_a("InfantryTrigger", -1L);
        player.getEntityData().func_74772_a("InfantryAds", -1L);
        player.field_71071_by.func_70296_d();
        player.field_71069_bz.func_75142_b();
        return true;
    }

    public static double recoil(ItemStack stack) {
        // Example: no stock with a foregrip gives 1.25 × 0.88 = 1.1.
        return (stock(stack) ? 1.0 : 1.25) * (grip(stack) ? 0.88 : 1.0);
    }

    public static double aimSpeed(ItemStack stack) {
        // Example: no stock, a suppressor and the scope give 0.9 × 1.06 × 1.14 ≈ 1.088.
        return (stock(stack) ? 1.0 : 0.9) * (suppressed(stack) ? 1.06 : 1.0)
                * (optic(stack) == 2 ? 1.14 : 1.0);
    }

    /**
     * Example: no stock with a laser and a grip gives 1.15 × 0.78 × 0.92 ≈ 0.825.
     */
    public static double hipSpread(ItemStack stack) {
        return (stock(stack) ? 1.0 : 1.15) * (laser(stack) ? 0.78 : 1.0)
                * (grip(stack) ? 0.92 : 1.0);
    }
}
