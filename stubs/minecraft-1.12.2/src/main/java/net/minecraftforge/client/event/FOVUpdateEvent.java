// Stand-in for the host class net.minecraftforge.client.event.FOVUpdateEvent: holds only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.eventhandler.Event;

public class FOVUpdateEvent extends Event {
    private final EntityPlayer entity;
    private final float fov;
    private float newfov;

    public FOVUpdateEvent(EntityPlayer entity, float fov) {
        this.entity = entity;
        this.fov = newfov = fov;
    }

    public EntityPlayer getEntity() { return entity; }
    public float getNewfov() { return newfov; }
    public void setNewfov(float value) { newfov = value; }
}
