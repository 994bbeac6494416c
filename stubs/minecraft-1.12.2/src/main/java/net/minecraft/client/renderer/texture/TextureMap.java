// Stand-in for the host class net.minecraft.client.renderer.texture.TextureMap: holds only the members this mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.ResourceLocation;

public class TextureMap {
    public static final ResourceLocation field_110575_b = new ResourceLocation("textures/atlas/blocks.png");
    private final Map<String, TextureAtlasSprite> sprites = new HashMap<>();
    private final TextureAtlasSprite missing = new TextureAtlasSprite("missingno");

    public TextureAtlasSprite func_110572_b(String name) { return sprites.getOrDefault(name, missing); }

    /** Adds a sprite to the atlas by its texture name ("domain:path"); a known name keeps its sprite. */
    public TextureAtlasSprite func_174942_a(ResourceLocation location) { return sprites.computeIfAbsent(location.toString(), TextureAtlasSprite::new); }
}
