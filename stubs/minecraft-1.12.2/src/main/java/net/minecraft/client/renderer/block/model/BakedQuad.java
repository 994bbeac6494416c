// Stand-in for the host class net.minecraft.client.renderer.block.model.BakedQuad: holds only the members this mod calls.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
