// Stand-in for the HBM class com.hbm.api.energymk2.IBatteryItem: holds only the members this mod calls.
package com.hbm.api.energymk2;

import net.minecraft.item.ItemStack;

public interface IBatteryItem {
    long getCharge(ItemStack stack);
    long getDischargeRate(ItemStack stack);
    void dischargeBattery(ItemStack stack, long amount);
}
