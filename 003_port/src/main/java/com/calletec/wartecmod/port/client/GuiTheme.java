package com.calletec.wartecmod.port.client;

import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.resources.I18n;

/**
 * Shared look of the mod's screens: the dark two-tone frames of PlanningButton, slot wells, fill
 * bars and text clipped or wrapped to a width. Keys of tr live under "calletec.ui.".
 */
public final class GuiTheme {
    private GuiTheme() { }

    public static String tr(String key, Object... args) { return I18n.func_135052_a("calletec.ui." + key, args); }

    /** Window background: light edge, dark body. */
    public static void frame(int x, int y, int w, int h) {
        Gui.func_73734_a(x, y, x + w, y + h, 0xFF506B75);
        Gui.func_73734_a(x + 1, y + 1, x + w - 1, y + h - 1, 0xF0182428);
    }

    /** Inset area inside a frame. */
    public static void panel(int x, int y, int w, int h) {
        Gui.func_73734_a(x, y, x + w, y + h, 0xFF36505A);
        Gui.func_73734_a(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF273238);
    }

    /** 18x18 well behind an inventory slot whose corner is at (x, y). */
    public static void slot(int x, int y) {
        Gui.func_73734_a(x, y, x + 18, y + 18, 0xFF506B75);
        Gui.func_73734_a(x + 1, y + 1, x + 17, y + 17, 0xFF141C20);
    }

    /** Fill gauge: a tall gauge fills from the bottom, a wide one from the left. */
    public static void bar(int x, int y, int w, int h, double fraction) {
        double f = Math.max(0.0D, Math.min(1.0D, fraction));
        panel(x, y, w, h);
        if (h > w) {
            int fill = (int) Math.round((h - 2) * f);
            Gui.func_73734_a(x + 1, y + h - 1 - fill, x + w - 1, y + h - 1, 0xFF72CBBE);
        } else {
            Gui.func_73734_a(x + 1, y + 1, x + 1 + (int) Math.round((w - 2) * f), y + h - 1, 0xFF72CBBE);
        }
    }

    /** Horizontal bar coloured from green to red as the fraction drops. */
    public static void healthBar(int x, int y, int w, int h, float fraction) {
        float f = Math.max(0.0F, Math.min(1.0F, fraction));
        panel(x, y, w, h);
        int color = f > 0.6F ? 0xFF5FC46A : f > 0.3F ? 0xFFE0B040 : 0xFFD04A3A;
        Gui.func_73734_a(x + 1, y + 1, x + 1 + Math.round((w - 2) * f), y + h - 1, color);
    }

    /** One line, cut to maxWidth. */
    public static void text(FontRenderer font, String text, int x, int y, int maxWidth, int color) {
        font.func_175063_a(clip(font, text, maxWidth), x, y, color);
    }

    /** Lines wrapped to width, 10 pixels apart. */
    public static void wrapped(FontRenderer font, String text, int x, int y, int width, int color) {
        List<String> lines = wrap(font, text, width);
        for (int i = 0; i < lines.size(); i++) font.func_175063_a(lines.get(i), x, y + i * 10, color);
    }

    public static List<String> wrap(FontRenderer font, String text, int width) { return font.func_78271_c(text, width); }

    /** The text itself if it fits, otherwise its longest start that fits with "..." appended. */
    public static String clip(FontRenderer font, String text, int width) {
        if (font.func_78256_a(text) <= width) return text;
        return font.func_78269_a(text, width - font.func_78256_a("...")) + "...";
    }
}
