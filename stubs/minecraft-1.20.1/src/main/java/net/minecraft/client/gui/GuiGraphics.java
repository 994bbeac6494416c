// Stand-in for net.minecraft.client.gui.GuiGraphics: holds only the members this mod calls. Drawing is not rebuilt, so each call draws nothing.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public void m_280137_(Font font, String text, int x, int y, int color) {
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
    }

    public void m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
    }
}
