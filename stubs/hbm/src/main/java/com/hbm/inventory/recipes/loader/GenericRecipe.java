// Stand-in for the HBM class com.hbm.inventory.recipes.loader.GenericRecipe: holds only the members this mod calls.
package com.hbm.inventory.recipes.loader;

import com.hbm.inventory.RecipesCommon;
import com.hbm.inventory.fluid.FluidStack;
import net.minecraft.item.ItemStack;

public class GenericRecipe {
    public final String name;
    public int duration;
    public long power;
    public RecipesCommon.AStack[] inputItem = new RecipesCommon.AStack[0];
    public FluidStack[] inputFluid = new FluidStack[0];
    public ItemStack[] outputItem = new ItemStack[0];

    public GenericRecipe(String name) { this.name = name; }

    public String getInternalName() { return name; }

    public GenericRecipe setup(int duration, long power) {
        this.duration = duration;
        this.power = power;
        return this;
    }

    public GenericRecipe setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public GenericRecipe inputItems(RecipesCommon.AStack... input) { inputItem = input; return this; }
    public GenericRecipe inputFluids(FluidStack... input) { inputFluid = input; return this; }
    public GenericRecipe outputItems(ItemStack... output) { outputItem = output; return this; }
}
