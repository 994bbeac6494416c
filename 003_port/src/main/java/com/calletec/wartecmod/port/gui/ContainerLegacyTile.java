/*
 * Container for a machine tile's window. Slots 0-3 are the tile's launch cells, slot 4 is its
 * battery, and then come 27 main and 9 hotbar player slots. Each tile slot defers to the tile's
 * slot test, so what a cell accepts changes with the machine type. Button presses reach
 * handleLegacyGuiAction only after the usability check passes.
 */
package com.calletec.wartecmod.port.gui;

import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;

/**
 * The 320x228 panel of a machine tile: its four launch cells, its battery and the player's
 * inventory. Button 0 deploys or stows, button 1 switches auto-fire.
 */
public final class ContainerLegacyTile extends Container {
    private final TileEntityWarTechMachine tile;

    public ContainerLegacyTile(InventoryPlayer inventory, TileEntityWarTechMachine tile, int id) {
        this.tile = tile;
        // The window id is supplied by the caller instead of being assigned here.
        field_75152_c = id;
        for (int i = 0; i < TileEntityWarTechMachine.BATTERY; i++) {
            // The index is copied into an effectively final local, so each anonymous slot keeps
            // the value from its own iteration.
            int cell = i;
            func_75146_a(new Slot(tile, cell, 151 + cell * 18, 41) {
                @Override public boolean func_75214_a(ItemStack stack) { return tile.func_94041_b(cell, stack); }
            });
        }
        func_75146_a(new Slot(tile, TileEntityWarTechMachine.BATTERY, 289, 85) {
            @Override public boolean func_75214_a(ItemStack stack) { return tile.func_94041_b(TileEntityWarTechMachine.BATTERY, stack); }
        });
        // Main rows start at y 150 with 18 pixels per row. The third row ends at 204, so the
        // hotbar at 206 leaves a 2-pixel gap.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                func_75146_a(new Slot(inventory, 9 + row * 9 + col, 80 + col * 18, 150 + row * 18));
        for (int col = 0; col < 9; col++)
            func_75146_a(new Slot(inventory, col, 80 + col * 18, 206));
    }

    public TileEntity getTile() {
        return tile;
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) {
        return tile.func_70300_a(player);
    }

    @Override
    public boolean func_75140_a(EntityPlayer player, int action) {
        // Every id, including those the tile does not handle, is first checked for usability; the
        // tile then returns false for anything other than 0 or 1.
        return func_75145_c(player) && tile.handleLegacyGuiAction(action, player);
    }
}
