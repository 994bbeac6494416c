// Stand-in for net.minecraft.world.level.levelgen.Heightmap: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        /** Any block but air. */
        WORLD_SURFACE,
        /** Blocks that stop movement, and fluids (there are no leaves here to leave out). */
        MOTION_BLOCKING_NO_LEAVES;

        /** Host side: whether the state counts as the top of a column. */
        public boolean isOpaque(BlockState state) {
            return this == WORLD_SURFACE ? !state.isAir() : state.blocksMotion() || state.isLiquid();
        }
    }
}
