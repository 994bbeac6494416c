// Stand-in for net.minecraftforge.common.capabilities.ForgeCapabilities: holds only the members this mod calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.energy.IEnergyStorage;

public final class ForgeCapabilities {
    public static final Capability<IEnergyStorage> ENERGY = new Capability<>("forge:energy");

    private ForgeCapabilities() {}
}
