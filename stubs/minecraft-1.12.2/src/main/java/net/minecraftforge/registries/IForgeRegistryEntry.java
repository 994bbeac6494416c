// Stand-in for the host interface net.minecraftforge.registries.IForgeRegistryEntry: holds only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

public interface IForgeRegistryEntry<V> {
    V setRegistryName(ResourceLocation name);

    ResourceLocation getRegistryName();

    class Impl<V> implements IForgeRegistryEntry<V> {
        private ResourceLocation registryName;

        @SuppressWarnings("unchecked")
        @Override public final V setRegistryName(ResourceLocation name) {
            if (registryName != null) throw new IllegalStateException("Attempted to set registry name with existing registry name! New: " + name + " Old: " + registryName);
            registryName = name;
            return (V) this;
        }

        /**
         * Forge fills a missing domain with the active mod's id, whereas this stub uses
         * ResourceLocation's own default.
         */
        public final V setRegistryName(String name) { return setRegistryName(new ResourceLocation(name)); }
        public final V setRegistryName(String domain, String path) { return setRegistryName(new ResourceLocation(domain, path)); }
        @Override public final ResourceLocation getRegistryName() { return registryName; }
    }
}
