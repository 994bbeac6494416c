// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.create();
    public final int f_38840_;
    @Nullable
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    protected Slot m_38897_(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    public boolean m_6366_(Player player, int id) {
        return false;
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    /** Client and server menus share their containers in this stand-in, so there are no changes to send. */
    public void m_38946_() {
    }

    /**
     * Moves as much of the stack as fits into slots start (inclusive) to end (exclusive), first
     * topping up stacks of the same item and tag, then filling empty slots that accept it.
     * Returns whether anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int step = 0; step < end - start && !stack.m_41619_(); step++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - step : start + step);
                ItemStack target = slot.m_7993_();
                int limit = Math.min(slot.m_6641_(), stack.getMaxStackSize());
                if (!slot.m_5857_(stack)) continue;
                if (pass == 0 && !target.m_41619_() && ItemStack.isSameItemSameTags(stack, target) && target.m_41613_() < limit) {
                    int amount = Math.min(limit - target.m_41613_(), stack.m_41613_());
                    target.m_41764_(target.m_41613_() + amount);
                    stack.m_41774_(amount);
                    slot.m_6654_();
                    moved = true;
                } else if (pass == 1 && target.m_41619_()) {
                    slot.m_5852_(stack.split(limit));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Host side. */
    @Nullable
    public MenuType<?> getType() {
        return menuType;
    }
}
