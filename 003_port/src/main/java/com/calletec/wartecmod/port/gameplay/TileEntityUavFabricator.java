/*
 * Holds four item stacks, three part slots and an output, and saves them to NBT. part() turns a
 * stack into a UavPartDefinition by matching the item's registry path against "uav_" plus the
 * lowercased constant name. The slot check uses the same lookup to admit only parts whose UavSlot
 * ordinal equals the slot index. assemble() takes one item from each filled part slot into a
 * UavBuild, writes the build onto a new assembled-UAV stack and places it in the output. The
 * fabricator container calls assemble() when button 0 is pressed.
 */
package com.calletec.wartecmod.port.gameplay;

import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.uav.UavBuild;
import com.calletec.wartecmod.port.uav.UavPartDefinition;
import com.calletec.wartecmod.port.uav.UavSlot;

import java.util.Locale;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.NonNullList;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;

/**
 * Builds UAVs from parts: slot 0 takes an airframe, 1 a sensor, 2 a payload (one part each, the
 * part items "uav_<part>"), slot 3 receives the assembled UAV.
 */
public final class TileEntityUavFabricator extends TileEntity implements IInventory {
    /**
     * Slots 0 to OUTPUT-1 are part slots, so this value is both the output index and the part-slot
     * count.
     */
    public static final int OUTPUT = 3;

    /**
     * The list has four slots, all empty at first; the container and the loops here assume the
     * size is OUTPUT + 1.
     */
    private final NonNullList<ItemStack> inventory = NonNullList.func_191197_a(4, ItemStack.field_190927_a);

    /** The part the stack is, or null. */
    public static UavPartDefinition part(ItemStack stack) {
        // An empty stack, or an item with no registry name, can never be a part.
        if (stack.func_190926_b() || stack.func_77973_b().getRegistryName() == null) return null;
        // Only the path of the registry name is compared, so the namespace is ignored: a constant
        // FOO matches any item whose path is uav_foo. Locale.ROOT keeps the lowercasing the same
        // under every default locale.
        for (UavPartDefinition part : UavPartDefinition.values())
            if (stack.func_77973_b().getRegistryName().func_110623_a().equals("uav_" + part.name().toLowerCase(Locale.ROOT))) return part;
        return null;
    }

    /** Turns the fitted parts into a UAV in the output slot; needs an airframe and an empty output. */
    public boolean assemble() {
        // Only slot 0 must hold a part, so the sensor and payload are optional. A UAV still
        // sitting in the output blocks a new build, so it is never overwritten.
        if (part(inventory.get(0)) == null || !inventory.get(OUTPUT).func_190926_b()) return false;
        UavBuild build = new UavBuild();
        for (int slot = 0; slot < OUTPUT; slot++) {
            // Empty slots are skipped, which means a build can consist of just an airframe.
            if (inventory.get(slot).func_190926_b()) continue;
            build.set(part(inventory.get(slot)));
            // One item is taken from each used slot, and with the stack limit of 1 this empties
            // the slot.
            inventory.get(slot).func_190918_g(1);
        }
        ItemStack uav = new ItemStack(WarTechContent.ASSEMBLED_UAV);
        build.writeToStack(uav);
        inventory.set(OUTPUT, uav);
        // The tile is marked as changed so that the consumed parts and the new UAV get saved.
        func_70296_d();
        return true;
    }

    @Override public int func_70302_i_() { return inventory.size(); }
    @Override public boolean func_191420_l() { for (ItemStack s : inventory) if (!s.func_190926_b()) return false; return true; }
    /**
     * An index outside 0-3 reads as an empty stack instead of throwing.
     */
    @Override public ItemStack func_70301_a(int index) { return index < 0 || index >= inventory.size() ? ItemStack.field_190927_a : inventory.get(index); }
    @Override public ItemStack func_70298_a(int index, int count) { func_70296_d(); return ItemStackHelper.func_188382_a(inventory, index, count); }
    @Override public ItemStack func_70304_b(int index) { func_70296_d(); return ItemStackHelper.func_188383_a(inventory, index); }
    /**
     * An index out of range is ignored, but the tile is still marked as changed.
     */
    @Override public void func_70299_a(int index, ItemStack stack) { if (index >= 0 && index < inventory.size()) inventory.set(index, stack); func_70296_d(); }
    /**
     * Each slot holds at most one item.
     */
    @Override public int func_70297_j_() { return 1; }

    @Override public boolean func_70300_a(EntityPlayer player) {
        // The tile is usable only while it is still the tile at its position and the player is
        // within 8 blocks of the block centre (a squared distance of 64).
        return field_145850_b != null && field_145850_b.func_175625_s(field_174879_c) == this
                && player.func_70092_e(field_174879_c.func_177958_n() + 0.5D, field_174879_c.func_177956_o() + 0.5D, field_174879_c.func_177952_p() + 0.5D) <= 64.0D;
    }

    /** Each part slot takes only parts of its own kind; nothing goes into the output. */
    @Override public boolean func_94041_b(int index, ItemStack stack) {
        UavPartDefinition part = part(stack);
        // Index n is paired with UavSlot constant n by ordinal, so UavSlot's order must match
        // slots 0-2. The index < OUTPUT test comes first, so values()[index] is never read for the
        // output.
        return index < OUTPUT && part != null && part.slot == UavSlot.values()[index];
    }

    /**
     * Translation key for the window title; the next method reports that there is no custom name,
     * so this key is always used.
     */
    @Override public String func_70005_c_() { return "tile.UavFabricator.name"; }
    @Override public boolean func_145818_k_() { return false; }
    @Override public ITextComponent func_145748_c_() { return new TextComponentTranslation(func_70005_c_()); }
    @Override public void func_174889_b(EntityPlayer player) {}
    @Override public void func_174886_c(EntityPlayer player) {}
    @Override public int func_174887_a_(int id) { return 0; }
    @Override public void func_174885_b(int id, int value) {}
    @Override public int func_174890_g() { return 0; }
    @Override public void func_174888_l() { inventory.clear(); }

    @Override public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        // The superclass writes its own data first, then the stacks are stored by slot index.
        super.func_189515_b(compound);
        ItemStackHelper.func_191282_a(compound, inventory);
        return compound;
    }

    @Override public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        ItemStackHelper.func_191283_b(compound, inventory);
    }
}
