/*
 * Route-planning screen for a UAV station. Three text fields hold X, Y and Z, and button 4 cycles
 * a mode that is kept only in this screen. Buttons 0-3 each send a UavMissionMessage carrying the
 * window id, the button id, the three parsed coordinates and the mode's ordinal. The route shown
 * is read again from the tile's mission on every foreground draw, so it always reflects what the
 * tile holds, and nothing here edits the mission directly. Clicks and keys are passed to the
 * fields, so typing into a field does not reach the inherited key handling.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.gameplay.TileEntityUavMissionStation;
import com.calletec.wartecmod.port.gui.ContainerUavMissionStation;
import com.calletec.wartecmod.port.network.UavMissionMessage;
import com.calletec.wartecmod.port.network.WarTechNetwork;
import com.calletec.wartecmod.port.uav.UavMission;
import com.calletec.wartecmod.port.uav.UavWaypoint;
import com.calletec.wartecmod.port.uav.UavWaypointMode;

import java.io.IOException;
import java.util.Locale;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;

/**
 * The UAV mission station (GUI 80): the route of the UAV in the station, a point typed in X/Y/Z
 * and a mode. Buttons 0-3 send the station's edits (add, remove last, clear, add from the
 * designator); button 4 steps through the modes.
 */
public final class GuiUavMissionStation extends GuiContainer {
    /**
     * Used only to read the mission for drawing.
     */
    private final TileEntityUavMissionStation tile;
    private final GuiTextField[] fields = new GuiTextField[3];
    /**
     * Each new screen starts at MOVE, and the choice is sent only with buttons 0-3.
     */
    private UavWaypointMode mode = UavWaypointMode.MOVE;

    public GuiUavMissionStation(InventoryPlayer inventory, TileEntityUavMissionStation tile) {
        super(new ContainerUavMissionStation(inventory, tile));
        this.tile = tile;
        // The frame and panels drawn in func_146976_a fill this 304 by 272 window.
        field_146999_f = 304;
        field_147000_g = 272;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        String[] labels = {"uav.add", "uav.remove", "uav.clear", "uav.designator"};
        for (int i = 0; i < labels.length; i++)
            field_146292_n.add(new WarTechGuiButton(i, field_147003_i + 8 + i * 60, field_147009_r + 100, 56, 20, GuiTheme.tr(labels[i])));
        // Button 4 gets an empty label here, and func_73863_a fills it from the current mode on
        // every frame.
        field_146292_n.add(new WarTechGuiButton(4, field_147003_i + 200, field_147009_r + 72, 96, 20, ""));
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new GuiTextField(i, field_146289_q, field_147003_i + 8 + i * 62, field_147009_r + 74, 56, 16);
            // Each field takes at most 9 characters, so any text that parses fits in an int; the
            // widest values are 999999999 and -99999999.
            fields[i].func_146203_f(9);
        }
        // Y starts at 64, so a point can be added without typing a height, while X and Z start
        // empty and send 0.
        fields[1].func_146180_a("64");
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        if (button.field_146127_k == 4) {
            // Steps to the next mode in declaration order and wraps around; with n modes, the last
            // ordinal n-1 becomes (n-1+1) % n = 0.
            mode = UavWaypointMode.values()[(mode.ordinal() + 1) % UavWaypointMode.values().length];
            return;
        }
        // Ids 0-3 are sent unchanged, together with the values the fields hold at the moment of
        // the press.
        WarTechNetwork.CHANNEL.sendToServer(new UavMissionMessage(field_147002_h.field_75152_c, button.field_146127_k,
                number(0), number(1), number(2), mode.ordinal()));
    }

    /** The typed coordinate; a field that holds no number sends 0 (a height of 0 is refused by the station). */
    private int number(int field) {
        try {
            // Surrounding spaces are trimmed away, and a leading sign such as -12 parses as a
            // negative value.
            return Integer.parseInt(fields[field].func_146179_b().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int button) throws IOException {
        super.func_73864_a(mouseX, mouseY, button);
        // Every field receives the click after the inherited handling, and each field checks the
        // position itself.
        for (GuiTextField field : fields) field.func_146192_a(mouseX, mouseY, button);
    }

    @Override
    protected void func_73869_a(char typed, int keyCode) throws IOException {
        // The first field for which func_146206_l is true takes the key and the method returns, so
        // that key never reaches the inherited handler.
        for (GuiTextField field : fields) if (field.func_146206_l()) {
            field.func_146201_a(typed, keyCode);
            return;
        }
        super.func_73869_a(typed, keyCode);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial) {
        // The label is refreshed before drawing, so button 4 shows the mode set by the latest
        // press.
        for (GuiButton b : field_146292_n) if (b.field_146127_k == 4) b.field_146126_j = GuiTheme.tr("uav.mode." + mode.name().toLowerCase(Locale.ROOT));
        func_146276_q_();
        super.func_73863_a(mouseX, mouseY, partial);
        func_191948_b(mouseX, mouseY);
    }

    @Override
    protected void func_146976_a(float partial, int mouseX, int mouseY) {
        GuiTheme.frame(field_147003_i, field_147009_r, field_146999_f, field_147000_g);
        GuiTheme.panel(field_147003_i + 66, field_147009_r + 18, 230, 50);
        GuiTheme.panel(field_147003_i + 4, field_147009_r + 126, 296, 56);
        for (Slot slot : field_147002_h.field_75151_b) GuiTheme.slot(field_147003_i + slot.field_75223_e - 1, field_147009_r + slot.field_75221_f - 1);
        for (GuiTextField field : fields) field.func_146194_f();
    }

    /** The route, one point a line, in the order the UAV flies it. */
    @Override
    protected void func_146979_b(int mouseX, int mouseY) {
        GuiTheme.text(field_146289_q, I18n.func_135052_a("container.wartecmod.uav_mission_station"), 8, 6, 288, 14937327);
        UavMission mission = tile.getMission();
        // Entries are laid out in columns of five: index i goes to column i / 5, spaced 96 pixels
        // apart, and to row i % 5, spaced 10 pixels apart. For example, i = 6 is drawn at x 104, y
        // 140.
        for (int i = 0; i < mission.waypoints.size(); i++) {
            UavWaypoint point = mission.waypoints.get(i);
            // A RETURN point prints only its number and mode, while every other point adds x, y
            // and z; each entry is cut to 92 pixels.
            GuiTheme.text(field_146289_q, (i + 1) + ". " + GuiTheme.tr("uav.mode." + point.mode.name().toLowerCase(Locale.ROOT))
                    + (point.mode == UavWaypointMode.RETURN ? "" : "  " + point.x + " " + point.y + " " + point.z),
                    8 + (i / 5) * 96, 130 + (i % 5) * 10, 92, 10860736);
        }
    }
}
