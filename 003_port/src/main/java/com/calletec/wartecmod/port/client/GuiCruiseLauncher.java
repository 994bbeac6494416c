/*
 * Client screen for a cruise launcher block entity. It lays out the launcher container's slots on
 * the themed frame and shows the target programmed into the missile in slot 0. Its single launch
 * button stays disabled while the launcher inventory is empty. A press only forwards the button id
 * and window id to the server, which decides what happens.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.cruise.CruiseMission;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;
import com.calletec.wartecmod.port.gui.ContainerCruiseLauncher;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;
import net.minecraft.util.math.Vec3d;

/** The cruise launch point (GUI 81): the loaded missile, its programmed target and the launch button (0). */
public final class GuiCruiseLauncher extends GuiContainer {
    private final TileEntityCruiseLauncher tile;

    public GuiCruiseLauncher(InventoryPlayer inventory, TileEntityCruiseLauncher tile) {
        super(new ContainerCruiseLauncher(inventory, tile));
        this.tile = tile;
        field_146999_f = 198;
        field_147000_g = 222;
    }

    @Override
    public void func_73866_w_() {
        // The parent call computes the screen's left and top edges first, and the button is placed
        // relative to them.
        super.func_73866_w_();
        field_146292_n.add(new WarTechGuiButton(0, field_147003_i + 110, field_147009_r + 30, 70, 20, GuiTheme.tr("cruise.launch")));
    }

    /** The press goes to the server as a container button click. */
    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Uses the container button-click packet, so the server-side container receives the id and
        // acts on it; nothing changes locally.
        field_146297_k.field_71442_b.func_78756_a(field_147002_h.field_75152_c, button.field_146127_k);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial) {
        // Re-evaluated every frame, so the button enables as soon as the synced launcher inventory
        // holds an item.
        for (GuiButton b : field_146292_n) b.field_146124_l = !tile.func_191420_l();
        func_146276_q_();
        super.func_73863_a(mouseX, mouseY, partial);
        func_191948_b(mouseX, mouseY);
    }

    @Override
    protected void func_146976_a(float partial, int mouseX, int mouseY) {
        GuiTheme.frame(field_147003_i, field_147009_r, field_146999_f, field_147000_g);
        for (Slot slot : field_147002_h.field_75151_b) GuiTheme.slot(field_147003_i + slot.field_75223_e - 1, field_147009_r + slot.field_75221_f - 1);
    }

    @Override
    protected void func_146979_b(int mouseX, int mouseY) {
        GuiTheme.text(field_146289_q, I18n.func_135052_a("cruise.launcher.title"), 8, 6, 180, 14937327);
        // The target is read from the loaded stack itself. Coordinates are floored rather than
        // truncated, so an x of -3.2 shows as -4, not -3.
        Vec3d target = CruiseMission.fromStack(tile.func_70301_a(0)).getTarget();
        GuiTheme.text(field_146289_q, target == null ? GuiTheme.tr("cruise.no_target")
                : GuiTheme.tr("cruise.target", (int) Math.floor(target.field_72450_a), (int) Math.floor(target.field_72448_b), (int) Math.floor(target.field_72449_c)),
                18, 60, 170, 10860736);
        GuiTheme.text(field_146289_q, I18n.func_135052_a("container.inventory"), 18, 128, 170, 10860736);
    }
}
