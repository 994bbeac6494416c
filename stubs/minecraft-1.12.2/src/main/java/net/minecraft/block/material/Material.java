// Stand-in for the host class net.minecraft.block.material.Material: holds only the members this mod calls.
package net.minecraft.block.material;

public class Material {
    public static final Material field_151579_a = new Material(new MapColor(0), false, false, true);
    public static final Material field_151573_f = new Material(new MapColor(0xA7A7A7), true, false, false);
    public static final Material field_151576_e = new Material(new MapColor(0x707070), true, false, false);
    public static final Material field_151586_h = new Material(new MapColor(0x4040FF), false, true, true);
    public static final Material field_151587_i = new Material(new MapColor(0xFF0000), false, true, true);

    private final MapColor color;
    private final boolean solid, liquid, replaceable;

    /**
     * This stub takes solid, liquid and replaceable as constructor arguments; the game's Material
     * takes only the map colour.
     */
    public Material(MapColor color, boolean solid, boolean liquid, boolean replaceable) {
        this.color = color;
        this.solid = solid;
        this.liquid = liquid;
        this.replaceable = replaceable;
    }

    public boolean func_76224_d() { return liquid; }
    public boolean func_76220_a() { return solid; }
    public boolean func_76222_j() { return replaceable; }
    public MapColor func_151565_r() { return color; }
}
