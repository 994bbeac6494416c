// Stand-in for the host class net.minecraftforge.common.util.RecipeMatcher: holds only the matching the shapeless recipes
// here use (each non-empty stack of the grid takes one ingredient).
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.Ingredient;

public final class RecipeMatcher {
    private RecipeMatcher() {}

    /**
     * Forge's RecipeMatcher offers findMatches, which returns matched indices or null, rather than
     * this grid method.
     */
    public static boolean matches(InventoryCrafting inv, List<Ingredient> ingredients) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < inv.func_70302_i_(); i++) if (!inv.func_70301_a(i).func_190926_b()) items.add(inv.func_70301_a(i));
        return items.size() == ingredients.size() && assign(items, new ArrayList<>(ingredients));
    }

    private static boolean assign(List<ItemStack> items, List<Ingredient> left) {
        if (items.isEmpty()) return left.isEmpty();
        ItemStack first = items.get(0);
        for (int i = 0; i < left.size(); i++)
            if (left.get(i).test(first)) {
                List<Ingredient> rest = new ArrayList<>(left);
                rest.remove(i);
                if (assign(items.subList(1, items.size()), rest)) return true;
            }
        return false;
    }
}
