package com.calletec.wartecmod.port.content;

import java.util.Locale;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

/**
 * Item named like PortBlock: the lower-cased name is the registry path and the name itself the
 * translation key.
 */
public class PortItem extends Item {
    public PortItem(String name, CreativeTabs tab, int maxStack) {
        setRegistryName("wartecmod", name.toLowerCase(Locale.ROOT));
        func_77655_b(name);
        func_77637_a(tab);
        func_77625_d(maxStack);
    }
}
