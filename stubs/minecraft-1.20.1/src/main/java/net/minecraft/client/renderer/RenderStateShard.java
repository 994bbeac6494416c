// Stand-in for net.minecraft.client.renderer.RenderStateShard: holds only the members this mod calls (no GL state is set).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** One named piece of render state. */
public class RenderStateShard {
    /** Shader, transparency, cull, lightmap and overlay shards, named after their fields. */
    protected static final RenderStateShard f_173066_ = new RenderStateShard("f_173066_");
    protected static final RenderStateShard f_173112_ = new RenderStateShard("f_173112_");
    protected static final RenderStateShard f_173114_ = new RenderStateShard("f_173114_");
    protected static final RenderStateShard f_110139_ = new RenderStateShard("f_110139_");
    protected static final RenderStateShard f_110134_ = new RenderStateShard("f_110134_");
    protected static final RenderStateShard f_110110_ = new RenderStateShard("f_110110_");
    protected static final RenderStateShard f_110152_ = new RenderStateShard("f_110152_");
    protected static final RenderStateShard f_110154_ = new RenderStateShard("f_110154_");

    protected final String name;

    protected RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture[" + texture + "]");
        }
    }
}
