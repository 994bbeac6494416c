// Stand-in for the host class net.minecraft.client.renderer.texture.TextureAtlasSprite: holds only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final String name;
    private final float minU = 0F, maxU = 1F, minV = 0F, maxV = 1F;

    public TextureAtlasSprite(String name) { this.name = name; }

    public float func_94214_a(double u) { return minU + (maxU - minU) * (float) u / 16.0F; }
    public float func_94207_b(double v) { return minV + (maxV - minV) * (float) v / 16.0F; }
}
