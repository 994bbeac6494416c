/*
 * Container whose first four indexes mirror the fabricator's slots 0-3, with player slots
 * following from index 4. Part slots defer to the tile's slot test, and the output refuses all
 * insertion. Button 0 calls assemble on the tile. Shift-click moves stacks between the two groups
 * by container index.
 */
package com.calletec.wartecmod.port.gui;

import com.calletec.wartecmod.port.gameplay.TileEntityUavFabricator;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

/**
 * The fabricator's window: slots 0-2 take the airframe, sensor and payload parts, slot 3 gives
 * the assembled UAV, then 27 main-inventory and 9 hotbar slots. Button 0 assembles.
 */
public final class ContainerUavFabricator extends Container {
    private final TileEntityUavFabricator tile;

    public ContainerUavFabricator(InventoryPlayer playerInventory, TileEntityUavFabricator tile) {
        this.tile = tile;
        for (int i = 0; i < TileEntityUavFabricator.OUTPUT; i++) {
            // The index is copied into a final local so each anonymous slot captures its own part
            // index.
            final int part = i;
            func_75146_a(new Slot(tile, i, 26 + i * 24, 30) {
                @Override public boolean func_75214_a(ItemStack stack) { return tile.func_94041_b(part, stack); }
            });
        }
        func_75146_a(new Slot(tile, TileEntityUavFabricator.OUTPUT, 134, 30) {
            // Items can be taken from the output but never placed into it.
            @Override public boolean func_75214_a(ItemStack stack) { return false; }
        });
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                func_75146_a(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; column++) func_75146_a(new Slot(playerInventory, column, 8 + column * 18, 142));
    }

    public TileEntityUavFabricator getTile() {
        return tile;
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) {
        return tile.func_70300_a(player);
    }

    @Override
    public boolean func_75140_a(EntityPlayer player, int id) {
        // Only button 0 is acted on, and the result is whatever assemble returns.
        return id == 0 && tile.assemble();
    }

    /** Fabricator slots empty into the player's inventory; a part goes to the slot of its kind. */
    @Override
    public ItemStack func_82846_b(EntityPlayer player, int index) {
        Slot source = field_75151_b.get(index);
        if (!source.func_75216_d()) return ItemStack.field_190927_a;
        ItemStack stack = source.func_75211_c();
        ItemStack copy = stack.func_77946_l();
        // There are four fabricator slots, so indexes 0-3 belong to the tile and 4 onward to the
        // player.
        int parts = TileEntityUavFabricator.OUTPUT + 1;
        if (index < parts) {
            // Merging in reverse fills from the last player slot, so the hotbar is tried before
            // the main inventory.
            if (!func_75135_a(stack, parts, field_75151_b.size(), true)) return ItemStack.field_190927_a;
        } else {
            // A part from the player side goes only to the index equal to its UavSlot ordinal; for
            // example, ordinal 1 goes to index 1. A non-part moves nowhere and returns empty.
            int target = TileEntityUavFabricator.part(stack) == null ? -1 : TileEntityUavFabricator.part(stack).slot.ordinal();
            if (target < 0 || !func_75135_a(stack, target, target + 1, false)) return ItemStack.field_190927_a;
        }
        // A fully moved stack empties the source slot; otherwise the slot is flagged as changed.
        // The returned copy shows what was there before the move.
        if (stack.func_190926_b()) source.func_75215_d(ItemStack.field_190927_a);
        else source.func_75218_e();
        return copy;
    }
}
