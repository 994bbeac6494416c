// Stand-in for the host class net.minecraft.client.gui.GuiTextField: holds only the members this mod calls.
// Keeps text, cursor and focus; typing edits the text as the host does (nothing is drawn).
package net.minecraft.client.gui;

public class GuiTextField extends Gui {
    private final int id;
    public int field_146209_f, field_146210_g, field_146218_h, field_146219_i;
    private String text = "";
    private int maxLength = 32, cursor;
    private boolean focused, enabled = true, visible = true;

    public GuiTextField(int id, FontRenderer font, int x, int y, int width, int height) {
        this.id = id;
        field_146209_f = x;
        field_146210_g = y;
        field_146218_h = width;
        field_146219_i = height;
    }

    public String func_146179_b() { return text; }

    public void func_146180_a(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        cursor = text.length();
    }

    public void func_146203_f(int length) {
        maxLength = length;
        if (text.length() > length) text = text.substring(0, length);
        cursor = Math.min(cursor, text.length());
    }

    public int func_146198_h() { return cursor; }
    public void func_146190_e(int position) { cursor = Math.max(0, Math.min(position, text.length())); }
    public boolean func_146206_l() { return focused; }
    public void func_146195_b(boolean value) { focused = value; }
    public void func_146184_c(boolean value) { enabled = value; }
    public boolean func_146176_q() { return visible; }
    public void func_146189_e(boolean value) { visible = value; }
    public void func_146193_g(int color) { }
    public void func_146178_a() { }
    public void func_146194_f() { }

    /** Focuses the field when clicked inside it, unfocuses it otherwise; true when inside. */
    public boolean func_146192_a(int mouseX, int mouseY, int button) {
        // Unlike the host, a click never moves the cursor to the clicked character, and focus is
        // always set here even where the host would keep it because the field cannot lose focus.
        boolean inside = mouseX >= field_146209_f && mouseX < field_146209_f + field_146218_h && mouseY >= field_146210_g && mouseY < field_146210_g + field_146219_i;
        focused = inside && visible;
        return inside;
    }

    /** Backspace (14), delete (211), left (203), right (205), home (199), end (207) and printable characters. */
    public boolean func_146201_a(char typed, int keyCode) {
        if (!focused) return false;
        // The host also handles ctrl combinations (select all, copy, paste, cut), selection with
        // shift, and word-wise moves and deletes with ctrl; this stub has no selection or
        // clipboard and treats those as plain keys.
        switch (keyCode) {
            case 14:
                if (enabled && cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                }
                return true;
            case 211:
                if (enabled && cursor < text.length()) text = text.substring(0, cursor) + text.substring(cursor + 1);
                return true;
            case 203: cursor = Math.max(0, cursor - 1); return true;
            case 205: cursor = Math.min(text.length(), cursor + 1); return true;
            case 199: cursor = 0; return true;
            case 207: cursor = text.length(); return true;
            default:
                if (typed < ' ' || typed == 127 || typed == '\u00a7') return false;
                if (enabled && text.length() < maxLength) {
                    text = text.substring(0, cursor) + typed + text.substring(cursor);
                    cursor++;
                }
                return true;
        }
    }
}
