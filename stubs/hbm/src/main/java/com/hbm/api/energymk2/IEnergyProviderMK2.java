// Stand-in for the HBM interface com.hbm.api.energymk2.IEnergyProviderMK2: holds only the members this mod's
// stand-in grid and tests call. A power source: the HE it holds.
package com.hbm.api.energymk2;

public interface IEnergyProviderMK2 {
    long getPower();
    void setPower(long power);
}
