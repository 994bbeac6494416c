// Stand-in for the host class net.minecraftforge.event.entity.EntityMountEvent: holds only the members this mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.eventhandler.Event;

/**
 * Unlike Forge's event, this one does not extend EntityEvent, so it has no getEntity().
 */
public class EntityMountEvent extends Event {
    private final Entity mounting, mounted;
    private final World world;
    private final boolean isMounting;

    public EntityMountEvent(Entity mounting, Entity mounted, World world, boolean isMounting) {
        this.mounting = mounting;
        this.mounted = mounted;
        this.world = world;
        this.isMounting = isMounting;
    }

    public Entity getEntityMounting() { return mounting; }
    public Entity getEntityBeingMounted() { return mounted; }
    public World getWorldObj() { return world; }
    public boolean isMounting() { return isMounting; }
    public boolean isDismounting() { return !isMounting; }
    @Override public boolean isCancelable() { return true; }
}
