// Stand-in for the HBM class com.hbm.inventory.recipes.AmmoPressRecipes: holds only the members this mod calls.
package com.hbm.inventory.recipes;

import com.hbm.inventory.RecipesCommon;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.item.ItemStack;

public final class AmmoPressRecipes {
    private AmmoPressRecipes() {}

    public static final List<AmmoPressRecipe> recipes = new ArrayList<>();

    public static class AmmoPressRecipe {
        public final ItemStack output;
        public final RecipesCommon.AStack[] input;

        public AmmoPressRecipe(ItemStack output, RecipesCommon.AStack... input) {
            this.output = output;
            this.input = input;
        }
    }
}
