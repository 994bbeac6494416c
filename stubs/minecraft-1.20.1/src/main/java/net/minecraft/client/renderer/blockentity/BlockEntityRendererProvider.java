// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider: holds only the members this mod calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What renderers are made with; drawing is not rebuilt, so it carries nothing. */
    class Context {
    }
}
