// Stand-in for the host class net.minecraftforge.client.event.RenderHandEvent: holds only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.fml.common.eventhandler.Event;

public class RenderHandEvent extends Event {
    private final float partialTicks;

    public RenderHandEvent(float partialTicks) { this.partialTicks = partialTicks; }

    public float getPartialTicks() { return partialTicks; }
    @Override public boolean isCancelable() { return true; }
}
