// Stand-in for the HBM class com.hbm.inventory.recipes.AssemblyMachineRecipes: holds only the members this mod calls.
package com.hbm.inventory.recipes;

import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipes;

public class AssemblyMachineRecipes extends GenericRecipes<GenericRecipe> {
    public static final AssemblyMachineRecipes INSTANCE = new AssemblyMachineRecipes();
}
