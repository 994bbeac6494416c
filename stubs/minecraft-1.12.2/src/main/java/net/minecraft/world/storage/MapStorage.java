// Stand-in for the host class net.minecraft.world.storage.MapStorage: holds only the members this mod calls.
// No save files: data lives as long as the world does; a save writes each dirty entry to NBT and reads it back.
package net.minecraft.world.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.NBTTagCompound;

public class MapStorage {
    private final Map<String, WorldSavedData> loaded = new LinkedHashMap<>();
    private final Map<String, NBTTagCompound> saved = new LinkedHashMap<>();

    /** The data under the name: the loaded object, or one made from saved NBT, or null. */
    public WorldSavedData func_75742_a(Class<? extends WorldSavedData> type, String name) {
        WorldSavedData data = loaded.get(name);
        if (data != null || !saved.containsKey(name)) return data;
        try {
            data = type.getConstructor(String.class).newInstance(name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to instantiate " + type, e);
        }
        data.func_76184_a(saved.get(name).func_74775_l("data"));
        loaded.put(name, data);
        return data;
    }

    public void func_75745_a(String name, WorldSavedData data) { loaded.put(name, data); }

    /** Writes every dirty entry, as the host does when the world saves. */
    public void func_75744_a() {
        for (Map.Entry<String, WorldSavedData> e : loaded.entrySet()) {
            if (!e.getValue().func_76188_b()) continue;
            NBTTagCompound root = new NBTTagCompound();
            root.func_74782_a("data", e.getValue().func_189551_b(new NBTTagCompound()));
            saved.put(e.getKey(), root);
            e.getValue().func_76186_a(false);
        }
    }

    /** Forgets the loaded objects so the next lookup reads the saved NBT, as after a restart. */
    public void unload() { loaded.clear(); }
}
