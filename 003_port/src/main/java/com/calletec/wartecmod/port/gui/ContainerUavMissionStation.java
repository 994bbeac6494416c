/*
 * Builds the screen container for a UAV mission station. It has two single-item station slots, one
 * for an assembled UAV and one for a designator, followed by 27 main and 9 hotbar player slots.
 * Shift-transfer sends station items back to the player. Going the other way, it moves exactly one
 * item into the matching station slot, and only when that slot is empty.
 */
package com.calletec.wartecmod.port.gui;

import com.calletec.wartecmod.port.content.AssembledUavItem;
import com.calletec.wartecmod.port.gameplay.TileEntityUavMissionStation;
import com.calletec.wartecmod.port.integration.DesignatorCompat;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

public final class ContainerUavMissionStation extends Container
{
    private final TileEntityUavMissionStation tile;

    public ContainerUavMissionStation(InventoryPlayer playerInventory, TileEntityUavMissionStation tile)
    {
        this.tile = tile;
        this.func_75146_a(new Slot(tile, 0, 18, 39)
        {
            @Override
            public boolean func_75214_a(ItemStack stack)
            {
                // Empty stacks are rejected outright, so only an assembled UAV item can enter slot
                // 0.
                return !stack.func_190926_b() && stack.func_77973_b() instanceof AssembledUavItem;
            }

            @Override
            public int func_75219_a()
            {
                return 1;
            }
        });
        this.func_75146_a(new Slot(tile, 1, 42, 39)
        {
            @Override
            public boolean func_75214_a(ItemStack stack)
            {
                return DesignatorCompat.isDesignator(stack);
            }

            @Override
            public int func_75219_a()
            {
                return 1;
            }
        });

        for (int row = 0; row < 3; ++row)
        {
            for (int column = 0; column < 9; ++column)
            {
                // Inventory indices 9–35 are placed from x 71, so column 0 of row 2 is index 27,
                // drawn at (71, 226).
                this.func_75146_a(new Slot(playerInventory, column + row * 9 + 9, 71 + column * 18, 190 + row * 18));
            }
        }

        for (int column = 0; column < 9; ++column)
        {
            this.func_75146_a(new Slot(playerInventory, column, 71 + column * 18, 248));
        }
    }

    public TileEntityUavMissionStation getTile()
    {
        return this.tile;
    }

    @Override
    public boolean func_75145_c(EntityPlayer player)
    {
        // Usability depends only on the tile's own check; the container adds no further condition.
        return this.tile.func_70300_a(player);
    }

    @Override
    public ItemStack func_82846_b(EntityPlayer player, int index)
    {
        if (!this.func_75145_c(player))
        {
            return ItemStack.field_190927_a;
        }
        if (index < 0 || index >= this.field_75151_b.size())
        {
            return ItemStack.field_190927_a;
        }

        Slot source = this.field_75151_b.get(index);
        if (!source.func_75216_d())
        {
            return ItemStack.field_190927_a;
        }

        ItemStack stack = source.func_75211_c();
        ItemStack copy = stack.func_77946_l();
        if (index < 2)
        {
            // Station items go to the player slots, searching from the end so the hotbar fills
            // first.
            if (!this.func_75135_a(stack, 2, this.field_75151_b.size(), true))
            {
                return ItemStack.field_190927_a;
            }
        }
        else
        {
            // The value −1 stands for items that are neither a UAV nor a designator;
            // moveOneToExactSlot rejects it, so such items stay put.
            int targetSlot = -1;
            if (stack.func_77973_b() instanceof AssembledUavItem)
            {
                targetSlot = 0;
            }
            else if (DesignatorCompat.isDesignator(stack))
            {
                targetSlot = 1;
            }
            // Only one item moves per transfer; for example, a stack of three UAVs leaves two
            // behind in the source slot.
            if (!this.moveOneToExactSlot(stack, targetSlot))
            {
                return ItemStack.field_190927_a;
            }
        }
        // If the source emptied, it is cleared to the empty stack; otherwise it is told its
        // contents changed.
        if (stack.func_190926_b())
        {
            source.func_75215_d(ItemStack.field_190927_a);
        }
        else
        {
            source.func_75218_e();
        }
        return copy;
    }

    // Moves a single item into the given slot if that slot is empty and accepts it
    private boolean moveOneToExactSlot(ItemStack source, int targetIndex)
    {
        // A negative index means no station slot takes this item.
        if (targetIndex < 0)
        {
            return false;
        }
        Slot target = this.field_75151_b.get(targetIndex);
        // An occupied slot is refused even when it holds the same item, so the slot never grows
        // past one.
        if (target.func_75216_d() || !target.func_75214_a(source))
        {
            return false;
        }
        // The single-item copy goes into the target, then the source shrinks by one, so the item
        // count stays the same.
        ItemStack moved = source.func_77946_l();
        moved.func_190920_e(1);
        target.func_75215_d(moved);
        source.func_190918_g(1);
        return true;
    }
}
