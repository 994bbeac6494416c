/*
 * Draws the 2D aiming overlay for a held gun. On guns with a scope overlay, once aim passes 0.96,
 * it draws a dark circular mask with a crosshair and drop marks. For the IGLA it adds an IFF-off
 * warning and, past 0.75 aim, a lock box with a progress bar and status label. Lock progress comes
 * from LockTicks in the gun's view NBT and is complete at 40; colours are packed ARGB ints.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.InfantryAttachments;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.infantry.SupportWeapons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.resources.I18n;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

final class ArsenalHud {
    static void draw(ItemStack gun, int width, int height) {
        Minecraft mc = Minecraft.func_71410_x();
        NBTTagCompound p = InfantryWeapons.view(gun);
        int cx = width / 2;
        int cy = height / 2;
        if (InfantryAttachments.scopeOverlay(gun)
                && InfantryClient.aim(0.0F) > 0.96D) {
            // Mask radius is 39% of the shorter screen side. Each row fills the area outside the
            // circle's chord: radius 200 and a row 120 from centre leave a half-width of 160.
            int radius = Math.min(width, height) * 39 / 100;
            for (int y = 0; y < height; y++) {
                int half = Math.abs(y - cy) >= radius ? 0
                        : (int) Math.sqrt(radius * radius - (y - cy) * (y - cy));
                Gui.func_73734_a(0, y, cx - half, y + 1, 0xff10151a);
                Gui.func_73734_a(cx + half, y, width, y + 1, 0xff10151a);
            }
            // The four reticle arms stop 6 pixels from the centre and 12 inside the mask edge,
            // around a 3x3 centre dot.
            Gui.func_73734_a(cx - radius + 12, cy, cx - 6, cy + 1, 0xff253024);
            Gui.func_73734_a(cx + 6, cy, cx + radius - 12, cy + 1, 0xff253024);
            Gui.func_73734_a(cx, cy - radius + 12, cx + 1, cy - 6, 0xff253024);
            Gui.func_73734_a(cx, cy + 6, cx + 1, cy + radius - 12, 0xff253024);
            Gui.func_73734_a(cx - 1, cy - 1, cx + 2, cy + 2, 0xff9bc27e);
            // Four ticks below centre at integer sevenths of the radius; radius 200 gives offsets
            // 28, 57, 85 and 114.
            for (int i = 1; i <= 4; i++) {
                int mark = cy + i * radius / 7;
                Gui.func_73734_a(cx - 5, mark, cx + 6, mark + 1, 0xff253024);
            }
        }
        if (gun.func_77973_b() == InfantryContent.IGLA) {
            if (SupportWeapons.iffDisabled(mc.field_71439_g, gun)) {
                String off = I18n.func_135052_a("infantry.iff.off");
                mc.field_71466_p.func_175063_a(off, cx - mc.field_71466_p.func_78256_a(off) / 2, 18, 0xffff8866);
            }
            int lock = p.func_74762_e("LockTicks");
            // Lock counts as ready at 40 ticks, which switches both the colour and the label.
            int color = lock >= 40 ? 0xffa8dfa2 : 0xffdfbd75;
            if (InfantryClient.aim(0.0F) > 0.75D) {
                // Half-size in pixels of a box spanning 8 degrees of the current view.
                int distance = Math.max(20, (int) (height * 0.5D
                        * Math.tan(Math.toRadians(8.0D))
                        / (Math.tan(Math.toRadians(mc.field_71474_y.field_74334_X) * 0.5D)
                        / InfantryAttachments.magnification(gun)
                        * (InfantryAttachments.magnification(gun) > 1.0D ? 1.0D : 0.78D))));
                for (int side : new int[]{-1, 1}) {
                    Gui.func_73734_a(cx + side * distance, cy - distance, cx + side * distance + 1,
                            cy + distance, color);
                    Gui.func_73734_a(cx - distance, cy + side * distance, cx + distance,
                            cy + side * distance + 1, color);
                }
                Gui.func_73734_a(cx - 26, cy + distance + 7, cx + 26, cy + distance + 9, 0xff24313b);
                // The filled width is 52 * lock / 40, so 20 ticks fill 26 of the bar's 52 pixels.
                Gui.func_73734_a(cx - 26, cy + distance + 7, cx - 26 + 52 * lock / 40,
                        cy + distance + 9, color);
                String state = I18n.func_135052_a(lock >= 40 ? "infantry.lock.ready"
                        : lock > 0 ? "infantry.lock.acquiring" : "infantry.lock.search");
                mc.field_71466_p.func_175063_a(state, cx - mc.field_71466_p.func_78256_a(state) / 2,
                        cy + distance + 15, color);
            }
        }
    }
}
