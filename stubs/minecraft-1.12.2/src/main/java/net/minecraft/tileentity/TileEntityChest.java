// Stand-in for the host class net.minecraft.tileentity.TileEntityChest: holds only the members this mod calls.
// A chest's 27 slots, through the IInventory members the mod uses on any inventory tile.
package net.minecraft.tileentity;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.item.ItemStack;

public class TileEntityChest extends TileEntity implements IInventory {
    private final InventoryBasic slots = new InventoryBasic("container.chest", false, 27);

    @Override public int func_70302_i_() { return slots.func_70302_i_(); }
    @Override public boolean func_191420_l() { return slots.func_191420_l(); }
    @Override public ItemStack func_70301_a(int index) { return slots.func_70301_a(index); }
    @Override public ItemStack func_70298_a(int index, int count) { return slots.func_70298_a(index, count); }
    @Override public ItemStack func_70304_b(int index) { return slots.func_70304_b(index); }
    @Override public void func_70299_a(int index, ItemStack stack) { slots.func_70299_a(index, stack); }
    @Override public int func_70297_j_() { return 64; }
    @Override public void func_70296_d() { }
    /**
     * Always true here; the game checks that the chest is still in place and the player is within
     * reach.
     */
    @Override public boolean func_70300_a(EntityPlayer player) { return true; }
    /**
     * Opening and closing do nothing here, while the game counts viewers and signals the lid.
     */
    @Override public void func_174889_b(EntityPlayer player) { }
    @Override public void func_174886_c(EntityPlayer player) { }
    @Override public boolean func_94041_b(int index, ItemStack stack) { return true; }
    @Override public int func_174887_a_(int id) { return 0; }
    @Override public void func_174885_b(int id, int value) { }
    @Override public int func_174890_g() { return 0; }
    @Override public void func_174888_l() { slots.func_174888_l(); }
    @Override public String func_70005_c_() { return "container.chest"; }
}
