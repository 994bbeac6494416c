// Stand-in for the host class net.minecraft.client.settings.KeyBinding: holds only the members this mod calls
// (SRG names, plus the readable isPressed and Forge's getDisplayName). func_74510_a presses or releases a key.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

public class KeyBinding {
    private static final List<KeyBinding> ALL = new ArrayList<>();
    private final String description, category;
    private int keyCode, pressTime;
    private boolean pressed;

    public KeyBinding(String description, int keyCode, String category) {
        this.description = description;
        this.keyCode = keyCode;
        this.category = category;
        synchronized (ALL) { ALL.add(this); }
    }

    /** Presses or releases every binding on the key code. */
    public static void func_74510_a(int keyCode, boolean down) {
        synchronized (ALL) {
            for (KeyBinding k : ALL)
                if (k.keyCode == keyCode && keyCode != 0) {
                    if (down && !k.pressed) k.pressTime++;
                    k.pressed = down;
                }
        }
    }

    public boolean func_151468_f() {
        if (pressTime == 0) return false;
        pressTime--;
        return true;
    }

    public boolean isPressed() { return func_151468_f(); }
    public int func_151463_i() { return keyCode; }
    public String getDisplayName() { return GameSettings.func_74298_c(keyCode); }
}
