/*
 * Lets the player change the attachments on the infantry weapon in the main hand and, for the
 * IGLA, toggle IFF. Setup builds one button row per supported slot, and each button id is ten
 * times the slot plus the option value; drawing, tooltips and clicks split it again with /10 and
 * %10. Id 90 is the IFF button and is checked before that split. Each frame rebuilds labels and
 * enabled flags from the stack and draws the weapon clipped to the left preview pane. A tick check
 * closes the screen once the held weapon changes, and mouse drags in the pane turn the model.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryAttachments;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.infantry.SupportWeapons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.resources.I18n;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;

/** Attachment screen for the held infantry weapon, with a rotatable preview on the left and slot options on the right. */
public final class GuiWeaponCustomization extends GuiScreen {
    /**
     * Panel origin and size, preview pane width, last mouse x of a drag, and vertical spacing of
     * slot rows.
     */
    private int x, y, w, h, preview, dragX, rowHeight;
    /**
     * Yaw of the preview model in degrees; drags add to it without wrapping.
     */
    private float rotation = 65F;
    private boolean dragging;
    private String notice = "";
    /**
     * Id of the weapon the screen was opened for, compared each tick against the held stack.
     */
    private UUID weapon;
    /**
     * Row index for each slot 0–4, or -1 when the weapon has no row for that slot, so rows stay
     * packed with no gaps.
     */
    private final int[] rows = new int[5];

    @Override public void func_73866_w_() {
        ItemStack gun = field_146297_k.field_71439_g.func_184614_ca(); weapon = InfantryWeapons.view(gun).func_186857_a("Id");
        // The panel is capped at 570 by 282 and centered, leaving a right column 172 wide. Row
        // spacing is capped at 37: h 282 gives (282-70)/5 = 42, so 37, while h 184 gives 22. The
        // list is cleared because setup runs again on resize.
        w = Math.min(570, field_146294_l - 20); h = Math.min(282, field_146295_m - 16); x = (field_146294_l - w) / 2; y = (field_146295_m - h) / 2; preview = w - 172; rowHeight = Math.min(37, (h - 70) / 5); field_146292_n.clear(); Arrays.fill(rows, -1); int row = 0;
        // A slot gets a row only when option 0 is supported; slot 2 has three options, the others
        // two. The supported options share the 150-pixel column, e.g. three get 50 each, drawn 47
        // wide to leave gaps.
        for (int slot = 0; slot < 5; slot++) if (InfantryAttachments.supports(gun, slot, 0)) { rows[slot] = row++; int count = 0; for (int v = 0; v < (slot == 2 ? 3 : 2); v++) if (InfantryAttachments.supports(gun, slot, v)) count++; int bw = 150 / count, col = 0; for (int v = 0; v < (slot == 2 ? 3 : 2); v++) if (InfantryAttachments.supports(gun, slot, v)) field_146292_n.add(new GuiButton(10 * slot + v, x + preview + 8 + col++ * bw, y + 48 + rows[slot] * rowHeight, bw - 3, 18, "")); }
        // Id 90 would decode as slot 9, so every loop over the buttons checks for it before
        // decoding.
        if (gun.func_77973_b() == InfantryContent.IGLA) field_146292_n.add(new GuiButton(90, x + preview + 8, y + 96, 147, 20, ""));
    }

    private ItemStack gun() { return field_146297_k.field_71439_g.func_184614_ca(); }
    /**
     * Option 0 of slot 2 is labelled as standard on modern weapons; all other options use a key
     * built from slot and value.
     */
    private String option(int slot, int value) { return slot == 2 && value == 0 && Arsenal.modern(gun()) ? I18n.func_135052_a("infantry.custom.standard") : I18n.func_135052_a("infantry.custom.option." + slot + "." + value); }
    /**
     * Closes the screen when the main hand holds no infantry weapon or one with another Id, so the
     * buttons do not act on a different stack.
     */
    @Override public void func_73876_c() { if (!InfantryContent.weapon(gun()) || !weapon.equals(InfantryWeapons.view(gun()).func_186857_a("Id"))) field_146297_k.func_147108_a(null); }

