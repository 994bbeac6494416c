// Stand-in for the host class net.minecraftforge.fml.common.registry.EntityEntry: holds only the members this mod calls.
// One registered entity type: its class and name; the registry gives it its network id.
package net.minecraftforge.fml.common.registry;

import net.minecraft.entity.Entity;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class EntityEntry extends IForgeRegistryEntry.Impl<EntityEntry> {
    private final Class<? extends Entity> type;
    private final String name;

    public EntityEntry(Class<? extends Entity> type, String name) {
        this.type = type;
        this.name = name;
    }

    public Class<? extends Entity> getEntityClass() { return type; }
    public String getName() { return name; }
}
