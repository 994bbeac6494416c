// Stand-in for the host class net.minecraft.entity.player.InventoryPlayer: holds only the members this mod calls.
// Slots 0-35 main (0-8 hotbar), 36-39 armour, 40 off hand.
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

/**
 * Player inventory of 41 slots mapped onto main, armour and off-hand lists.
 */
public class InventoryPlayer implements IInventory {
    public final NonNullList<ItemStack> field_70462_a = NonNullList.func_191197_a(36, ItemStack.field_190927_a);
    public final NonNullList<ItemStack> field_70460_b = NonNullList.func_191197_a(4, ItemStack.field_190927_a);
    public final NonNullList<ItemStack> field_184439_c = NonNullList.func_191197_a(1, ItemStack.field_190927_a);
    public int field_70461_c;
    public EntityPlayer field_70458_d;
    private ItemStack heldByMouse = ItemStack.field_190927_a;

    public InventoryPlayer(EntityPlayer player) { field_70458_d = player; }

    private NonNullList<ItemStack> list(int index) { return index < 36 ? field_70462_a : index < 40 ? field_70460_b : field_184439_c; }
    private int local(int index) { return index < 36 ? index : index < 40 ? index - 36 : index - 40; }

    public ItemStack func_70448_g() { return field_70461_c >= 0 && field_70461_c < 9 ? field_70462_a.get(field_70461_c) : ItemStack.field_190927_a; }
    public ItemStack func_70445_o() { return heldByMouse; }
    public void func_70437_b(ItemStack stack) { heldByMouse = stack; }

    /** Merges the stack into matching stacks, then empty main slots; the stack keeps what did not fit. */
    public boolean func_70441_a(ItemStack stack) {
        if (stack.func_190926_b()) return false;
        int before = stack.func_190916_E();
        for (int i = 0; i < field_70462_a.size() && !stack.func_190926_b(); i++) {
            ItemStack here = field_70462_a.get(i);
            if (here.func_190926_b() || !ItemStack.func_179545_c(here, stack) || !ItemStack.func_77970_a(here, stack) || !here.func_77985_e()) continue;
            int n = Math.min(stack.func_190916_E(), Math.min(here.func_77976_d(), func_70297_j_()) - here.func_190916_E());
            if (n > 0) {
                here.func_190917_f(n);
                stack.func_190918_g(n);
            }
        }
        for (int i = 0; i < field_70462_a.size() && !stack.func_190926_b(); i++)
            if (field_70462_a.get(i).func_190926_b()) field_70462_a.set(i, stack.func_77979_a(stack.func_190916_E()));
        return stack.func_190916_E() < before;
    }

    @Override public int func_70302_i_() { return 41; }
    @Override public boolean func_191420_l() { for (int i = 0; i < 41; i++) if (!func_70301_a(i).func_190926_b()) return false; return true; }
    @Override public ItemStack func_70301_a(int index) { return index >= 0 && index < 41 ? list(index).get(local(index)) : ItemStack.field_190927_a; }
    @Override public ItemStack func_70298_a(int index, int count) { return ItemStackHelper.func_188382_a(list(index), local(index), count); }
    @Override public ItemStack func_70304_b(int index) { return ItemStackHelper.func_188383_a(list(index), local(index)); }
    @Override public void func_70299_a(int index, ItemStack stack) { list(index).set(local(index), stack); }
    @Override public int func_70297_j_() { return 64; }
    /**
     * Keeps no change counter, unlike Minecraft's.
     */
    @Override public void func_70296_d() { }
    @Override public boolean func_70300_a(EntityPlayer player) { return !field_70458_d.field_70128_L && player.func_70068_e(field_70458_d) <= 64.0D; }
    @Override public void func_174889_b(EntityPlayer player) { }
    @Override public void func_174886_c(EntityPlayer player) { }
    @Override public boolean func_94041_b(int index, ItemStack stack) { return true; }
    @Override public int func_174887_a_(int id) { return 0; }
    @Override public void func_174885_b(int id, int value) { }
    @Override public int func_174890_g() { return 0; }
    @Override public void func_174888_l() { field_70462_a.clear(); field_70460_b.clear(); field_184439_c.clear(); }
    @Override public String func_70005_c_() { return "container.inventory"; }
}
