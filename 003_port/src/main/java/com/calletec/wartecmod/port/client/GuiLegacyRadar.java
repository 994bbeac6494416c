package com.calletec.wartecmod.port.client;

import java.util.function.IntUnaryOperator;

import net.minecraft.client.gui.Gui;

/**
 * Round radar scope of the vehicle screens. A blip packs the contact's offset from the vehicle in
 * blocks: x in the high 16 bits, z in the low 16 bits, both signed.
 */
public final class GuiLegacyRadar {
    private GuiLegacyRadar() { }

    public static void scope(int cx, int cy, int radius, int blipCount, IntUnaryOperator blip, int rangeBlocks, boolean operational) {
        int grid = operational ? 0xFF2F6F4A : 0xFF3A4246;
        // Three range rings of one-pixel dots, and the cross through the centre.
        for (int ring = 1; ring <= 3; ring++) {
            int r = radius * ring / 3;
            for (int step = 0; step < 96; step++) {
                double a = step * Math.PI * 2.0D / 96.0D;
                int x = cx + (int) Math.round(Math.cos(a) * r), y = cy + (int) Math.round(Math.sin(a) * r);
                Gui.func_73734_a(x, y, x + 1, y + 1, grid);
            }
        }
        Gui.func_73734_a(cx - radius, cy, cx + radius, cy + 1, grid);
        Gui.func_73734_a(cx, cy - radius, cx + 1, cy + radius, grid);
        // A radar that is off shows no contacts.
        if (!operational) return;
        for (int i = 0; i < blipCount; i++) {
            int packed = blip.applyAsInt(i);
            double dx = (short) (packed >> 16), dz = (short) packed;
            // Contacts past the scope's range stay off the scope.
            if (dx * dx + dz * dz > (double) rangeBlocks * rangeBlocks) continue;
            int x = cx + (int) Math.round(dx * radius / rangeBlocks), y = cy + (int) Math.round(dz * radius / rangeBlocks);
            Gui.func_73734_a(x - 1, y - 1, x + 2, y + 2, 0xFFE8553F);
        }
    }
}
