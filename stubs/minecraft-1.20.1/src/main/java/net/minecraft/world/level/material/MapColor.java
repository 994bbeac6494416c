// Stand-in for net.minecraft.world.level.material.MapColor: holds only the members this mod calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283825_ = new MapColor();
    public static final MapColor f_283906_ = new MapColor();

    private MapColor() {}
}
