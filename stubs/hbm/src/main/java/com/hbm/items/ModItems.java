// Stand-in for the HBM class com.hbm.items.ModItems: holds only the members this mod calls (each item is registered under hbm:<name>).
package com.hbm.items;

import net.minecraft.item.Item;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public final class ModItems {
    private ModItems() {}

    /** The detonators the mod's chain launches recognise: the plain one and the multi one. */
    public static final Item detonator = reg("detonator", new Item());
    public static final Item detonator_multi = reg("detonator_multi", new Item());

    private static Item reg(String name, Item item) {
        item.setRegistryName("hbm", name);
        item.func_77655_b(name);
        item.func_77625_d(1);
        ForgeRegistries.ITEMS.register(item);
        return item;
    }
}
