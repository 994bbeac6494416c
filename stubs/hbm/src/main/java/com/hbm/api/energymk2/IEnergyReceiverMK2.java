// Stand-in for the HBM interface com.hbm.api.energymk2.IEnergyReceiverMK2: holds only the members this mod calls.
// No cables or networks: a receiver that subscribes at a position draws from the power source (IEnergyProviderMK2)
// standing there as much HE as the source holds and its own store has room for.
package com.hbm.api.energymk2;

import com.hbm.lib.ForgeDirection;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public interface IEnergyReceiverMK2 {
    long getPower();
    void setPower(long power);
    long getMaxPower();

    default void trySubscribe(World world, int x, int y, int z, ForgeDirection dir) {
        TileEntity tile = world.func_175625_s(new BlockPos(x, y, z));
        if (!(tile instanceof IEnergyProviderMK2)) return;
        IEnergyProviderMK2 source = (IEnergyProviderMK2) tile;
        long amount = Math.min(source.getPower(), getMaxPower() - getPower());
        if (amount <= 0) return;
        source.setPower(source.getPower() - amount);
        setPower(getPower() + amount);
    }
}
