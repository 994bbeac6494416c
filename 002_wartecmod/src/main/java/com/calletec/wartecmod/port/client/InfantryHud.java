/*
 * Draws a fixed panel in the bottom-right corner showing the held infantry weapon's magazine,
 * chamber, spare magazines, loose rounds, fire mode and current action. Counts come from
 * InfantryWeapons and InfantryContent over the main inventory and the off-hand stack. Launchers
 * reuse the same layout but count charge items instead of rounds. Render state is captured first
 * and restored in finally, so the panel cannot leave depth testing off.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.resources.I18n;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/** Compact combat readout for the held infantry weapon. */
public final class InfantryHud {
    private InfantryHud() {
    }

    public static void draw(int width, int height) {
        Minecraft mc = Minecraft.func_71410_x();
        // Nothing is drawn while any GUI screen is open.
        if (mc.field_71462_r != null) {
            return;
        }
        // Captures render state before depth testing and depth writes are turned off for the flat
        // panel.
        WeaponRenderState saved = new WeaponRenderState(false);
        GlStateManager.func_179097_i();
        GlStateManager.func_179132_a(false);
        try {
            ItemStack gun = mc.field_71439_g.func_184614_ca();
            NBTTagCompound tag = InfantryWeapons.view(gun);
            ArsenalHud.draw(gun, width, height);
            int mag = InfantryContent.rounds(InfantryWeapons.loaded(gun));
            int cap = InfantryContent.capacity(gun);
            // The chamber never counts more than one round.
            int chamber = Math.min(1, tag.func_74762_e("Chamber"));
            int spare = 0;
            int reserve = 0;
            // reserve sums the rounds in every compatible stack, while spare counts only the items
            // of stacks that still hold rounds; for example, two full mags of 30 and one empty mag
            // give reserve 60 and spare 2.
            for (ItemStack stack : mc.field_71439_g.field_71071_by.field_70462_a) {
                if (InfantryContent.compatible(gun, stack)) {
                    reserve += InfantryContent.rounds(stack);
                    if (InfantryContent.rounds(stack) > 0) spare += stack.func_190916_E();
                }
            }
            ItemStack off = mc.field_71439_g.func_184592_cb();
            if (InfantryContent.compatible(gun, off)) {
                reserve += InfantryContent.rounds(off);
                if (InfantryContent.rounds(off) > 0) spare += off.func_190916_E();
            }
            // For launchers the loaded charge is shown as the magazine count, and every stack of
            // the weapon's magazine item counts toward both reserve and spare.
            if (Arsenal.launcher(gun)) {
                mag = chamber;
                chamber = 0;
                reserve = 0;
                spare = 0;
                for (ItemStack stack : mc.field_71439_g.field_71071_by.field_70462_a) {
                    if (stack.func_77973_b() == InfantryContent.magazineFor(gun)) {
                        reserve += stack.func_190916_E();
                        spare += stack.func_190916_E();
                    }
                }
            }
            int x = width - 166;
            int y = height - 105;
            // Accent colour: red when magazine plus chamber is 0, amber below 6 rounds in the
            // magazine, teal otherwise; for example, mag 4 with chamber 1 gives amber.
            int accent = mag + chamber == 0 ? 0xFFE78969 : mag < 6 ? 0xFFE0BD72 : 0xFF9EC9C0;
            Gui.func_73734_a(x, y, x + 154, y + 84, 0xC0161D24);
            Gui.func_73734_a(x, y, x + 2, y + 84, accent);
            Gui.func_73734_a(x + 10, y + 21, x + 144, y + 22, 0x504B626C);
            mc.field_71466_p.func_78276_b(gun.func_82833_r(), x + 10, y + 8, 0xE4EAF0);
            String mode = Arsenal.launcher(gun) ? ""
                    : I18n.func_135052_a(Arsenal.automatic(gun) && tag.func_74767_n("Auto")
                    ? "infantry.auto" : "infantry.semi");
            mc.field_71466_p.func_78276_b(mode, x + 144 - mc.field_71466_p.func_78256_a(mode), y + 8, accent);

            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(x + 10, y + 27, 0);
            // The magazine count is drawn at 1.8 times scale and padded to two digits, so 7 shows
            // as "07".
            GlStateManager.func_179152_a(1.8F, 1.8F, 1F);
            mc.field_71466_p.func_78276_b(String.format(Locale.ROOT, "%02d", mag), 0, 0, accent);
            GlStateManager.func_179121_F();
            mc.field_71466_p.func_78276_b("/ " + cap, x + 48, y + 34, 0x899CA8);
            if (!Arsenal.launcher(gun)) {
                // The chamber count is dimmed when it is 0 and hidden for launchers.
                mc.field_71466_p.func_78276_b("+" + chamber, x + 82, y + 32, chamber > 0 ? 0xDCE9DC : 0x6C7C85);
            }
            String count = spare + " "
                    + I18n.func_135052_a(Arsenal.launcher(gun) ? "infantry.hud.charge_short" : "infantry.hud.mag_short");
            mc.field_71466_p.func_78276_b(count, x + 144 - mc.field_71466_p.func_78256_a(count), y + 28, 0xD0DBE0);
            String rounds = reserve + " " + I18n.func_135052_a("infantry.hud.round_short");
            if (!Arsenal.launcher(gun)) {
                mc.field_71466_p.func_78276_b(rounds, x + 144 - mc.field_71466_p.func_78256_a(rounds), y + 39, 0x8FA1AC);
            }

            Gui.func_73734_a(x + 10, y + 51, x + 144, y + 54, 0xFF29363F);
            // Fill length scales the magazine to the 134-pixel bar: 15 of 30 rounds gives 67
            // pixels.
            Gui.func_73734_a(x + 10, y + 51, x + 10 + 134 * mag / cap, y + 54, accent);
            String action = tag.func_74779_i("Action");
            if (!action.isEmpty()) {
                // Elapsed world ticks since ActionStart over Duration (at least 1), clamped to
                // 0..1; 10 of 40 ticks fills 33 pixels. With no world the elapsed time is 0.
                double time = mc.field_71441_e == null ? 0 : mc.field_71441_e.func_82737_E()
                        - tag.func_74763_f("ActionStart");
                int progress = (int) (134 * Math.max(0, Math.min(1,
                        time / Math.max(1, tag.func_74762_e("Duration")))));
                Gui.func_73734_a(x + 10, y + 51, x + 10 + progress, y + 54, 0xFFE0BC7D);
            }
            // With no action running, the label shows "empty" or "ready" depending on whether any
            // round is loaded.
            mc.field_71466_p.func_78276_b(I18n.func_135052_a("infantry.action."
                    + (action.isEmpty() ? (mag + chamber == 0 ? "empty" : "ready") : action)), x + 10, y + 60, 0xB5C5CB);
            // The mode key hint appears only for automatic weapons; key hints 1, 2 and 7 are
            // reload or load, mode and custom.
            mc.field_71466_p.func_78276_b(InfantryClient.keyHint(1) + " "
                    + I18n.func_135052_a(Arsenal.launcher(gun)
                    ? "infantry.hud.load" : "infantry.hud.reload") + "  "
                    + (Arsenal.automatic(gun)
                    ? InfantryClient.keyHint(2) + " "
                    + I18n.func_135052_a("infantry.hud.mode") : "") + "  "
                    + InfantryClient.keyHint(7) + " "
                    + I18n.func_135052_a("infantry.hud.custom"), x + 10, y + 73, 0x8B9FAA);
        } finally {
            saved.restore();
        }
    }
}
