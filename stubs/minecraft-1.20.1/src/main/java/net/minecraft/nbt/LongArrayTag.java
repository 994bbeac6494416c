// Stand-in for net.minecraft.nbt.LongArrayTag: the mod calls none of its members.
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] values;

    public LongArrayTag(long[] values) {
        // Unlike Minecraft's LongArrayTag, which keeps the passed array itself, this stub clones
        // it.
        this.values = values.clone();
    }

    public long[] values() {
        return values.clone();
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(values);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LongArrayTag tag && Arrays.equals(tag.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
