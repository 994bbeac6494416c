// Stand-in for net.minecraft.world.level.block.state.properties.BlockStateProperties: holds only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /** The four horizontal facings. */
    public static final DirectionProperty f_61374_ =
            new DirectionProperty("facing", List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    /** An on/off flag (the mod uses it as ACTIVE). */
    public static final BooleanProperty f_61443_ = new BooleanProperty("active");

    private BlockStateProperties() {}
}
