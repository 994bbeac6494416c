// Stand-in for the host class net.minecraft.item.crafting.Ingredient: holds only the members this mod calls.
package net.minecraft.item.crafting;

import java.util.function.Predicate;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient field_193370_a = new Ingredient();
    private final ItemStack[] stacks;

    protected Ingredient(ItemStack... stacks) { this.stacks = stacks; }

    public static Ingredient func_193367_a(Item item) { return new Ingredient(new ItemStack(item, 1, 32767)); }
    public static Ingredient func_193369_a(ItemStack... stacks) { return stacks.length == 0 ? field_193370_a : new Ingredient(stacks); }

    /** Matches a stack of one of the items, with its metadata unless the ingredient's is the wildcard 32767. */
    @Override public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (stacks.length == 0) return stack.func_190926_b();
        for (ItemStack s : stacks)
            if (s.func_77973_b() == stack.func_77973_b() && (s.func_77960_j() == 32767 || s.func_77960_j() == stack.func_77960_j())) return true;
        return false;
    }
}
