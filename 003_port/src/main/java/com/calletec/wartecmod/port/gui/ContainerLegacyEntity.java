/*
 * Container for a machine entity's window. The constructor adds the entity's battery slot as index
 * 0, then 27 main-inventory slots and 9 hotbar slots placed by the chosen Layout. The entity's own
 * checks decide which items the battery slot accepts and whether the window stays open. Button 99
 * opens GUI 72 for this entity, buttons 90-93 are passed to the entity, and any other id is
 * refused.
 */
package com.calletec.wartecmod.port.gui;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;

/**
 * The panel of a legacy war machine (ground vehicle or command truck): its battery slot and the
 * player's inventory. Buttons 90-93 go to the machine; 99 opens the truck's planning screen.
 */
public final class ContainerLegacyEntity extends Container {
    /**
     * Each layout gives the frame corners of the battery slot and of the inventory grid; the slots
     * are drawn one pixel inside these corners.
     */
    public enum Layout {
        /** 256x248 panel: battery at (218,104), inventory from (48,140). */
        VEHICLE(218, 104, 48, 140),
        /** 540x374 command map: battery at (510,270), inventory from (12,270). */
        COMMAND(510, 270, 12, 270);

        final int batteryX, batteryY, inventoryX, inventoryY;

        Layout(int batteryX, int batteryY, int inventoryX, int inventoryY) {
            this.batteryX = batteryX; this.batteryY = batteryY; this.inventoryX = inventoryX; this.inventoryY = inventoryY;
        }
    }

    private final EntityWarTechBase target;

    public ContainerLegacyEntity(InventoryPlayer inventory, EntityWarTechBase target, Layout layout) {
        this.target = target;
        // The slot index comes from the entity, and the inserted-item check defers to the entity's
        // own slot test.
        func_75146_a(new Slot(target, target.getBatterySlot(), layout.batteryX + 1, layout.batteryY + 1) {
            @Override public boolean func_75214_a(net.minecraft.item.ItemStack stack) { return target.func_94041_b(target.getBatterySlot(), stack); }
        });
        // Main rows use player inventory indexes 9-35, laid out in three rows 18 pixels apart.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                func_75146_a(new Slot(inventory, 9 + row * 9 + col, layout.inventoryX + 1 + col * 18, layout.inventoryY + 1 + row * 18));
        // The hotbar, indexes 0-8, sits 59 pixels below the top of the main grid: three rows of 18
        // pixels plus a 5-pixel gap.
        for (int col = 0; col < 9; col++)
            func_75146_a(new Slot(inventory, col, layout.inventoryX + 1 + col * 18, layout.inventoryY + 59));
    }

    public Entity getTarget() {
        return target;
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) {
        return target.func_70300_a(player);
    }

    @Override
    public boolean func_75140_a(EntityPlayer player, int action) {
        // Buttons work only while the player may still use the entity.
        if (!func_75145_c(player)) return false;
        if (action == 99) {
            // GUI 72 is opened with the entity id passed in the x argument, so the screen can find
            // this machine.
            player.openGui(WarTechReforged.instance, 72, player.field_70170_p, target.func_145782_y(), 0, 0);
            return true;
        }
        // Ids outside 90-93 never reach the entity.
        return action >= 90 && action <= 93 && target.handleLegacyGuiAction(action, player);
    }
}
