/*
 * Builds a missile silo window that can be opened from any silo tile. Its three one-item machine
 * slots belong to that tile's core, or to the tile itself when it has no core, and they are
 * followed by the player's 36 slots. Access requires all of the following. The opening tile must
 * still be valid, in the player's world and at its position. Both tiles must allow the player, and
 * the player must be within 8 blocks. The tile must still report the same core.
 */
package com.calletec.wartecmod.port.gui;

import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

public final class ContainerMissileSilo extends Container
{
    /**
     * source is the tile that was clicked; tile is the one whose inventory the slots use.
     */
    public final TileEntityMissileSilo source, tile;

    public ContainerMissileSilo(InventoryPlayer inv, TileEntityMissileSilo source)
    {
        this.source = source;
        TileEntityMissileSilo c = source.core();
        this.tile = c == null ? source : c;
        for (int i = 0; i < 3; i++)
        {
            final int slot = i;
            func_75146_a(new Slot(tile, i, 22 + i * 106, 202)
            {
                @Override
                public boolean func_75214_a(ItemStack stack)
                {
                    return func_75145_c(inv.field_70458_d) && tile.func_94041_b(slot, stack);
                }

                @Override
                public boolean func_82869_a(EntityPlayer player)
                {
                    // No slot can be emptied while construction is locked, and slot 0 also stays
                    // put while the payload is locked.
                    return func_75145_c(player) && !tile.constructionLocked && (slot != 0 || !tile.payloadLocked());
                }

                public int func_75219_a()
                {
                    return 1;
                }
            });
        }
        for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++)
            func_75146_a(new Slot(inv, 9 + y * 9 + x, 89 + x * 18, 245 + y * 18));
        for (int x = 0; x < 9; x++) func_75146_a(new Slot(inv, x, 89 + x * 18, 303));
    }

    @Override
    public boolean func_75145_c(EntityPlayer p)
    {
        // 64.0 is a squared distance, which means a reach of 8 blocks.
        return !source.func_145837_r() && p.field_70170_p == source.func_145831_w()
                && source.func_145831_w().func_175625_s(source.func_174877_v()) == source
                && source.mayUse(p) && tile.mayUse(p) && p.func_174818_b(source.func_174877_v()) <= 64.0D
                && (source == tile || source.core() == tile);
    }

    public ItemStack func_82846_b(EntityPlayer p, int index)
    {
        if (!func_75145_c(p) || index < 0 || index >= this.field_75151_b.size()) return ItemStack.field_190927_a;
        Slot slot = this.field_75151_b.get(index);
        if (!slot.func_75216_d() || !slot.func_82869_a(p)) return ItemStack.field_190927_a;
        ItemStack s = slot.func_75211_c(), copy = s.func_77946_l();
        if (index >= 3)
        {
            boolean moved = false;
            // One item goes into the first empty machine slot that accepts it; the rest of the
            // stack stays put.
            for (int i = 0; i < 3; i++)
            {
                Slot target = this.field_75151_b.get(i);
                if (!target.func_75216_d() && target.func_75214_a(s)) { target.func_75215_d(s.func_77979_a(1)); moved = true; break; }
            }
            if (!moved) return ItemStack.field_190927_a;
        }
        else if (!func_75135_a(s, 3, this.field_75151_b.size(), true)) return ItemStack.field_190927_a;
        if (s.func_190926_b()) slot.func_75215_d(ItemStack.field_190927_a); else slot.func_75218_e();
        slot.func_190901_a(p, s);
        return copy;
    }
}
