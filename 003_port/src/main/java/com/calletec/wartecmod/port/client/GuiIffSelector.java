/*
 * Menu of team presets for the IFF configurator, with one button per preset plus a final none
 * button; a press sends the choice to the server and closes the screen.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.network.IffSelectMessage;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.resources.I18n;

/**
 * The IFF configurator's selector: the player picks the team the configurator binds (buttons 0-5
 * the presets, 6 none); the server keeps it and the screen closes.
 */
public final class GuiIffSelector extends GuiScreen {
    @Override public void func_73866_w_() {
        // Centres a column 200 pixels wide; each button sits 22 pixels below the one before, and
        // the none button takes the place after the last preset.
        int left = field_146294_l / 2 - 100, top = field_146295_m / 2 - 80;
        field_146292_n.clear();
        for (int i = 0; i < IffSelectMessage.PRESETS.length; i++)
            field_146292_n.add(new WarTechGuiButton(i, left, top + 22 * i, 200, 20, IffSelectMessage.PRESETS[i]));
        field_146292_n.add(new WarTechGuiButton(6, left, top + 22 * IffSelectMessage.PRESETS.length, 200, 20, GuiTheme.tr("iff.none")));
    }

    @Override protected void func_146284_a(GuiButton button) throws IOException {
        // Any id at or past the preset count, which covers the none button, is sent as -1.
        WarTechNetwork.CHANNEL.sendToServer(new IffSelectMessage(button.field_146127_k < IffSelectMessage.PRESETS.length ? button.field_146127_k : -1));
        field_146297_k.func_147108_a(null);
    }

    @Override public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        GuiTheme.text(field_146289_q, I18n.func_135052_a("calletec.iff.selector"),
                field_146294_l / 2 - 100, field_146295_m / 2 - 96, 200, 0xE3ECEF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
