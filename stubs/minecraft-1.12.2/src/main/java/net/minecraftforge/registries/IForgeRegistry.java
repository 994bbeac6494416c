// Stand-in for the host interface net.minecraftforge.registries.IForgeRegistry: holds only the members this mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Map;
import java.util.LinkedHashMap;
import net.minecraft.util.ResourceLocation;

public interface IForgeRegistry<V extends IForgeRegistryEntry<V>> extends Iterable<V> {
    void register(V value);

    @SuppressWarnings("unchecked")
    default void registerAll(V... values) { for (V v : values) register(v); }

    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    Collection<V> getValuesCollection();

    Class<V> getRegistrySuperType();

    /** The registry implementation: entries by name in registration order, each with a numeric id. */
    final class Simple<V extends IForgeRegistryEntry<V>> implements IForgeRegistry<V> {
        private final Class<V> type;
        private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();
        private final Map<V, Integer> ids = new java.util.IdentityHashMap<>();

        public Simple(Class<V> type) { this.type = type; }

        @Override public void register(V value) {
            ResourceLocation name = value.getRegistryName();
            if (name == null) throw new NullPointerException("Can't use a null-name for the registry, object " + value);
            // Every repeated name throws here, whereas Forge only warns when the same object is
            // registered again, and registries that allow overrides replace the entry.
            if (entries.containsKey(name)) throw new IllegalArgumentException("The name " + name + " has been registered twice, for " + entries.get(name) + " and " + value);
            entries.put(name, value);
            ids.put(value, ids.size());
        }

        @Override public V getValue(ResourceLocation key) { return entries.get(key); }
        /**
         * Returns the entry's own name even when it was never registered, whereas Forge looks the
         * value up and gives the default key when it is absent.
         */
        @Override public ResourceLocation getKey(V value) { return value.getRegistryName(); }
        @Override public boolean containsKey(ResourceLocation key) { return entries.containsKey(key); }
        @Override public Collection<V> getValuesCollection() { return java.util.Collections.unmodifiableCollection(entries.values()); }
        @Override public Class<V> getRegistrySuperType() { return type; }
        @Override public java.util.Iterator<V> iterator() { return getValuesCollection().iterator(); }

        public int getID(V value) {
            Integer id = ids.get(value);
            return id == null ? -1 : id;
        }
    }
}
