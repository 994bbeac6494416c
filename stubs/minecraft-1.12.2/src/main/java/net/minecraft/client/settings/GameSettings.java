// Stand-in for the host class net.minecraft.client.settings.GameSettings: holds only the members this mod calls.
package net.minecraft.client.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Names only a few keys, gives "Key n" for the rest, and writes mouse buttons in fixed English,
 * unlike Minecraft, which asks LWJGL for key names and translates the mouse label.
 */
public class GameSettings {
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();

    static {
        String rows = "QWERTYUIOP", home = "ASDFGHJKL", low = "ZXCVBNM";
        for (int i = 0; i < rows.length(); i++) KEY_NAMES.put(16 + i, rows.substring(i, i + 1));
        for (int i = 0; i < home.length(); i++) KEY_NAMES.put(30 + i, home.substring(i, i + 1));
        for (int i = 0; i < low.length(); i++) KEY_NAMES.put(44 + i, low.substring(i, i + 1));
        for (int i = 1; i <= 9; i++) KEY_NAMES.put(1 + i, String.valueOf(i));
        KEY_NAMES.put(11, "0");
        for (int i = 1; i <= 10; i++) KEY_NAMES.put(58 + i, "F" + i);
        KEY_NAMES.put(87, "F11");
        KEY_NAMES.put(88, "F12");
        String[][] named = {{"1", "ESCAPE"}, {"15", "TAB"}, {"28", "RETURN"}, {"29", "LCONTROL"}, {"42", "LSHIFT"}, {"51", "COMMA"}, {"52", "PERIOD"}, {"56", "LMENU"}, {"57", "SPACE"}, {"184", "RMENU"}};
        for (String[] n : named) KEY_NAMES.put(Integer.parseInt(n[0]), n[1]);
    }

    public KeyBinding field_74314_A = new KeyBinding("key.jump", 57, "key.categories.movement");
    public KeyBinding field_74311_E = new KeyBinding("key.sneak", 42, "key.categories.movement");
    public KeyBinding field_74312_F = new KeyBinding("key.attack", -100, "key.categories.gameplay");
    public KeyBinding field_74313_G = new KeyBinding("key.use", -99, "key.categories.gameplay");
    public int field_74320_O;
    public float field_74334_X = 70.0F;

    /** The display name of a key code: mouse buttons as "Button n", keys by their keyboard name. */
    public static String func_74298_c(int code) {
        if (code < 0) return "Button " + (code + 101);
        return KEY_NAMES.getOrDefault(code, "Key " + code);
    }
}
