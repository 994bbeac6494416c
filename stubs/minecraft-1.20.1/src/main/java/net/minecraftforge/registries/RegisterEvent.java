// Stand-in for net.minecraftforge.registries.RegisterEvent: the mod calls none of its members; its DeferredRegisters listen for it.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus once per registry, when it is that registry's turn to be filled. */
public class RegisterEvent extends Event {
    private final ForgeRegistry<?> registry;

    public RegisterEvent(ForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.getRegistryKey();
    }

    /** The registry being filled when it has the given key, else null. */
    @SuppressWarnings("unchecked")
    public <T> ForgeRegistry<T> getForgeRegistry(ResourceKey<? extends Registry<T>> key) {
        return key.equals(registry.getRegistryKey()) ? (ForgeRegistry<T>) registry : null;
    }
}
