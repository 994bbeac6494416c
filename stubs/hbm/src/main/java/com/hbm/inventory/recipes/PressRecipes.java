// Stand-in for the HBM class com.hbm.inventory.recipes.PressRecipes: holds only the members this mod calls.
package com.hbm.inventory.recipes;

import com.hbm.inventory.RecipesCommon;
import com.hbm.items.machine.ItemStamp;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.item.ItemStack;
import org.apache.commons.lang3.tuple.Pair;

public final class PressRecipes {
    private PressRecipes() {}

    public static final Map<Pair<RecipesCommon.AStack, ItemStamp.StampType>, ItemStack> recipes = new LinkedHashMap<>();

    public static void makeRecipe(ItemStamp.StampType stamp, RecipesCommon.AStack in, ItemStack out) { recipes.put(Pair.of(in, stamp), out); }
}
