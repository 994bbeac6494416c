// Stand-in for the HBM class com.hbm.inventory.recipes.BlastFurnaceRecipe: holds only the members this mod calls.
package com.hbm.inventory.recipes;

import com.hbm.inventory.recipes.loader.GenericRecipe;

public class BlastFurnaceRecipe extends GenericRecipe {
    public BlastFurnaceRecipe(String name) { super(name); }
}
