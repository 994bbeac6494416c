// Stand-in for net.minecraft.nbt.Tag: holds only the members this mod calls (the type ids follow the NBT format). Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_LONG_ARRAY = 12;

    /** Host side: the NBT type id of this tag. */
    byte getId();

    /** Host side: a deep copy. */
    Tag copy();
}
