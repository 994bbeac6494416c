// Stand-in for net.minecraftforge.common.capabilities.ICapabilityProvider: holds only the members this mod calls.
package net.minecraftforge.common.capabilities;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

public interface ICapabilityProvider {
    <T> LazyOptional<T> getCapability(@Nonnull Capability<T> capability, @Nullable Direction side);
}
