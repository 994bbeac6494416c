// Stand-in for net.minecraft.world.level.block.Rotation: holds only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** Clockwise quarter turns seen from above. */
public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    private static final Direction[] CLOCKWISE = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    public Direction m_55954_(Direction direction) {
        if (!direction.isHorizontal()) return direction;
        int index = java.util.Arrays.asList(CLOCKWISE).indexOf(direction);
        return CLOCKWISE[(index + ordinal()) % 4];
    }
}
