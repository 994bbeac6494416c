// Stand-in for the host class net.minecraft.client.gui.FontRenderer: holds only the members this mod calls.
// Nothing is drawn; every visible character is 6 pixels wide and formatting codes take no width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    public int field_78288_b = 9;

    public int func_78256_a(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else width += 6;
        }
        return width;
    }

    public int func_78276_b(String text, int x, int y, int color) { return x + func_78256_a(text); }
    public int func_175063_a(String text, float x, float y, int color) { return (int) x + func_78256_a(text); }

    /** The longest start of the text that fits the width. */
    public String func_78269_a(String text, int width) {
        int w = 0, i = 0;
        for (; i < text.length(); i++) {
            int c = text.charAt(i) == '\u00a7' && i + 1 < text.length() ? 0 : 6;
            if (c == 0) { i++; continue; }
            if (w + c > width) break;
            w += c;
        }
        return text.substring(0, Math.min(i, text.length()));
    }

    /** Breaks the text into lines no wider than the width, at spaces where possible. */
    public List<String> func_78271_c(String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (func_78256_a(rest) > width) {
                String head = func_78269_a(rest, width);
                int space = head.lastIndexOf(' ');
                if (space > 0) head = head.substring(0, space);
                if (head.isEmpty()) head = rest.substring(0, 1);
                lines.add(head);
                rest = rest.substring(head.length()).trim();
            }
            lines.add(rest);
        }
        return lines;
    }

    public void func_78279_b(String text, int x, int y, int width, int color) { }
}
