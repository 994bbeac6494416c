// Stand-in for the host class net.minecraftforge.common.util.Constants: holds only the members this mod calls.
package net.minecraftforge.common.util;

public final class Constants {
    private Constants() {}

    public static final class NBT {
        public static final int TAG_STRING = 8;
        public static final int TAG_COMPOUND = 10;

        private NBT() {}
    }
}
