// Stand-in for the host class net.minecraftforge.client.event.RenderSpecificHandEvent: holds only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraftforge.fml.common.eventhandler.Event;

/**
 * Unlike Forge, no pitch, swing or equip progress is carried, only hand, partial ticks and stack.
 */
public class RenderSpecificHandEvent extends Event {
    private final EnumHand hand;
    private final float partialTicks;
    private final ItemStack stack;

    public RenderSpecificHandEvent(EnumHand hand, float partialTicks, ItemStack stack) {
        this.hand = hand;
        this.partialTicks = partialTicks;
        this.stack = stack;
    }

    public EnumHand getHand() { return hand; }
    public float getPartialTicks() { return partialTicks; }
    public ItemStack getItemStack() { return stack; }
    @Override public boolean isCancelable() { return true; }
}
