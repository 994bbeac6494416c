/*
 * Screen for the UAV fabricator. It wraps a ContainerUavFabricator built from the player's
 * inventory and the tile, and adds one themed button whose id is sent to the server together with
 * the container's window id. It draws a GuiTheme frame, a slot well behind each of the container's
 * slots, and three labels. Every position is an offset from field_147003_i and field_147009_r, so
 * each element follows the window's corner.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.gameplay.TileEntityUavFabricator;
import com.calletec.wartecmod.port.gui.ContainerUavFabricator;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;

/** The UAV fabricator (GUI 79): airframe, sensor and payload slots, the output, and the assemble button (0). */
public final class GuiUavFabricator extends GuiContainer {
    public GuiUavFabricator(InventoryPlayer inventory, TileEntityUavFabricator tile) {
        super(new ContainerUavFabricator(inventory, tile));
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Id 0 is the value sent when the button is pressed, and its place is an offset from the
        // window corner.
        field_146292_n.add(new WarTechGuiButton(0, field_147003_i + 100, field_147009_r + 54, 68, 20, GuiTheme.tr("uav.assemble")));
    }

    /** The press goes to the server as a container button click. */
    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Only the window id and the button id are sent; nothing in the container or the tile is
        // changed on the client here.
        field_146297_k.field_71442_b.func_78756_a(field_147002_h.field_75152_c, button.field_146127_k);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial) {
        func_146276_q_();
        super.func_73863_a(mouseX, mouseY, partial);
        func_191948_b(mouseX, mouseY);
    }

    @Override
    protected void func_146976_a(float partial, int mouseX, int mouseY) {
        GuiTheme.frame(field_147003_i, field_147009_r, field_146999_f, field_147000_g);
        // Each well starts one pixel up and to the left of the slot position, so its one-pixel
        // edge surrounds the slot.
        for (Slot slot : field_147002_h.field_75151_b) GuiTheme.slot(field_147003_i + slot.field_75223_e - 1, field_147009_r + slot.field_75221_f - 1);
    }

    @Override
    protected void func_146979_b(int mouseX, int mouseY) {
        // Label positions here are relative to the window corner, and GuiTheme.text cuts each
        // label to the width given.
        GuiTheme.text(field_146289_q, I18n.func_135052_a("tile.UavFabricator.name"), 8, 6, 160, 14937327);
        GuiTheme.text(field_146289_q, GuiTheme.tr("uav.parts"), 26, 20, 90, 10860736);
        GuiTheme.text(field_146289_q, I18n.func_135052_a("container.inventory"), 8, 73, 160, 10860736);
    }
}
