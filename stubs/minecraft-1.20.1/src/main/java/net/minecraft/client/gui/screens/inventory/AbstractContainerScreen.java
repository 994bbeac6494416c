// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen for a menu, centred in the window. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97731_ = f_97727_ - 94;
    protected final T f_97732_;
    protected int f_97735_;
    protected int f_97736_;
    protected final Component f_169604_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237113_("Inventory");
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (width - f_97726_) / 2;
        f_97736_ = (height - f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        m_7286_(gui, partialTick, mouseX, mouseY);
        super.m_88315_(gui, mouseX, mouseY, partialTick);
        m_280003_(gui, mouseX, mouseY);
    }

    protected abstract void m_7286_(GuiGraphics gui, float partialTick, int mouseX, int mouseY);

    protected void m_280003_(GuiGraphics gui, int mouseX, int mouseY) {
        gui.m_280614_(f_96547_, f_96539_, 8, 6, 0x404040, false);
        gui.m_280614_(f_96547_, f_169604_, 8, f_97731_, 0x404040, false);
    }

    protected void m_280072_(GuiGraphics gui, int mouseX, int mouseY) {
    }

    /** Host side. */
    public T getMenu() {
        return f_97732_;
    }
}
