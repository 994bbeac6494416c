// Stand-in for the HBM class com.hbm.inventory.RecipesCommon: holds only the members this mod calls.
package com.hbm.inventory;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.oredict.OreDictionary;

public final class RecipesCommon {
    private RecipesCommon() {}

    public abstract static class AStack {
        public int stacksize;

        public abstract boolean matchesRecipe(ItemStack stack, boolean ignoreSize);
        public abstract AStack copy();
        public abstract AStack copy(int count);
    }

    public static class ComparableStack extends AStack {
        public Item item;
        public int meta;

        public ComparableStack(ItemStack stack) {
            item = stack.func_77973_b();
            meta = stack.func_77960_j();
            stacksize = stack.func_190916_E();
        }

        public ItemStack getStack() { return new ItemStack(item, stacksize, meta); }

        /** Same item and metadata (32767 matches any), and at least the count unless sizes are ignored. */
        @Override public boolean matchesRecipe(ItemStack stack, boolean ignoreSize) {
            return stack != null && stack.func_77973_b() == item && (meta == 32767 || stack.func_77960_j() == meta) && (ignoreSize || stack.func_190916_E() >= stacksize);
        }

        @Override public AStack copy() { return new ComparableStack(getStack()); }

        /** Equal stacks name one recipe key (the press table is keyed by its input). */
        @Override public boolean equals(Object o) {
            return o != null && o.getClass() == getClass() && ((ComparableStack) o).item == item && ((ComparableStack) o).meta == meta && ((ComparableStack) o).stacksize == stacksize;
        }

        @Override public int hashCode() { return java.util.Objects.hash(item, meta, stacksize); }

        @Override public AStack copy(int count) {
            ItemStack s = getStack();
            s.func_190920_e(count);
            return new ComparableStack(s);
        }
    }

    public static class OreDictStack extends AStack {
        public final String name;

        public OreDictStack(String name, int stacksize) {
            this.name = name;
            this.stacksize = stacksize;
        }

        @Override public boolean matchesRecipe(ItemStack stack, boolean ignoreSize) {
            if (stack == null || stack.func_190926_b() || !ignoreSize && stack.func_190916_E() < stacksize) return false;
            for (ItemStack ore : OreDictionary.getOres(name))
                if (ore.func_77973_b() == stack.func_77973_b() && (ore.func_77960_j() == 32767 || ore.func_77960_j() == stack.func_77960_j())) return true;
            return false;
        }

        @Override public AStack copy() { return new OreDictStack(name, stacksize); }
        @Override public AStack copy(int count) { return new OreDictStack(name, count); }
    }
}
