// Stand-in for the host class net.minecraft.block.material.MapColor: holds only the members this mod calls.
package net.minecraft.block.material;

public class MapColor {
    public final int field_76291_p;

    public MapColor(int color) { field_76291_p = color; }
}
