/*
 * A single-stack battery item whose charge lives in a Forge energy capability attached to each
 * stack. initCapabilities gives every stack its own BatteryEnergyStorage, which starts full and
 * allows extraction only. The energy helper reads the stored charge back through that capability,
 * and the bar and tooltip overrides all derive from that figure.
 */
package com.calletec.reforged.item;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;

public final class VehicleBatteryItem extends Item {
  /**
   * Both the maximum and the starting charge of every new battery stack.
   */
  public static final int CAPACITY = 4_000_000;
  /**
   * The most energy that one extractEnergy call can remove.
   */
  public static final int MAX_TRANSFER = 20_000;

  public VehicleBatteryItem(Properties properties) {
    super(properties.m_41487_(1));
  }

  @Override
  public ICapabilityProvider initCapabilities(ItemStack stack, @javax.annotation.Nullable CompoundTag nbt) {
    return new BatteryEnergyStorage();
  }

  @Override
  public boolean m_142522_(ItemStack stack) {
    // True for any charge below CAPACITY, so only a completely full battery reports false.
    return energy(stack) < CAPACITY;
  }

  @Override
  public int m_142158_(ItemStack stack) {
    // Maps the charge onto 0–13: 2,000,000 FE gives Math.round(6.5) = 7, and 4,000,000 FE gives
    // 13.
    return Math.round(13.0F * (float) energy(stack) / (float) CAPACITY);
  }

  @Override
  public int m_142159_(ItemStack stack) {
    return 0x43CE7B;
  }

  @Override
  public void m_7373_(ItemStack stack, @javax.annotation.Nullable Level level,
                      List<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) {
    tooltip.add(net.minecraft.network.chat.Component.m_237113_(
      "Vehicle power: " + energy(stack) + " / " + CAPACITY + " FE")
      .m_130940_(net.minecraft.ChatFormatting.AQUA));
    tooltip.add(net.minecraft.network.chat.Component.m_237113_(
      "Insert in the BAT slot; HBM batteries also work.")
      .m_130940_(net.minecraft.ChatFormatting.GRAY));
  }

  private static int energy(ItemStack stack) {
    // Returns 0 when the stack exposes no energy capability.
    return stack.getCapability(ForgeCapabilities.ENERGY).map(IEnergyStorage::getEnergyStored).orElse(0);
  }

  /**
   * NBT persistence comes from EnergyStorage, which already implements serializeNBT and
   * deserializeNBT over Tag and so satisfies ICapabilitySerializable<Tag>.
   */
  private static final class BatteryEnergyStorage extends EnergyStorage implements ICapabilitySerializable<Tag> {
    /**
     * Every lookup hands out this same storage instance, so all callers see one shared charge per
     * stack.
     */
    private final LazyOptional<IEnergyStorage> holder = LazyOptional.of(() -> this);

    private BatteryEnergyStorage() {
      // Arguments are capacity, maxReceive, maxExtract and initial energy; a maxReceive of 0 means
      // receiveEnergy accepts nothing.
      super(CAPACITY, 0, MAX_TRANSFER, CAPACITY);
    }

    @Override
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(
      @Nonnull Capability<T> capability, @Nullable Direction side) {
      // Only the ENERGY capability is served, from any side including null; every other capability
      // gets an empty LazyOptional.
      return capability == ForgeCapabilities.ENERGY ? holder.cast() : net.minecraftforge.common.util.LazyOptional.empty();
    }
  }
}
