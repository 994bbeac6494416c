/*
 * Builds the container screen for a war machine block: three missile slots, then the 36 player
 * inventory slots. Button ids from the client toggle the machine or launch it by hand. m_7648_
 * moves a whole stack between the machine range and the player range. The machine's air_defense
 * kind changes both which missiles fit and how many stack in a slot.
 */
package com.calletec.reforged.menu;

import com.calletec.reforged.block.entity.WarMachineBlockEntity;
import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.item.MissileItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class WarMachineMenu extends AbstractContainerMenu {
    private final WarMachineBlockEntity machine;

    public WarMachineMenu(int windowId, Inventory inventory, BlockPos pos) {
        // Looks up the block entity at pos through the player's level and casts it. A result of
        // another type throws ClassCastException here, and a null result reaches the other
        // constructor as null.
        this(windowId, inventory, (WarMachineBlockEntity) inventory.f_35978_.m_9236_().m_7702_(pos));
    }

    public WarMachineMenu(int windowId, Inventory inventory, WarMachineBlockEntity machine) {
        super(ModContent.MACHINE_MENU.get(), windowId);
        this.machine = machine;
        // Machine slots sit in one row at y 17, 54 pixels apart (x 26, 80, 134). Adding them first
        // gives them menu indexes 0-2, which m_7648_ relies on.
        m_38897_(new MissileSlot(machine, 0, 26, 17));
        m_38897_(new MissileSlot(machine, 1, 80, 17));
        m_38897_(new MissileSlot(machine, 2, 134, 17));
        addPlayerInventory(inventory);
    }

    public WarMachineBlockEntity machine() {
        return machine;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (id == 0) {
            machine.toggleActive();
            return true;
        }
        if (id == 1) {
            // Air defense launchers fire on their own and cannot be launched by hand
            if (machine.definition().kind().equals("air_defense")) return false;
            machine.tryLaunch(player);
            return true;
        }
        return false;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack source = slot.m_7993_();
        ItemStack copy = source.m_41777_();
        // Slots 0-2 belong to the machine, the rest to the player inventory
        if (index < 3) {
            // Machine stacks go to the player range, menu index 3 through the end of the slot
            // list.
            if (!m_38903_(source, 3, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (source.m_41720_() instanceof MissileItem) {
            if (!m_38903_(source, 0, 3, false)) return ItemStack.f_41583_;
        } else if (!m_38903_(source, 1, 3, false)) {
            return ItemStack.f_41583_;
        }
        // An emptied source slot is reset to the empty stack, otherwise m_6654_ is called on it.
        // The copy taken before the move is returned.
        if (source.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return machine.m_6542_(player);
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indexes start at 9: row 0 column 0 is index 9, and row 2 column 8
                // is 9 + 18 + 8 = 35, on rows at y 84, 102 and 120.
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        // Hotbar indexes 0-8 are added last, at y 142, so they take menu indexes 30-38.
        for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
    }

    private static final class MissileSlot extends Slot {
        private final WarMachineBlockEntity machine;

        private MissileSlot(WarMachineBlockEntity machine, int index, int x, int y) {
            super(machine, index, x, y);
            this.machine = machine;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            if (!(stack.m_41720_() instanceof MissileItem missile)) return false;
            // Air defense machines accept only interceptor missiles, while every other kind
            // accepts any MissileItem.
            return !machine.definition().kind().equals("air_defense") || missile.definition().isInterceptor();
        }

        @Override
        public int m_6641_() {
            // Air defense slots hold up to 16 items each, all other kinds one.
            return machine.definition().kind().equals("air_defense") ? 16 : 1;
        }
    }
}
