// Stand-in for the host class net.minecraft.client.renderer.entity.RenderManager: holds only the members this mod calls.
package net.minecraft.client.renderer.entity;

public class RenderManager {
    public float field_78735_i, field_78732_j;
}
