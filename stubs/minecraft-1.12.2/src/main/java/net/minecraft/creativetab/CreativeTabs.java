// Stand-in for the host class net.minecraft.creativetab.CreativeTabs: holds only the members this mod calls.
package net.minecraft.creativetab;

import net.minecraft.item.ItemStack;

public abstract class CreativeTabs {
    /** The search tab, which lists every item. */
    public static final CreativeTabs field_78027_g = new CreativeTabs("search") {
        @Override public ItemStack func_78016_d() { return ItemStack.field_190927_a; }
    };

    private final String label;

    public CreativeTabs(String label) { this.label = label; }

    public abstract ItemStack func_78016_d();

    @Override public String toString() { return label; }
}
