// Stand-in for the host class net.minecraftforge.oredict.OreIngredient: holds only the members this mod calls.
package net.minecraftforge.oredict;

import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.Ingredient;

public class OreIngredient extends Ingredient {
    private final String ore;

    public OreIngredient(String ore) { this.ore = ore; }

    @Override public boolean test(ItemStack stack) {
        for (ItemStack s : OreDictionary.getOres(ore)) if (Ingredient.func_193369_a(s).test(stack)) return true;
        return false;
    }
}
