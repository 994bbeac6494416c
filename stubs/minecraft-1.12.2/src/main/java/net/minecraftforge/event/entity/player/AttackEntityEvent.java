// Stand-in for the host class net.minecraftforge.event.entity.player.AttackEntityEvent: holds only the members this mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.eventhandler.Event;

public class AttackEntityEvent extends Event {
    private final EntityPlayer player;
    private final Entity target;

    public AttackEntityEvent(EntityPlayer player, Entity target) {
        this.player = player;
        this.target = target;
    }

    public EntityPlayer getEntityPlayer() { return player; }
    public Entity getTarget() { return target; }
    @Override public boolean isCancelable() { return true; }
}
