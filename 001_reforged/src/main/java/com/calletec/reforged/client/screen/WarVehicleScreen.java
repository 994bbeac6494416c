/*
 * Shows the control menu for a war vehicle, with the whole panel built from filled rectangles
 * instead of a texture. Setup picks a button row from the vehicle definition: air-defense vehicles
 * get radar, drive and test fire, and others get launch, weapon and flares. A top-right button
 * depends on whether the vehicle is an aircraft or on its kind. Each button sends a numeric id
 * through the client's game-mode handler to the open menu. Every frame the mission button's label
 * is refreshed from the vehicle's active state, and the labels read energy, health, target and
 * contacts from the vehicle.
 */
package com.calletec.reforged.client.screen;

import com.calletec.reforged.menu.WarVehicleMenu;
import com.calletec.reforged.runtime.WarTechFactions;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class WarVehicleScreen extends AbstractContainerScreen<WarVehicleMenu> {
    /**
     * Kept so its label can be rewritten each frame; it stays null until setup runs.
     */
    private Button missionButton;

    public WarVehicleScreen(WarVehicleMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel is 236 by 221, and 130 is the y of the INVENTORY label.
        this.f_97726_ = 236;
        this.f_97727_ = 221;
        this.f_97731_ = 130;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Air-defense row: id 0 radar, 1 drive, 4 test fire. Both layouts put three buttons on the
        // row at y 91 and use id 0 for the mission button.
        if (this.f_97732_.vehicle().definition().isAirDefense()) {
            missionButton = m_142416_(Button.m_253074_(Component.m_237113_("ENGAGE RADAR"), button -> click(0))
                    .m_252987_(this.f_97735_ + 12, this.f_97736_ + 91, 92, 20)
                    .m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("DRIVE"), button -> click(1))
                    .m_252987_(this.f_97735_ + 106, this.f_97736_ + 91, 56, 20)
                    .m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("TEST FIRE"), button -> click(4))
                    .m_252987_(this.f_97735_ + 164, this.f_97736_ + 91, 60, 20)
                    .m_253136_());
        } else {
            // Non air-defense row: id 0 launch, 4 weapon, 5 flares.
            missionButton = m_142416_(Button.m_253074_(Component.m_237113_("LAUNCH MISSION"), button -> click(0))
                    .m_252987_(this.f_97735_ + 12, this.f_97736_ + 91, 76, 20)
                    .m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("WEAPON"), button -> click(4))
                    .m_252987_(this.f_97735_ + 90, this.f_97736_ + 91, 74, 20)
                    .m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("FLARES"), button -> click(5))
                    .m_252987_(this.f_97735_ + 166, this.f_97736_ + 91, 58, 20)
                    .m_253136_());
        }
        // The top-right button is checked in order: aircraft get REMOTE with id 3, command
        // vehicles get CLAIM with id 2, and every other kind gets DRIVE with id 1.
        if (this.f_97732_.vehicle().definition().isAircraft()) {
            m_142416_(Button.m_253074_(Component.m_237113_("REMOTE"), button -> click(3))
                    .m_252987_(this.f_97735_ + 158, this.f_97736_ + 6, 66, 18)
                    .m_253136_());
        } else if (this.f_97732_.vehicle().definition().kind().equals("command")) {
            m_142416_(Button.m_253074_(Component.m_237113_("CLAIM"), button -> click(2))
                    .m_252987_(this.f_97735_ + 158, this.f_97736_ + 6, 66, 18)
                    .m_253136_());
        } else if (this.f_97732_.vehicle().definition().kind().equals("artillery")) {
            m_142416_(Button.m_253074_(Component.m_237113_("DRIVE"), button -> click(1))
                    .m_252987_(this.f_97735_ + 158, this.f_97736_ + 6, 66, 18)
                    .m_253136_());
        } else {
            m_142416_(Button.m_253074_(Component.m_237113_("DRIVE"), button -> click(1))
                    .m_252987_(this.f_97735_ + 158, this.f_97736_ + 6, 66, 18)
                    .m_253136_());
        }
    }

    /**
     * Sends the id with the menu's container id; nothing happens when the client or its game-mode
     * handler is null.
     */
    private void click(int id) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        // Layers from back to front: grey frame, dark upper panel, grey lower panel, then the
        // hardpoint area inside the upper panel.
        gui.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_,
                this.f_97736_ + this.f_97727_, 0xFF777D7C);
        gui.m_280509_(this.f_97735_ + 5, this.f_97736_ + 5, this.f_97735_ + 231,
                this.f_97736_ + 129, 0xFF20282C);
        gui.m_280509_(this.f_97735_ + 5, this.f_97736_ + 131, this.f_97735_ + 231,
                this.f_97736_ + 216, 0xFF777973);
        gui.m_280509_(this.f_97735_ + 16, this.f_97736_ + 31, this.f_97735_ + 220,
                this.f_97736_ + 88, 0xFF344243);
        // Two rows of eight payload frames, spaced 21 pixels apart across and 22 down.
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 8; column++) {
                drawSlot(gui, this.f_97735_ + 23 + column * 21, this.f_97736_ + 49 + row * 22);
            }
        }
        // A single frame beside the BAT label drawn in the foreground.
        drawSlot(gui, this.f_97735_ + 204, this.f_97736_ + 60);
        // Three rows of nine frames at 18-pixel spacing; the separate row at y 196 starts 4 pixels
        // below the end of these (138 + 3 × 18 = 192).
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(gui, this.f_97735_ + 23 + column * 18, this.f_97736_ + 138 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(gui, this.f_97735_ + 23 + column * 18, this.f_97736_ + 196);
        }
        // Capacity is floored at 1 so a zero or negative definition energy cannot divide by zero.
        // The fill is 168 pixels at full charge, so 50 of 100 gives 84, clamped to 0..168.
        int cap = Math.max(1, this.f_97732_.vehicle().definition().energy());
        int width = Math.min(168, Math.max(0, (int) (168.0D * this.f_97732_.vehicle().getEnergy() / cap)));
        // Dark trough from x 24 to 194; the fill starts one pixel inside it at 25 and reaches at
        // most 25 + 168 = 193.
        gui.m_280509_(this.f_97735_ + 24, this.f_97736_ + 118, this.f_97735_ + 194,
                this.f_97736_ + 125, 0xFF10191A);
        gui.m_280509_(this.f_97735_ + 25, this.f_97736_ + 119, this.f_97735_ + 25 + width,
                this.f_97736_ + 124, 0xFF43CE7B);
    }

    private static void drawSlot(GuiGraphics gui, int x, int y) {
        gui.m_280509_(x, y, x + 18, y + 18, 0xFF393F3A);
        gui.m_280509_(x + 1, y + 1, x + 17, y + 17, 0xFF9C9D96);
    }

    @Override
    protected void m_280003_(GuiGraphics gui, int mouseX, int mouseY) {
        boolean airDefense = this.f_97732_.vehicle().definition().isAirDefense();
        gui.m_280056_(this.f_96547_, this.f_97732_.vehicle().definition().name()
                + (airDefense ? " AIR DEFENSE" : " MISSION CONTROL"), 15, 10, 0xE7F3EC, false);
        // Aircraft show their mission phase name. Other vehicles show RADAR ENGAGED when active
        // and deployed, ACTIVE when only active, and STANDBY otherwise.
        String mode = this.f_97732_.vehicle().definition().isAircraft() ? this.f_97732_.vehicle().getMissionPhaseName()
                : this.f_97732_.vehicle().isActive()
                        ? this.f_97732_.vehicle().isDeployed() ? "RADAR ENGAGED" : "ACTIVE" : "STANDBY";
        gui.m_280056_(this.f_96547_, "STATUS: " + mode, 15, 21,
                this.f_97732_.vehicle().isActive() ? 0x65F08A : 0xBDAF7D, false);
        // A null target shows NOT ASSIGNED with count 0/1; otherwise the text gives x / y / z
        // coordinates with count 1/1.
        BlockPos target = this.f_97732_.vehicle().getTarget();
        String targetText = target == null ? "NOT ASSIGNED" : target.m_123341_() + " / "
                + target.m_123342_() + " / " + target.m_123343_();
        if (airDefense) {
            gui.m_280056_(this.f_96547_, "IFF SIDE: " + WarTechFactions.display(this.f_97732_.vehicle().getOwnerTeam())
                    + " | CONTACTS: " + this.f_97732_.vehicle().getLastContacts(), 15, 30, 0xE7F3EC, false);
            // The 16 here is a fixed denominator in the text, not a value read from the vehicle.
            gui.m_280056_(this.f_96547_, "INTERCEPTOR CELLS: " + this.f_97732_.vehicle().loadedInterceptorCount()
                    + " / 16", 24, 40, 0xF1C86A, false);
        } else {
            gui.m_280056_(this.f_96547_, "TARGET " + (target == null ? "0/1" : "1/1") + ": " + targetText,
                    15, 30, 0xE7F3EC, false);
            gui.m_280056_(this.f_96547_, "PAYLOAD HARDPOINTS", 24, 40, 0xF1C86A, false);
        }
        gui.m_280056_(this.f_96547_, "BAT", 203, 49, 0xE7F3EC, false);
        gui.m_280056_(this.f_96547_, "POWER " + this.f_97732_.vehicle().getEnergy() + "/"
                + this.f_97732_.vehicle().definition().energy(), 24, 113, 0xE7F3EC, false);
        // Health is truncated to an int for display.
        gui.m_280056_(this.f_96547_, "HP " + (int) this.f_97732_.vehicle().getVehicleHealth(), 177, 113,
                0xE7F3EC, false);
        gui.m_280056_(this.f_96547_, "INVENTORY", 24, this.f_97731_, 0x15201C, false);
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // Null until setup has built the buttons. Air-defense vehicles read STANDBY while active
        // and ENGAGE RADAR otherwise; other vehicles read STOP / RTB or LAUNCH.
        if (missionButton != null) {
            String label = this.f_97732_.vehicle().definition().isAirDefense()
                    ? this.f_97732_.vehicle().isActive() ? "STANDBY" : "ENGAGE RADAR"
                    : this.f_97732_.vehicle().isActive() ? "STOP / RTB" : "LAUNCH";
            missionButton.m_93666_(Component.m_237113_(label));
        }
        this.m_280273_(gui);
        super.m_88315_(gui, mouseX, mouseY, partialTick);
        this.m_280072_(gui, mouseX, mouseY);
    }
}
