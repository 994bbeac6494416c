// Stand-in for the host class net.minecraftforge.client.event.RenderPlayerEvent: holds only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.eventhandler.Event;

public class RenderPlayerEvent extends Event {
    private final EntityPlayer player;
    private final RenderPlayer renderer;
    /**
     * Kept but never exposed: Forge offers getPartialRenderTick() and the render position through
     * getX, getY and getZ, which this stub lacks.
     */
    private final float partialRenderTick;

    public RenderPlayerEvent(EntityPlayer player, RenderPlayer renderer, float partialRenderTick) {
        this.player = player;
        this.renderer = renderer;
        this.partialRenderTick = partialRenderTick;
    }

    public EntityPlayer getEntityPlayer() { return player; }
    public RenderPlayer getRenderer() { return renderer; }

    public static class Pre extends RenderPlayerEvent {
        public Pre(EntityPlayer player, RenderPlayer renderer, float partial) { super(player, renderer, partial); }

        @Override public boolean isCancelable() { return true; }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(EntityPlayer player, RenderPlayer renderer, float partial) { super(player, renderer, partial); }
    }
}
