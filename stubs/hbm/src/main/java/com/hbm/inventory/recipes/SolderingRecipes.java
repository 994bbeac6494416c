// Stand-in for the HBM class com.hbm.inventory.recipes.SolderingRecipes: holds only the members this mod calls.
package com.hbm.inventory.recipes;

import com.hbm.inventory.RecipesCommon;
import com.hbm.inventory.fluid.FluidStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.item.ItemStack;

/**
 * Starts empty and nothing here fills it, unlike HBM, which loads its default soldering recipes
 * into it.
 */
public final class SolderingRecipes {
    private SolderingRecipes() {}

    public static final List<SolderingRecipe> recipes = new ArrayList<>();

    public static class SolderingRecipe {
        public final ItemStack output;
        public final int duration;
        public final long consumption;
        public final FluidStack fluid;
        public final RecipesCommon.AStack[] toppings, pcb, solder;

        public SolderingRecipe(ItemStack output, int duration, long consumption, FluidStack fluid, RecipesCommon.AStack[] toppings, RecipesCommon.AStack[] pcb, RecipesCommon.AStack[] solder) {
            this.output = output;
            this.duration = duration;
            this.consumption = consumption;
            this.fluid = fluid;
            this.toppings = toppings;
            this.pcb = pcb;
            this.solder = solder;
        }
    }
}
