// Stand-in for net.minecraft.client.renderer.RenderType: holds only the members this mod calls (no GL state is set).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType extends RenderStateShard {
    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name);
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Setup and clear do nothing here, and the builder drops every shard, whereas Minecraft's
        // create applies and resets each shard of the composite state around drawing.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
    }

    public static final class CompositeState {
        private CompositeState() {}

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            public CompositeStateBuilder m_173292_(RenderStateShard shader) {
                return this;
            }

            public CompositeStateBuilder m_173290_(RenderStateShard texture) {
                return this;
            }

            public CompositeStateBuilder m_110685_(RenderStateShard transparency) {
                return this;
            }

            public CompositeStateBuilder m_110661_(RenderStateShard cull) {
                return this;
            }

            public CompositeStateBuilder m_110671_(RenderStateShard lightmap) {
                return this;
            }

            public CompositeStateBuilder m_110677_(RenderStateShard overlay) {
                return this;
            }

            public CompositeState m_110691_(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
