// Stand-in for com.mojang.blaze3d.platform.Window: holds only the members this mod calls (no real window is opened). Members marked "Host side" are the host's own, used by the level, network or launcher.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int m_85445_() {
        return guiScaledWidth;
    }

    /** Host side: the scaled height screens are laid out in. */
    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
