// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat: holds only the members this mod calls.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** The entity vertex format (position, colour, uv, overlay, light, normal). */
    public static final VertexFormat f_85812_ = new VertexFormat();

    private DefaultVertexFormat() {}
}
