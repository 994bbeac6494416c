/*
 * Shows the menu for a stationary war machine: a 176 by 176 background, an energy bar, status text
 * and side buttons that send numbered clicks to the open menu. Machines whose definition kind is
 * air_defense get a radar button and network text with faction, track count and power. Other
 * machines get arm and launch buttons and a shorter energy and contacts line. Both button setup
 * and label drawing reread the kind from the menu's machine.
 */
package com.calletec.reforged.client.screen;

import com.calletec.reforged.menu.WarMachineMenu;
import com.calletec.reforged.runtime.WarTechFactions;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class WarMachineScreen extends AbstractContainerScreen<WarMachineMenu> {
    private static final ResourceLocation BACKGROUND = new ResourceLocation(
            "wartecmod",
            "textures/gui/weapon/gui_launch_tube.png"
    );

    public WarMachineScreen(WarMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These sizes match the 176 by 176 region copied from the background sheet; 74 is the y at
        // which the inventory title is drawn.
        this.f_97726_ = 176;
        this.f_97727_ = 176;
        this.f_97731_ = 74;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        boolean airDefense = this.f_97732_.machine().definition().kind().equals("air_defense");
        // Buttons sit 4 pixels right of the panel edge. The first sends id 0 for both kinds, and
        // only non air-defense machines get a second button sending id 1.
        m_142416_(Button.m_253074_(
                        Component.m_237113_(airDefense ? "ENGAGE RADAR" : "ARM / STANDBY"),
                        button -> click(0)
                )
                .m_252987_(this.f_97735_ + this.f_97726_ + 4, this.f_97736_ + 16, 106, 20)
                .m_253136_());
        if (!airDefense) {
            m_142416_(Button.m_253074_(Component.m_237113_("LAUNCH"), button -> click(1))
                    .m_252987_(this.f_97735_ + this.f_97726_ + 4, this.f_97736_ + 40, 106, 20)
                    .m_253136_());
        }
    }

    /**
     * Passes the id with the menu's container id through the client's game-mode handler; the click
     * is silently dropped if the client or handler is null.
     */
    private void click(int id) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        gui.m_280218_(BACKGROUND, this.f_97735_, this.f_97736_, 0, 0, 176, 176);
        int energy = this.f_97732_.machine().getEnergy();
        // The bar is 160 pixels wide at 2,000,000 energy and scales linearly, clamped to 0..160.
        // For example, 500,000 energy gives 40 pixels, and anything above the cap stays at 160.
        int width = Math.min(160, Math.max(0, (int) (160.0D * energy / 2_000_000.0D)));
        gui.m_280509_(this.f_97735_ + 8, this.f_97736_ + 166, this.f_97735_ + 8 + width,
                this.f_97736_ + 172, 0xFF21E874);
    }

    @Override
    protected void m_280003_(GuiGraphics gui, int mouseX, int mouseY) {
        boolean airDefense = this.f_97732_.machine().definition().kind().equals("air_defense");
        gui.m_280614_(this.f_96547_, airDefense ? Component.m_237113_("AIR DEFENSE NETWORK") : this.f_96539_,
                8, 5, 0x303030, false);
        String mode = this.f_97732_.machine().isActive() ? "ACTIVE" : "STANDBY";
        // Air-defense text shows mode, faction and track count; other machines show mode, raw
        // energy and contact count.
        String status = airDefense ? mode + "  " + WarTechFactions.display(this.f_97732_.machine().getOwnerTeam())
                + "  TRACKS:" + this.f_97732_.machine().getLastContacts() : mode
                + "  E:" + this.f_97732_.machine().getEnergy() + "  C:" + this.f_97732_.machine().getLastContacts();
        gui.m_280056_(this.f_96547_, status, 9, 50,
                this.f_97732_.machine().isActive() ? 0x166A32 : 0x3F3F3F, false);
        if (airDefense) {
            gui.m_280056_(this.f_96547_, "POWER:" + this.f_97732_.machine().getEnergy()
                    + "  AUTO-INTERCEPT", 9, 61, 0x3F3F3F, false);
        }
        gui.m_280614_(this.f_96547_, this.f_169604_, 8, this.f_97731_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // The call before the superclass draw lays down the backdrop, and the one after draws
        // hover text so it sits on top.
        this.m_280273_(gui);
        super.m_88315_(gui, mouseX, mouseY, partialTick);
        this.m_280072_(gui, mouseX, mouseY);
    }
}
