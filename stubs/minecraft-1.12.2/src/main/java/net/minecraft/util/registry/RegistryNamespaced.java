// Stand-in for the host class net.minecraft.util.registry.RegistryNamespaced: holds only the members this mod calls.
// A view by name over the Forge registry that holds the objects.
package net.minecraft.util.registry;

import java.util.function.Function;

public class RegistryNamespaced<K, V> {
    private final Function<K, V> lookup;

    public RegistryNamespaced(Function<K, V> lookup) { this.lookup = lookup; }

    public V func_82594_a(K key) { return lookup.apply(key); }
}
