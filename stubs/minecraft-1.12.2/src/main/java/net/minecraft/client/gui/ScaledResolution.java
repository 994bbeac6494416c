// Stand-in for the host class net.minecraft.client.gui.ScaledResolution: holds only the members this mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int width, height, scale;

    public ScaledResolution(Minecraft mc) {
        // Ignores the gui-scale setting the host reads, capping the scale at 4.
        int s = 1;
        while (s < 4 && mc.field_71440_d / (s + 1) >= 320 && mc.field_71443_c / (s + 1) >= 240) s++;
        scale = s;
        width = (int) Math.ceil((double) mc.field_71440_d / s);
        height = (int) Math.ceil((double) mc.field_71443_c / s);
    }

    public int func_78326_a() { return width; }
    public int func_78328_b() { return height; }
    public int getScaledHeight() { return height; }
}
