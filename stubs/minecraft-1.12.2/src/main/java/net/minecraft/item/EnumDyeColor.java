// Stand-in for the host enum net.minecraft.item.EnumDyeColor: holds only the members this mod calls.
package net.minecraft.item;

import net.minecraft.util.IStringSerializable;

public enum EnumDyeColor implements IStringSerializable {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, SILVER, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    public int func_176765_a() { return ordinal(); }
    @Override public String func_176610_l() { return name().toLowerCase(java.util.Locale.ROOT); }
}
