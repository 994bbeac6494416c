/*
 * Shows a mod options screen with two link buttons, one toggle for a world setting, a close button
 * and a scrollable panel of wrapped help text. Opening it lays out the panel, asks
 * WarTechMenuClient for the current state, and refresh() mirrors that state onto the toggle every
 * tick. Clicking the toggle sends the inverted setting with the known revision and a new serial.
 * accept() takes the reply and updateScreen() asks again after five seconds.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.network.WarTechNetwork;
import com.calletec.wartecmod.port.network.WarTechOptionsRequest;
import com.calletec.wartecmod.port.network.WarTechOptionsState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.resources.I18n;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.event.ClickEvent;

import org.lwjgl.input.Mouse;

public final class GuiWarTechMenu extends GuiScreen {
    /**
     * serial starts at 1000 and grows with each toggle so that replies can be matched to the
     * latest one; scroll is the first visible text line; error is a code shown when above zero.
     */
    private int left, top, panelWidth, panelHeight, scroll, serial = 1000, error;
    private boolean pending;
    private long requestedAt;

    /**
     * Every key used by this screen shares the "calletec.menu." prefix.
     */
    public static String tr(String key, Object... args) { return I18n.func_135052_a("calletec.menu." + key, args); }

    /**
     * Runs again on resize, so the buttons are rebuilt from the panel size, which is capped at 480
     * by 360 with margins. The two top buttons split the width minus 40.
     */
    @Override public void func_73866_w_() {
        panelWidth = Math.min(480, field_146294_l - 24); left = (field_146294_l - panelWidth) / 2;
        panelHeight = Math.min(360, field_146295_m - 16); top = (field_146295_m - panelHeight) / 2;
        field_146292_n.clear(); field_146292_n.add(new WarTechGuiButton(0, left + 16, top + 54, (panelWidth - 40) / 2, 24, "Discord"));
        field_146292_n.add(new WarTechGuiButton(1, left + 24 + (panelWidth - 40) / 2, top + 54, (panelWidth - 40) / 2, 24, tr("support")));
        field_146292_n.add(new WarTechGuiButton(2, left + 16, top + 115, panelWidth - 32, 24, tr("loading")));
        field_146292_n.add(new WarTechGuiButton(3, left + panelWidth - 106, top + panelHeight - 30, 90, 20, tr("close")));
        requestedAt = System.currentTimeMillis();
        WarTechMenuClient.request(); refresh();
    }

    /**
     * Clears pending and takes the error code only for the latest serial or for a reply with no
     * error, so a failed reply to an older toggle cannot unlock the button.
     */
    public void accept(WarTechOptionsState state) {
        if (state.serial == serial || state.error == 0) { pending = false; error = state.error; }
        refresh();
    }

    /**
     * The toggle is enabled only with a loaded state, edit permission and no pending save; its
     * label shows saving, loading or the current setting.
     */
    private void refresh() {
        WarTechOptionsState state = WarTechMenuClient.state;
        for (GuiButton button : field_146292_n) if (button.field_146127_k == 2) {
            button.field_146124_l = state != null && state.mayEdit && !pending;
            button.field_146126_j = pending ? tr("saving") : state == null ? tr("loading") : tr("crew", tr(state.required ? "on" : "off"));
        }
    }

    /**
     * Runs every tick. The retry also clears pending, so a lost reply cannot lock the toggle;
     * requestedAt is reset when the toggle is clicked, so the five seconds count from there.
     */
    @Override public void func_73876_c() {
        refresh();
        // Re-request the options if no answer arrived within five seconds
        if (System.currentTimeMillis() - requestedAt > 5000L) { requestedAt = System.currentTimeMillis(); pending = false; WarTechMenuClient.request(); }
    }

    /**
     * Disabled buttons are ignored. The link buttons pass a text component with an open-URL click
     * event to the screen's component handling; the toggle needs a loaded state and sends request
     * type 1.
     */
    @Override protected void func_146284_a(GuiButton button) throws IOException {
        if (!button.field_146124_l) return;
        if (button.field_146127_k < 2) {
            ITextComponent link = new TextComponentString(button.field_146127_k == 0 ? "Discord" : "Ko-fi");
            link.func_150256_b().func_150241_a(new ClickEvent(ClickEvent.Action.OPEN_URL,
                    button.field_146127_k == 0 ? "https://chat.example/invite" : "https://donate.example/support"));
            func_175276_a(link);
        } else if (button.field_146127_k == 2 && WarTechMenuClient.state != null) {
            pending = true; error = 0; requestedAt = System.currentTimeMillis();
            WarTechOptionsState s = WarTechMenuClient.state;
            WarTechNetwork.CHANNEL.sendToServer(new WarTechOptionsRequest(1, s.revision, !s.required, ++serial));
            refresh();
        } else if (button.field_146127_k == 3) field_146297_k.func_147108_a(null);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean func_73868_f() { return false; }

    /**
     * Each wheel notch moves three lines, and scroll never drops below 0; the draw step caps it
     * from above.
     */
    @Override public void func_146274_d() throws IOException {
        super.func_146274_d(); int wheel = Mouse.getEventDWheel();
        if (wheel != 0) scroll = Math.max(0, scroll - (wheel > 0 ? 3 : -3));
    }

    /**
     * The text lines are rebuilt and wrapped each frame. visible is (panelHeight - 194) / 10, at
     * least 1: a 360-high panel shows 16 lines. With 32 lines the track is 160 high, the thumb 80
     * (at least 8), and the thumb moves by scroll / 16 of the remaining 80.
     */
    @Override public void func_73863_a(int mouseX, int mouseY, float partial) {
        func_146276_q_();
        func_73734_a(left, top, left + panelWidth, top + panelHeight, 0xF018242E);
        func_73734_a(left, top, left + panelWidth, top + 2, 0xFF8FC4BF);
        field_146289_q.func_78276_b("WARTECH REFORGED", left + 16, top + 16, 0xE5EEEE);
        field_146289_q.func_78276_b("2.1.0-garrison-dev148", left + 16, top + 32, 0x8FA6AE);
        field_146289_q.func_78276_b(tr("world"), left + 16, top + 94, 0xC5D6DC);
        WarTechOptionsState state = WarTechMenuClient.state;
        List<String> lines = new ArrayList<>();
        lines.addAll(field_146289_q.func_78271_c(tr(state != null && state.mayEdit ? "permission_owner" : "permission_view"), panelWidth - 32));
        lines.add(""); lines.addAll(field_146289_q.func_78271_c(tr("explanation"), panelWidth - 32));
        lines.add(""); lines.addAll(field_146289_q.func_78271_c(tr("unmanned"), panelWidth - 32));
        int visible = Math.max(1, (panelHeight - 194) / 10);
        scroll = Math.min(scroll, Math.max(0, lines.size() - visible));
        for (int i = 0; i < visible && i + scroll < lines.size(); i++)
            field_146289_q.func_78276_b(lines.get(i + scroll), left + 16, top + 151 + i * 10, 0xB5C8CE);
        if (lines.size() > visible) {
            int track = visible * 10; func_73734_a(left + panelWidth - 9, top + 150, left + panelWidth - 7, top + 150 + track, 0xFF3D515B);
            int thumb = Math.max(8, track * visible / lines.size()); int y = top + 150 + (track - thumb) * scroll / Math.max(1, lines.size() - visible);
            func_73734_a(left + panelWidth - 9, y, left + panelWidth - 7, y + thumb, 0xFF8FC4BF);
            field_146289_q.func_78276_b(tr("scroll"), left + 16, top + panelHeight - 25, 0x8FA6AE);
        }
        // The error text is trimmed to the panel width so it stays inside the panel.
        if (error > 0) field_146289_q.func_78276_b(field_146289_q.func_78269_a(tr("error." + error), panelWidth - 32), left + 16, top + panelHeight - 44, 0xF2AE76);
        super.func_73863_a(mouseX, mouseY, partial);
    }
}
