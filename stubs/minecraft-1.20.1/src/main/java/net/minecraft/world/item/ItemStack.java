// Stand-in for net.minecraft.world.item.ItemStack: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.world.item;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.ForgeRegistries;

/** A count of one item with an optional tag and the item's capabilities. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;
    @Nullable
    private final ICapabilityProvider capabilities;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        this.capabilities = item == null ? null : item.initCapabilities(this, null);
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || count <= 0;
    }

    /** The item, or null for an empty stack. */
    public Item m_41720_() {
        // Empty stacks give null in this stub; Minecraft gives the air item.
        return m_41619_() ? null : item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** The shared empty stack keeps its count of 0. */
    public void m_41764_(int count) {
        if (this != f_41583_) this.count = count;
    }

    public void m_41774_(int amount) {
        m_41764_(count - amount);
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.copy();
        Tag capabilityData = capabilityData();
        if (capabilityData != null) copy.loadCapabilityData(capabilityData);
        return copy;
    }

    public ItemStack m_255036_(int count) {
        ItemStack copy = m_41777_();
        if (!copy.m_41619_()) copy.m_41764_(count);
        return copy;
    }

    public boolean m_41782_() {
        return tag != null;
    }

    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public Component m_41786_() {
        // Gives the description id as literal text and ignores any custom name in the tag;
        // Minecraft returns the translated item name, or the custom name when one is set.
        return Component.m_237113_(m_41619_() ? "air" : item.getDescriptionId());
    }

    /** Forge: a capability of this stack's item, if it gives one. */
    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        return capabilities == null ? LazyOptional.empty() : capabilities.getCapability(capability, null);
    }

    /** Host side: takes up to the amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack result = m_255036_(taken);
        m_41774_(taken);
        return result;
    }

    public int getMaxStackSize() {
        return m_41619_() ? 64 : item.getMaxStackSize();
    }

    public static boolean isSameItemSameTags(ItemStack first, ItemStack second) {
        return first.m_41720_() == second.m_41720_() && Objects.equals(first.tag, second.tag);
    }

    /** Host side: writes id, Count, tag and capability data. */
    public CompoundTag save(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.putByte("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.copy());
        Tag capabilityData = capabilityData();
        if (capabilityData != null) out.m_128365_("ForgeCaps", capabilityData);
        return out;
    }

    public static ItemStack of(CompoundTag in) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, in.getByte("Count"));
        if (in.m_128441_("tag")) stack.tag = in.getCompound("tag").copy();
        if (in.m_128441_("ForgeCaps")) stack.loadCapabilityData(in.get("ForgeCaps"));
        return stack;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private Tag capabilityData() {
        return capabilities instanceof INBTSerializable<?> serializable ? ((INBTSerializable<Tag>) serializable).serializeNBT() : null;
    }

    @SuppressWarnings("unchecked")
    private void loadCapabilityData(Tag data) {
        if (capabilities instanceof INBTSerializable<?> serializable) ((INBTSerializable<Tag>) serializable).deserializeNBT(data);
    }

    @Override
    public String toString() {
        // Non-empty stacks print the description id, where Minecraft prints the item's registry
        // path.
        return m_41619_() ? "0 air" : count + " " + item.getDescriptionId();
    }
}
