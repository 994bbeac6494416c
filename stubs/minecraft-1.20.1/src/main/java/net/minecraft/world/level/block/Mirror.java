// Stand-in for net.minecraft.world.level.block.Mirror: holds only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The turn that mirrors a facing: LEFT_RIGHT flips the Z axis, FRONT_BACK the X axis. */
    public Rotation m_54846_(Direction direction) {
        boolean flipped = this == LEFT_RIGHT && direction.getStepZ() != 0 || this == FRONT_BACK && direction.getStepX() != 0;
        return flipped ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
