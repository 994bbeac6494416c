/*
 * Draws the button as two filled rectangles, a one-pixel frame and an inner face, with colours
 * picked from the hover and enabled flags, then centres the clipped label over them.
 */
package com.calletec.wartecmod.port.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;

/** Flat two-tone button of GuiTheme; the label is centred and cut to the width. */
public class WarTechGuiButton extends GuiButton {
    public WarTechGuiButton(int id, int x, int y, int w, int h, String label) { super(id, x, y, w, h, label); }

    @Override
    public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
        if (!field_146125_m) return;
        // Hover is recomputed every frame from the bounds, with the right and bottom edges
        // exclusive: a 20-wide button at x 10 is hovered for mouseX 10 to 29.
        field_146123_n = mouseX >= field_146128_h && mouseY >= field_146129_i && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
        func_73734_a(field_146128_h, field_146129_i, field_146128_h + field_146120_f, field_146129_i + field_146121_g, field_146123_n && field_146124_l ? 0xFF72CBBE : 0xFF506B75);
        func_73734_a(field_146128_h + 1, field_146129_i + 1, field_146128_h + field_146120_f - 1, field_146129_i + field_146121_g - 1,
            field_146124_l ? (field_146123_n ? 0xFF37565E : 0xFF2B4049) : 0xFF273238);
        // Six pixels come off the width, so a 100-wide button clips its label to 94.
        String text = GuiTheme.clip(mc.field_71466_p, field_146126_j, field_146120_f - 6);
        int color = field_146124_l ? (field_146123_n ? 0xFFFFFF : 0xE3ECEF) : 0xA5B8C0;
        mc.field_71466_p.func_175063_a(text, field_146128_h + (field_146120_f - mc.field_71466_p.func_78256_a(text)) / 2F, field_146129_i + (field_146121_g - 8) / 2F, color);
        func_146119_b(mc, mouseX, mouseY);
    }
}
