package com.calletec.wartecmod.port.content;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

/**
 * The mod's creative tabs. Each icon is looked up by registry name when the tab is drawn, so a tab
 * never loads the content class that fills it.
 */
public final class WarTechCreativeTabs {
    public static final CreativeTabs GARRISON = tab("calletecGarrison", "garrison_tablet");
    public static final CreativeTabs CUSTOM_UAV = tab("calletecCustomUav", "uavmissionstation");
    public static final CreativeTabs SUPPORT = tab("calletecSupport", "planningterminal");
    public static final CreativeTabs AIR_DEFENSE = tab("calletecAirDefense", "silointerceptor");
    public static final CreativeTabs GEAR = tab("calletecGear", "missilesilo");
    public static final CreativeTabs PARTS = tab("calletecParts", "industrial_silo_build_kit");

    private WarTechCreativeTabs() { }

    private static CreativeTabs tab(String label, String icon) {
        return new CreativeTabs(label) {
            @Override
            public ItemStack func_78016_d() {
                return new ItemStack(Item.field_150901_e.func_82594_a(new ResourceLocation("wartecmod", icon)));
            }
        };
    }
}
