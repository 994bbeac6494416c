// Stand-in for net.minecraft.client.KeyMapping: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** A named key: whether it is held, and how many presses are waiting to be consumed. */
public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public boolean m_90857_() {
        return down;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host side: the keyboard pressing or releasing the key; each press counts one click. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    public String getCategory() {
        return category;
    }
}
