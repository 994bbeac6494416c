// Stand-in for net.minecraftforge.energy.IEnergyStorage: holds only the members this mod calls.
package net.minecraftforge.energy;

public interface IEnergyStorage {
    int extractEnergy(int maxExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();
}
