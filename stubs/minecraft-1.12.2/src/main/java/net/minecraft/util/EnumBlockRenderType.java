// Stand-in for the host enum net.minecraft.util.EnumBlockRenderType: holds only the members this mod calls.
package net.minecraft.util;

public enum EnumBlockRenderType { INVISIBLE, LIQUID, ENTITYBLOCK_ANIMATED, MODEL }
