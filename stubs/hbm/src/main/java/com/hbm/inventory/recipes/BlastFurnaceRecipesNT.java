// Stand-in for the HBM class com.hbm.inventory.recipes.BlastFurnaceRecipesNT: holds only the members this mod calls.
package com.hbm.inventory.recipes;

import com.hbm.inventory.recipes.loader.GenericRecipes;

public class BlastFurnaceRecipesNT extends GenericRecipes<BlastFurnaceRecipe> {
    public static final BlastFurnaceRecipesNT INSTANCE = new BlastFurnaceRecipesNT();
}
