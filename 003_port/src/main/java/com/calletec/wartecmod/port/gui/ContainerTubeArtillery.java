/*
 * Builds the screen container for a tube artillery vehicle. Container indices 0–5 are the
 * vehicle's slots, 6–32 the player's main inventory and 33–41 the hotbar. Whether an item fits a
 * slot is decided by the vehicle. Taking items from the vehicle is blocked while it is firing.
 * Shift-transfers move stacks between the vehicle group and the player group, and action ids are
 * forwarded to the vehicle.
 */
package com.calletec.wartecmod.port.gui;

import com.calletec.wartecmod.port.entity.EntityTubeArtillery;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

public final class ContainerTubeArtillery extends Container
{
    public final EntityTubeArtillery vehicle;

    public ContainerTubeArtillery(InventoryPlayer inventory, EntityTubeArtillery v)
    {
        this.vehicle = v;

        // Vehicle slots: four stackable slots in a row, then two single-item slots
        for (int i = 0; i < 6; i++)
        {
            // The anonymous slot below needs an effectively final copy of the loop counter to pick
            // its limit and validity rule.
            final int index = i;
            // The four stackable slots sit 26 apart (x 14, 40, 66, 92), slot 4 is at 188 and slot
            // 5 at 240, all on row y 112.
            int x = i < 4 ? 14 + i * 26 : i == 4 ? 188 : 240;

            this.func_75146_a(new Slot(v, i, x, 112)
            {
                @Override
                public int func_75219_a()
                {
                    // The first four slots hold up to 16 items and the last two hold a single
                    // item.
                    return index < 4 ? 16 : 1;
                }

                @Override
                public boolean func_75214_a(ItemStack s)
                {
                	return ContainerTubeArtillery.this.vehicle.func_94041_b(index, s);
                }

                @Override
                public boolean func_82869_a(EntityPlayer p)
                {
                    // Removal is refused while the vehicle fires, even for a player who may
                    // otherwise use the container.
                    return ContainerTubeArtillery.this.func_75145_c(p) && !ContainerTubeArtillery.this.vehicle.isFiring();
                }
            });
        }

        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                // Inventory indices 9–35 are the main rows; for example, row 1, column 2 is index
                // 20, drawn at (97, 202).
                this.func_75146_a(new Slot(inventory, 9 + row * 9 + col, 61 + col * 18, 184 + row * 18));
            }
        }

        for (int col = 0; col < 9; col++)
        {
            this.func_75146_a(new Slot(inventory, col, 61 + col * 18, 242));
        }
    }

    @Override
    public boolean func_75145_c(EntityPlayer p)
    {
        return !this.vehicle.field_70128_L && this.vehicle.func_70300_a(p);
    }

    @Override
    public boolean func_75140_a(EntityPlayer p, int action)
    {
        // The action id reaches the vehicle only after the usability check passes.
        return this.func_75145_c(p) && this.vehicle.handleLegacyGuiAction(action, p);
    }

    @Override
    public ItemStack func_82846_b(EntityPlayer p, int index)
    {
        if (!this.func_75145_c(p) || index < 0 || index >= this.field_75151_b.size()) { return ItemStack.field_190927_a; }

        Slot slot = this.field_75151_b.get(index);

        if (!slot.func_75216_d() || !slot.func_82869_a(p)) { return ItemStack.field_190927_a; }

        ItemStack s = slot.func_75211_c();
        ItemStack copy = s.func_77946_l();

        if (index < 6)
        {
            // Vehicle items go into the player group, searched from the end because the flag is
            // true, so the hotbar is tried first.
            if (!this.func_75135_a(s, 6, this.field_75151_b.size(), true)) { return ItemStack.field_190927_a; }
        }
        else
        {
            boolean moved = false;

            // The loop does not stop at the first success, so anything left over can spill into
            // later vehicle slots that accept it.
            for (int i = 0; i < 6; i++)
            {
                if (this.field_75151_b.get(i).func_75214_a(s) && this.func_75135_a(s, i, i + 1, false))
                {
                    moved = true;
                }
            }

            if (!moved) { return ItemStack.field_190927_a; }
        }

        if (s.func_190926_b())
        {
            slot.func_75215_d(ItemStack.field_190927_a);
        }
        else
        {
            slot.func_75218_e();
        }

        // A non-empty return means something moved; the empty stack returned on every failure path
        // ends the repeated transfer.
        return copy;
    }
}
