// Stand-in for net.minecraftforge.registries.IForgeRegistry: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraftforge.registries;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<T> {
    @Nullable
    T getValue(ResourceLocation key);

    @Nullable
    ResourceLocation getKey(T value);

    boolean containsValue(T value);

    /** Host side: the registry's own name. */
    ResourceKey<Registry<T>> getRegistryKey();
}
