// Stand-in for the host class net.minecraft.client.renderer.BlockRendererDispatcher: holds only the members this mod calls (nothing is drawn).
package net.minecraft.client.renderer;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.block.model.IBakedModel;

public class BlockRendererDispatcher {
    private final BlockModelRenderer modelRenderer = new BlockModelRenderer();

    public BlockModelRenderer func_175019_b() { return modelRenderer; }
    public IBakedModel func_184389_a(IBlockState state) { return null; }
}
