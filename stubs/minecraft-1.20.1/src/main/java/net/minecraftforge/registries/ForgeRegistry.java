// Stand-in for net.minecraftforge.registries.ForgeRegistry: the mod only reaches it through IForgeRegistry and DeferredRegister.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Values by name in registration order; every registry is also found by its key. */
public class ForgeRegistry<T> implements IForgeRegistry<T> {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, T> byName = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    /** The registry with the key, made empty on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> ForgeRegistry<T> of(ResourceKey<? extends Registry<T>> key) {
        return (ForgeRegistry<T>) REGISTRIES.computeIfAbsent(key, ignored -> new ForgeRegistry<>((ResourceKey<Registry<T>>) key));
    }

    /** Every registry made so far, in the order they were first asked for. */
    public static synchronized Map<ResourceKey<?>, ForgeRegistry<?>> all() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(REGISTRIES));
    }

    /** Adds the value under the name; a name or value may be registered only once. */
    public void register(ResourceLocation name, T value) {
        if (byName.containsKey(name)) throw new IllegalStateException("Duplicate registration " + name + " in " + key.m_135782_());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice: " + name + " in " + key.m_135782_());
        byName.put(name, value);
        byValue.put(value, name);
        // An item's holder learns its name when the item registry takes it.
        if (value instanceof Item item) item.m_204114_().bindKey(ResourceKey.create(ForgeRegistries.ITEMS.getRegistryKey(), name));
    }

    @Override
    @Nullable
    public T getValue(ResourceLocation name) {
        return byName.get(name);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public boolean containsValue(T value) {
        return byValue.containsKey(value);
    }

    @Override
    public ResourceKey<Registry<T>> getRegistryKey() {
        return key;
    }

    public Map<ResourceLocation, T> getEntries() {
        return Collections.unmodifiableMap(byName);
    }
}
