// Stand-in for net.minecraftforge.energy.EnergyStorage: holds only the members this mod calls.
package net.minecraftforge.energy;

import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraftforge.common.util.INBTSerializable;

/** Stored energy up to a capacity, taken out at most maxExtract per call. */
public class EnergyStorage implements IEnergyStorage, INBTSerializable<Tag> {
    protected int energy;
    protected int capacity;
    protected int maxReceive;
    protected int maxExtract;

    public EnergyStorage(int capacity, int maxReceive, int maxExtract, int energy) {
        this.capacity = capacity;
        this.maxReceive = maxReceive;
        this.maxExtract = maxExtract;
        this.energy = Math.max(0, Math.min(capacity, energy));
    }

    @Override
    public int extractEnergy(int maxExtract, boolean simulate) {
        if (!canExtract()) return 0;
        int extracted = Math.min(energy, Math.min(this.maxExtract, maxExtract));
        if (!simulate) energy -= extracted;
        return extracted;
    }

    @Override
    public int getEnergyStored() {
        return energy;
    }

    @Override
    public int getMaxEnergyStored() {
        return capacity;
    }

    @Override
    public boolean canExtract() {
        return maxExtract > 0;
    }

    @Override
    public Tag serializeNBT() {
        return NumericTag.ofInt(energy);
    }

    @Override
    public void deserializeNBT(Tag nbt) {
        // Unlike Forge, which throws IllegalArgumentException for any tag that is not an IntTag,
        // this stub accepts any numeric tag and leaves the stored energy unchanged for other tags.
        if (nbt instanceof NumericTag numeric) energy = numeric.value().intValue();
    }
}
