// Stand-in for the host class net.minecraft.client.renderer.vertex.DefaultVertexFormats: holds only the members this mod calls.
package net.minecraft.client.renderer.vertex;

public final class DefaultVertexFormats {
    private DefaultVertexFormats() {}

    public static final VertexFormat field_176600_a = new VertexFormat();
    public static final VertexFormat field_181706_f = new VertexFormat();
}
