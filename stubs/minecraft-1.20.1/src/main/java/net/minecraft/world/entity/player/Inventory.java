// Stand-in for net.minecraft.world.entity.player.Inventory: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

/** The 36 main slots (0-8 the hotbar, the selected one in the main hand) and the off-hand slot. */
public class Inventory implements Container {
    public final Player f_35978_;
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(36, ItemStack.f_41583_);
    private ItemStack offhand = ItemStack.f_41583_;
    public int selected;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_) && offhand.m_41619_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return ContainerHelper.m_18969_(items, slot, amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.size()) items.set(slot, stack);
    }

    /** Inventories are saved with their player; there is nothing else to mark. */
    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        return player == f_35978_ && player.m_6084_();
    }

    @Override
    public void m_6211_() {
        items.clear();
        offhand = ItemStack.f_41583_;
    }

    /** Host side. */
    public ItemStack getSelected() {
        return items.get(selected);
    }

    public ItemStack getOffhand() {
        return offhand;
    }

    public void setOffhand(ItemStack stack) {
        this.offhand = stack;
    }

    public void save(CompoundTag tag) {
        ContainerHelper.m_18973_(tag, items);
        tag.m_128365_("Offhand", offhand.save(new CompoundTag()));
        tag.m_128405_("SelectedItemSlot", selected);
    }

    public void load(CompoundTag tag) {
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        offhand = tag.m_128441_("Offhand") ? ItemStack.of(tag.getCompound("Offhand")) : ItemStack.f_41583_;
        selected = tag.m_128451_("SelectedItemSlot");
    }
}
