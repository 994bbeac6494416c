// Stand-in for the host class net.minecraft.client.renderer.BufferBuilder: holds only the members this mod calls (vertices are counted, not drawn).
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.vertex.VertexFormat;

public class BufferBuilder {
    private int vertices;

    public void func_181668_a(int mode, VertexFormat format) { vertices = 0; }
    public BufferBuilder func_181662_b(double x, double y, double z) { return this; }
    public BufferBuilder func_181669_b(int r, int g, int b, int a) { return this; }
    public void func_181675_d() { vertices++; }
    public void func_178969_c(double x, double y, double z) { }
}
