// Stand-in for the HBM class com.hbm.items.machine.ItemStamp: holds only the members this mod calls.
package com.hbm.items.machine;

import net.minecraft.item.Item;

public class ItemStamp extends Item {
    public enum StampType { FLAT, PLATE, WIRE, CIRCUIT }
}
