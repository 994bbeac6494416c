// Stand-in for the HBM class com.hbm.interfaces.IBomb: holds only the members this mod calls.
package com.hbm.interfaces;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public interface IBomb {
    enum BombReturnCode { UNDEFINED, DETONATED, TRIGGERED, LAUNCHED, ERROR_MISSING_COMPONENT, ERROR_INCOMPATIBLE, ERROR_NO_BOMB }

    BombReturnCode explode(World world, BlockPos pos, Entity bomber);
}
