// Stand-in for net.minecraft.world.level.BlockGetter: the mod only names the type; the level answers through it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
}
