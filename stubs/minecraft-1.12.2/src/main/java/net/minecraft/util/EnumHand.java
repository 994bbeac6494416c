// Stand-in for the host enum net.minecraft.util.EnumHand: holds only the members this mod calls.
package net.minecraft.util;

public enum EnumHand { MAIN_HAND, OFF_HAND }
