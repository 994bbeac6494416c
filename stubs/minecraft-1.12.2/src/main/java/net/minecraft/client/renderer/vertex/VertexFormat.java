// Stand-in for the host class net.minecraft.client.renderer.vertex.VertexFormat: holds only the members this mod calls.
package net.minecraft.client.renderer.vertex;

public class VertexFormat {
}
