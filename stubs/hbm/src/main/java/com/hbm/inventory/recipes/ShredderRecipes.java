// Stand-in for the HBM class com.hbm.inventory.recipes.ShredderRecipes: holds only the members this mod calls (jeiShredderRecipes is the cached view, rebuilt on request).
package com.hbm.inventory.recipes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.item.ItemStack;

public final class ShredderRecipes {
    private ShredderRecipes() {}

    private static final Map<ItemStack, ItemStack> shredderRecipes = new LinkedHashMap<>();
    public static Map<Object, Object> jeiShredderRecipes;

    public static void setRecipe(ItemStack in, ItemStack out) {
        shredderRecipes.keySet().removeIf(k -> ItemStack.func_179545_c(k, in));
        shredderRecipes.put(in, out);
    }

    public static Map<Object, Object> getShredderRecipes() {
        if (jeiShredderRecipes == null) jeiShredderRecipes = new LinkedHashMap<>(shredderRecipes);
        return jeiShredderRecipes;
    }
}
