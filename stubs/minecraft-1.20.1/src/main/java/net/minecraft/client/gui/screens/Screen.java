// Stand-in for net.minecraft.client.gui.screens.Screen: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    /** Host side: the size the screen is laid out in. */
    public int width;
    public int height;
    private final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Host side: lays the screen out for the client and size, rebuilding its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.width = width;
        this.height = height;
        buttons.clear();
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends Button> T m_142416_(T button) {
        buttons.add(button);
        return button;
    }

    /** Drawing is not rebuilt; subclasses still run their draw code against a GuiGraphics that draws nothing. */
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
    }

    public void m_280273_(GuiGraphics gui) {
    }

    /** Host side. */
    public List<Button> getButtons() {
        return List.copyOf(buttons);
    }

    public Component getTitle() {
        return f_96539_;
    }
}
