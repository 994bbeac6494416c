package com.calletec.wartecmod.port.content;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/** A missile or rocket a launcher loads; the stack metadata picks the warhead variant. */
public class MissileItem extends Item {
    private final MissileProfile profile;

    public MissileItem(MissileProfile profile) {
        this.profile = profile;
        func_77627_a(true);
    }

    public MissileProfile getProfile() {
        return profile;
    }

    public int getVariant(ItemStack stack) {
        return stack.func_77960_j();
    }
}