    @Override public void func_73863_a(int mouseX, int mouseY, float partial) {
        func_146276_q_(); func_73734_a(x, y, x + w, y + h, 0xf0182028); func_73734_a(x, y, x + w, y + 2, 0xff8bbeb3);
        func_73731_b(field_146289_q, I18n.func_135052_a("infantry.custom.title"), x + 12, y + 12, 0xe1ecee);
        func_73731_b(field_146289_q, I18n.func_135052_a("infantry.custom.drag"), x + 12, y + 27, 0x718995); func_73734_a(x + preview, y + 36, x + preview + 1, y + h - 28, 0xff354650);

        // Without an infantry weapon only the empty panel is drawn, with no buttons or tooltips.
        ItemStack gun = gun(); if (!InfantryContent.weapon(gun())) return;
        // Render state, matrix and scissor attribute are saved here and restored in the finally
        // block, so a failing weapon render cannot leave clipping on.
        WeaponRenderState saved = new WeaponRenderState(false); GlStateManager.func_179094_E(); GL11.glPushAttrib(GL11.GL_SCISSOR_BIT); GL11.glEnable(GL11.GL_SCISSOR_TEST);
        // GL scissor works in window pixels from the bottom-left, so GUI coordinates are scaled by
        // window size over GUI size and y is flipped; the box spans x+8 to x+preview-8 and y+36 to
        // y+h-30.
        double sx = (double) field_146297_k.field_71443_c / field_146294_l, sy = (double) field_146297_k.field_71440_d / field_146295_m;
        GL11.glScissor((int) ((x + 8) * sx), (int) ((field_146295_m - y - h + 30) * sy), (int) ((preview - 16) * sx), (int) ((h - 66) * sy));
        // Centers the model in the pane, scales it by pane width times a per-item factor, flips y
        // because GUI y grows downward, tilts it 10 degrees, turns it by the drag yaw and shifts
        // it along its length per item.
        try { GlStateManager.func_179137_b(x + preview * .52, y + h * .51, 120); double scale = preview * (gun.func_77973_b() == InfantryContent.PM ? 1.85 : gun.func_77973_b() == InfantryContent.IGLA ? .46 : gun.func_77973_b() == InfantryContent.RPG ? .59 : gun.func_77973_b() == InfantryContent.SVD ? .68 : gun.func_77973_b() == InfantryContent.PKM ? .70 : .84); GlStateManager.func_179139_a(scale, -scale, scale); GlStateManager.func_179114_b(10, 1, 0, 0); GlStateManager.func_179114_b(rotation, 0, 1, 0); GlStateManager.func_179137_b(0, 0, gun.func_77973_b() == InfantryContent.IGLA ? -.46 : gun.func_77973_b() == InfantryContent.RPG ? -.25 : gun.func_77973_b() == InfantryContent.PM ? -.015 : .11); GlStateManager.func_179126_j(); InfantryRenderer.gun(gun, partial, false); }
        finally { GlStateManager.func_179121_F(); GL11.glPopAttrib(); saved.restore(); }

        for (GuiButton button : field_146292_n) {
            // Labels and flags are rebuilt every frame, so weapon, inventory and IFF changes show
            // at once; nothing can be pressed while the weapon is busy.
            if (button.field_146127_k == 90) { boolean off = SupportWeapons.iffDisabled(field_146297_k.field_71439_g, gun); button.field_146126_j = I18n.func_135052_a(off ? "infantry.iff.off" : "infantry.iff.on"); button.field_146124_l = !InfantryWeapons.busy(gun); continue; }
            int slot = button.field_146127_k / 10, value = button.field_146127_k % 10; Item required = InfantryAttachments.item(slot, value); boolean selected = InfantryAttachments.selected(gun, slot) == value;
            // An option is clickable when it is not the current one and it needs no item (value
            // 0), or the player is in creative mode, or the inventory holds at least one required
            // item; §a colours the current choice green.
            button.field_146126_j = (selected ? "§a" : "") + option(slot, value); button.field_146124_l = !selected && !InfantryWeapons.busy(gun) && (value == 0 || field_146297_k.field_71439_g.field_71075_bZ.field_75098_d || InfantryAttachments.available(field_146297_k.field_71439_g.field_71071_by, required) > 0);
        }
        for (int slot = 0; slot < 5; slot++) if (rows[slot] >= 0) func_73731_b(field_146289_q, I18n.func_135052_a("infantry.custom.slot." + slot), x + preview + 8, y + 37 + rows[slot] * rowHeight, 0xa5b9c1);
        String text = notice.isEmpty() ? I18n.func_135052_a(InfantryWeapons.busy(gun) ? "infantry.custom.busy" : "infantry.custom.inventory") : notice;
        field_146289_q.func_78279_b(text, x + 12, y + h - 24, w - 24, 0x91aab5);
        // Buttons are drawn after their labels are set, and tooltips after the buttons so they sit
        // on top.
        super.func_73863_a(mouseX, mouseY, partial);
        for (GuiButton b : field_146292_n) if (b.func_146115_a()) {
            if (b.field_146127_k == 90) { func_146283_a(Arrays.asList(I18n.func_135052_a("infantry.iff.tip"), I18n.func_135052_a("infantry.iff.npc")), mouseX, mouseY); continue; }
            int slot = b.field_146127_k / 10, value = b.field_146127_k % 10; Item item = InfantryAttachments.item(slot, value); List<String> tip = new ArrayList<>(); tip.add(option(slot, value));
            // The effect line has two special cases, the RPG laser (slot 4, option 1) and the
            // modern standard option.
            tip.add(I18n.func_135052_a(slot == 4 && value == 1 && gun.func_77973_b() == InfantryContent.RPG ? "infantry.custom.rpg.laser.effect" : (slot == 2 && value == 0 && Arsenal.modern(gun())) ? "infantry.custom.standard.effect" : "infantry.custom.effect." + slot + "." + value));
            // Options tied to an item also show its name and how many the inventory holds.
            if (item != null) tip.add(I18n.func_135052_a("infantry.custom.have", new ItemStack(item).func_82833_r(), InfantryAttachments.available(field_146297_k.field_71439_g.field_71071_by, item)));
            func_146283_a(tip, mouseX, mouseY);
        }
    }

    @Override protected void func_146284_a(GuiButton button) { if (!button.field_146124_l) return; if (button.field_146127_k == 90) InfantryClient.toggleIff(); else { InfantryClient.customize(button.field_146127_k / 10, button.field_146127_k % 10); notice = ""; } }
    /**
     * Buttons get the click first; a left click strictly inside the preview pane then starts a
     * drag from that x.
     */
    @Override protected void func_73864_a(int mouseX, int mouseY, int button) throws IOException { super.func_73864_a(mouseX, mouseY, button); if (button == 0 && mouseX > x && mouseX < x + preview && mouseY > y + 32 && mouseY < y + h - 30) { dragging = true; dragX = mouseX; } }
    /**
     * Each pixel of horizontal drag turns the model 0.8 degrees, e.g. 50 pixels right adds 40.
     */
    @Override protected void func_146273_a(int mx, int my, int button, long elapsed) { if (dragging) { rotation += (mx - dragX) * .8F; dragX = mx; } }
    @Override protected void func_146286_b(int mx, int my, int button) { dragging = false; super.func_146286_b(mx, my, button); }
    @Override public boolean func_73868_f() { return false; }
}
