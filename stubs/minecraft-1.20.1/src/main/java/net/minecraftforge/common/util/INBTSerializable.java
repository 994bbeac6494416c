// Stand-in for net.minecraftforge.common.util.INBTSerializable: the mod calls none of its members; stacks save capabilities through it.
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
