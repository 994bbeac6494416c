/*
 * Client screen for the cruise programmer, opened on a missile in the player's own inventory. The
 * container supplies the designator slot. The screen reads the missile stack straight from the
 * player inventory at missileSlot to show its current target. The single program button is enabled
 * only while the designator slot holds an item, and a press is forwarded to the server as a
 * container click, so the screen itself changes nothing.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.cruise.CruiseMission;
import com.calletec.wartecmod.port.gui.ContainerCruiseProgrammer;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;
import net.minecraft.util.math.Vec3d;

/**
 * The cruise programmer (GUI 82) bound to the missile held in one slot: a designator goes in its
 * slot, and button 0 programs the missile with the designator's target.
 */
public final class GuiCruiseProgrammer extends GuiContainer {
    private final InventoryPlayer inventory;
    /**
     * An index into the player inventory, not into the container's slot list; it is the same index
     * the container is built with, and it is used to read the missile back for display.
     */
    private final int missileSlot;

    public GuiCruiseProgrammer(InventoryPlayer inventory, int missileSlot) {
        super(new ContainerCruiseProgrammer(inventory, missileSlot));
        this.inventory = inventory;
        this.missileSlot = missileSlot;
        field_146999_f = 320;
        field_147000_g = 256;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Added after the parent call, so the offsets use the computed left and top edges.
        field_146292_n.add(new WarTechGuiButton(0, field_147003_i + 40, field_147009_r + 106, 90, 20, GuiTheme.tr("cruise.program")));
    }

    /** The press goes to the server as a container button click. */
    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        field_146297_k.field_71442_b.func_78756_a(field_147002_h.field_75152_c, button.field_146127_k);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial) {
        // Checked each frame against the container's designator stack, so inserting or removing a
        // designator toggles the button at once.
        for (GuiButton b : field_146292_n) b.field_146124_l = !((ContainerCruiseProgrammer) field_147002_h).getDesignator().func_190926_b();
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
        GuiTheme.text(field_146289_q, GuiTheme.tr("cruise.programmer"), 8, 6, 300, 14937327);
        // Flooring keeps negative coordinates on the block they fall in, so a z of -0.5 reads as
        // -1.
        Vec3d target = CruiseMission.fromStack(inventory.func_70301_a(missileSlot)).getTarget();
        GuiTheme.text(field_146289_q, target == null ? GuiTheme.tr("cruise.no_target")
                : GuiTheme.tr("cruise.target", (int) Math.floor(target.field_72450_a), (int) Math.floor(target.field_72448_b), (int) Math.floor(target.field_72449_c)),
                16, 30, 290, 10860736);
        GuiTheme.text(field_146289_q, GuiTheme.tr("cruise.designator"), 40, 96, 200, 10860736);
    }
}
