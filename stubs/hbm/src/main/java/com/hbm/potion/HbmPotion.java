// Stand-in for the HBM class com.hbm.potion.HbmPotion: holds only the members this mod calls.
package com.hbm.potion;

import net.minecraft.potion.Potion;

public final class HbmPotion {
    private HbmPotion() {}

    public static Potion phosphorus = new Potion("hbm.phosphorus");
}
