// Stand-in for the host class net.minecraft.inventory.InventoryBasic: holds only the members this mod calls.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

public class InventoryBasic implements IInventory {
    private final String title;
    private final boolean customName;
    private final NonNullList<ItemStack> stacks;

    public InventoryBasic(String title, boolean customName, int slots) {
        this.title = title;
        this.customName = customName;
        this.stacks = NonNullList.func_191197_a(slots, ItemStack.field_190927_a);
    }

    @Override public int func_70302_i_() { return stacks.size(); }
    @Override public boolean func_191420_l() { for (ItemStack s : stacks) if (!s.func_190926_b()) return false; return true; }
    @Override public ItemStack func_70301_a(int index) { return index >= 0 && index < stacks.size() ? stacks.get(index) : ItemStack.field_190927_a; }

    @Override public ItemStack func_70298_a(int index, int count) {
        ItemStack taken = ItemStackHelper.func_188382_a(stacks, index, count);
        if (!taken.func_190926_b()) func_70296_d();
        return taken;
    }

    @Override public ItemStack func_70304_b(int index) { return ItemStackHelper.func_188383_a(stacks, index); }

    @Override public void func_70299_a(int index, ItemStack stack) {
        stacks.set(index, stack);
        if (!stack.func_190926_b() && stack.func_190916_E() > func_70297_j_()) stack.func_190920_e(func_70297_j_());
        func_70296_d();
    }

    @Override public int func_70297_j_() { return 64; }
    /**
     * This is empty in this stub, while the game's InventoryBasic tells its change listeners here.
     */
    @Override public void func_70296_d() { }
    @Override public boolean func_70300_a(EntityPlayer player) { return true; }
    @Override public void func_174889_b(EntityPlayer player) { }
    @Override public void func_174886_c(EntityPlayer player) { }
    @Override public boolean func_94041_b(int index, ItemStack stack) { return true; }
    @Override public int func_174887_a_(int id) { return 0; }
    @Override public void func_174885_b(int id, int value) { }
    @Override public int func_174890_g() { return 0; }
    @Override public void func_174888_l() { stacks.clear(); }
    /**
     * The display name falls back to IInventory's plain-string default, while the game translates
     * the title when it is not custom.
     */
    @Override public String func_70005_c_() { return title; }
    @Override public boolean func_145818_k_() { return customName; }
}
