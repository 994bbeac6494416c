/*
 * Builds the cruise launcher window and moves items in and out of it. Slot 0 is a one-item slot on
 * the launcher tile, followed by the player's 27 main-inventory slots and then 9 hotbar slots. The
 * launcher slot accepts items only from the player who opened the window, and hands them out only
 * to players the tile allows. Putting a nonempty stack in that slot claims the tile for that
 * player. Button 0 forwards a launch request to the tile, and shift-clicks move items between slot
 * 0 and the player slots.
 */
package com.calletec.wartecmod.port.gui;

import com.calletec.wartecmod.port.cruise.CruiseBuild;
import com.calletec.wartecmod.port.cruise.CruiseText;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

public final class ContainerCruiseLauncher extends Container
{
    private final TileEntityCruiseLauncher tile;

    public ContainerCruiseLauncher(InventoryPlayer inventoryPlayer, TileEntityCruiseLauncher tile)
    {
        this.tile = tile;
        // The opening player is captured here, so the slot's accept and claim checks always use
        // this window's player rather than the one passed to later calls.
        EntityPlayer player = inventoryPlayer.field_70458_d;
        func_75146_a(new Slot(tile, 0, 18, 34)
        {
            @Override
            public boolean func_75214_a(ItemStack stack)
            {
                return tile.mayUse(player) && tile.func_94041_b(0, stack);
            }

            public int func_75219_a()
            {
                return 1;
            }

            @Override
            public void func_75215_d(ItemStack stack)
            {
                // The tile is claimed only for a nonempty stack, so clearing the slot with an
                // empty stack leaves ownership unchanged; the claim comes before the stack is
                // stored.
                if (!stack.func_190926_b()) tile.claim(player);
                super.func_75215_d(stack);
            }

            @Override
            public boolean func_82869_a(EntityPlayer taker)
            {
                return tile.mayUse(taker);
            }
        });
        for (int y = 0; y < 3; y++)
        {
            for (int x = 0; x < 9; x++)
            {
                // Rows map to player inventory indices 9 to 35; for example, x = 0 and y = 2 gives
                // index 27, drawn at (18, 176).
                func_75146_a(new Slot(inventoryPlayer, x + y * 9 + 9, 18 + x * 18, 140 + y * 18));
            }
        }
        for (int x = 0; x < 9; x++) func_75146_a(new Slot(inventoryPlayer, x, 18 + x * 18, 198));
    }

    public TileEntityCruiseLauncher getTile()
    {
        return this.tile;
    }

    @Override
    public boolean func_75145_c(EntityPlayer player)
    {
        return this.tile.func_70300_a(player);
    }

    /** The screen's launch button (0). */
    @Override
    public boolean func_75140_a(EntityPlayer player, int id)
    {
        return id == 0 && this.tile.launch(player);
    }

    public ItemStack func_82846_b(EntityPlayer player, int index)
    {
        if (!func_75145_c(player) || index < 0 || index >= this.field_75151_b.size()) return ItemStack.field_190927_a;
        Slot source = this.field_75151_b.get(index);
        if (!source.func_75216_d()) return ItemStack.field_190927_a;
        ItemStack stack = source.func_75211_c();
        ItemStack original = stack.func_77946_l();
        if (index == 0)
        {
            // Reverse order fills from the last slot first, so the item goes to the hotbar before
            // the main rows.
            if (!this.func_75135_a(stack, 1, this.field_75151_b.size(), true)) return ItemStack.field_190927_a;
        }
        else
        {
            Slot target = this.field_75151_b.get(0);
            if (!target.func_75214_a(stack))
            {
                // A rejection message is shown only for store items; any other rejected item is
                // refused without a message.
                if (CruiseBuild.isStore(stack)) CruiseText.tell(player, this.tile.loadError(stack));
                return ItemStack.field_190927_a;
            }
            if (target.func_75216_d()) return ItemStack.field_190927_a;
            // Exactly one item is moved into the launcher; from a stack of 3, one is placed and 2
            // remain in the source slot.
            ItemStack one = stack.func_77946_l();
            one.func_190920_e(1);
            target.func_75215_d(one);
            stack.func_190918_g(1);
        }
        // An emptied source slot is cleared, and a partly used one is marked changed so the
        // remainder syncs.
        if (stack.func_190926_b()) source.func_75215_d(ItemStack.field_190927_a);
        else source.func_75218_e();
        source.func_190901_a(player, stack);
        return original;
    }
}
