// Stand-in for the host class net.minecraft.client.renderer.texture.TextureManager: holds only the members this mod calls (binding is remembered, nothing is uploaded).
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private ResourceLocation bound;

    public void func_110577_a(ResourceLocation texture) { bound = texture; }
}
