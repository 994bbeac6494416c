package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.port.entity.StrategicSystemProfile;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

/**
 * The ballistic missile a silo or a TEL loads; the metadata is the system (0 Topol-M, 1 Iskander,
 * 2 Oreshnik) and names the stack ("item.StrategicMissile.<id>").
 */
public final class StrategicMissileItem extends PortItem {
    public StrategicMissileItem() {
        super("StrategicMissile", WarTechCreativeTabs.GEAR, 1);
        func_77627_a(true);
    }

    public StrategicSystemProfile getSystem(ItemStack stack) {
        return StrategicSystemProfile.byMeta(stack.func_77960_j());
    }

    @Override
    public String func_77667_c(ItemStack stack) {
        return func_77658_a() + "." + getSystem(stack).getId();
    }

    @Override
    public void func_150895_a(CreativeTabs tab, NonNullList<ItemStack> items) {
        if (!func_194125_a(tab)) return;
        for (StrategicSystemProfile system : StrategicSystemProfile.values()) items.add(new ItemStack(this, 1, system.ordinal()));
    }
}
