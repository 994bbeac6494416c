/*
 * Client screen for the missile silo container, serving both a build site and a launch core with
 * one layout. Each button press becomes a SiloActionMessage carrying the window id, the position
 * of the block the screen was opened on, and the button id as the action. Only the program action
 * fills in coordinates, parsed from three text fields. A revision counter keeps those fields in
 * step with the silo's target. Each frame, site or launch controls are hidden by block kind, and
 * the arm and ABM toggles are relabelled from the silo's state.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gui.ContainerMissileSilo;
import com.calletec.wartecmod.port.network.SiloActionMessage;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;
import net.minecraft.util.math.BlockPos;

import org.lwjgl.input.Keyboard;

/**
 * The silo screen (GUI 88): site, build and renovation on a build site; target fields, import,
 * hatch, arming, launch and the ABM switch on a launch core. Each button id is the action the
 * SiloActionMessage carries (0 check, 1 build, 2 program, 3 import, 4 launch, 5/6 hatch open and
 * close, 7 reopen, 8 renovate, 9 arm, 10 ABM toggle).
 */
public final class GuiMissileSilo extends GuiContainer {
    /**
     * Indexed by button id to build each label's translation key, so its order must follow the
     * action ids.
     */
    private static final String[] ACTIONS = {"check", "build", "program", "import", "launch", "hatch_open", "hatch_close",
            "reopen", "renovate", "arm", "abm"};
    private final ContainerMissileSilo container;
    private final GuiTextField[] coordinates = new GuiTextField[3];
    /**
     * Revision of the silo target that was last copied into the coordinate fields.
     */
    private long shownRevision = -1;

    public GuiMissileSilo(InventoryPlayer inventory, TileEntityMissileSilo silo) {
        super(new ContainerMissileSilo(inventory, silo));
        container = (ContainerMissileSilo) field_147002_h;
        field_146999_f = 340;
        field_147000_g = 326;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Paired with the disable in the close handler, so held keys repeat in the text fields
        // only while this screen is open.
        Keyboard.enableRepeatEvents(true);
        for (int i = 0; i < 3; i++) {
            coordinates[i] = new GuiTextField(i, field_146289_q, field_147003_i + 14 + i * 80, field_147009_r + 112, 72, 16);
            coordinates[i].func_146203_f(10);
        }
        // Init also runs on resize and rebuilds the fields empty, so the revision is reset to make
        // the next update copy the silo's target back in.
        shownRevision = -1;
        // Two rows of buttons: the site row (check, build, renovate, reopen) and the launch rows.
        int[] site = {0, 1, 8, 7};
        for (int i = 0; i < site.length; i++)
            field_146292_n.add(new WarTechGuiButton(site[i], field_147003_i + 14 + i * 80, field_147009_r + 60, 74, 18, GuiTheme.tr("silo." + ACTIONS[site[i]])));
        field_146292_n.add(new WarTechGuiButton(2, field_147003_i + 254, field_147009_r + 111, 72, 18, GuiTheme.tr("silo.program")));
        // Six launch-row buttons at 53-pixel steps; the last starts at x 279 and ends at 329,
        // inside the 340-wide frame.
        int[] launch = {3, 5, 6, 9, 4, 10};
        for (int i = 0; i < launch.length; i++)
            field_146292_n.add(new WarTechGuiButton(launch[i], field_147003_i + 14 + i * 53, field_147009_r + 136, 50, 18, GuiTheme.tr("silo." + ACTIONS[launch[i]])));
    }

    private TileEntityMissileSilo silo() {
        return container.tile;
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        for (GuiTextField field : coordinates) field.func_146178_a();
        // The fields follow the silo's target whenever it changes on the server.
        BlockPos target = silo().target;
        // The fields are rewritten only when the revision moves, so text the player is typing is
        // not overwritten every tick; a null target leaves them as they are.
        if (target != null && silo().getTargetRevision() != shownRevision) {
            shownRevision = silo().getTargetRevision();
            coordinates[0].func_146180_a(Integer.toString(target.func_177958_n()));
            coordinates[1].func_146180_a(Integer.toString(target.func_177956_o()));
            coordinates[2].func_146180_a(Integer.toString(target.func_177952_p()));
        }
    }

    @Override
    protected void func_146976_a(float partial, int mouseX, int mouseY) {
        GuiTheme.frame(field_147003_i, field_147009_r, field_146999_f, field_147000_g);
        GuiTheme.panel(field_147003_i + 6, field_147009_r + 6, field_146999_f - 12, 46);
        for (Slot slot : field_147002_h.field_75151_b) GuiTheme.slot(field_147003_i + slot.field_75223_e - 1, field_147009_r + slot.field_75221_f - 1);
        // A zero maximum shows an empty bar instead of dividing by zero; 250 of 1000 fills a
        // quarter of the bar.
        GuiTheme.bar(field_147003_i + 14, field_147009_r + 86, 312, 8, silo().getMaxPower() == 0 ? 0 : silo().getPower() / (double) silo().getMaxPower());
    }

    @Override
    protected void func_146979_b(int mouseX, int mouseY) {
        GuiTheme.text(field_146289_q, I18n.func_135052_a(silo().isSite() ? "tile.MissileSilo.name" : "tile.SiloStart.name"), 12, 12, 150, 0xF0D69B);
        // The status field holds a translation key, which is resolved here.
        GuiTheme.text(field_146289_q, I18n.func_135052_a(silo().status), 12, 26, 316, 0xF0F0F0);
        GuiTheme.text(field_146289_q, GuiTheme.tr("silo.power", silo().getPower(), silo().getMaxPower()), 14, 98, 312, 0xCBD8E0);
        // A negative buildIndex hides the progress line.
        if (silo().buildIndex >= 0) GuiTheme.text(field_146289_q, GuiTheme.tr("silo.progress", silo().buildIndex), 12, 38, 316, 0xCBD8E0);
        for (int i = 0; i < 3; i++) field_146289_q.func_78276_b(new String[] {"X", "Y", "Z"}[i], 14 + i * 80, 103, 0xAABCC8);
        field_146289_q.func_78276_b(GuiTheme.tr("silo.slots"), 22, 190, 0xAABCC8);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial) {
        boolean site = silo().isSite();
        for (GuiButton button : field_146292_n) {
            int id = button.field_146127_k;
            // The site buttons serve the build site the player opened (a console too, linked to its core); the launch buttons a launch core.
            button.field_146125_m = id == 0 || id == 1 || id == 7 || id == 8 ? container.source.isSite() : !site;
            if (id == 9) button.field_146126_j = GuiTheme.tr(silo().isLaunchReady() ? "silo.disarm" : "silo.arm");
            if (id == 10) button.field_146126_j = GuiTheme.tr(silo().isDefenseEnabled() ? "silo.abm_off" : "silo.abm_on");
        }
        func_146276_q_();
        super.func_73863_a(mouseX, mouseY, partial);
        // The fields are drawn only on a launch core, matching the click handler, which only
        // passes clicks to them there.
        if (!site) for (GuiTextField field : coordinates) field.func_146194_f();
        func_191948_b(mouseX, mouseY);
    }

    /** Sends the button's action; the program button sends the three fields and tints them red when one is not a number. */
    @Override
    protected void func_146284_a(GuiButton button) {
        int x = 0, y = 0, z = 0;
        // Every action except program sends zeros for x, y and z.
        if (button.field_146127_k == 2) {
            try {
                x = Integer.parseInt(coordinates[0].func_146179_b().trim());
                y = Integer.parseInt(coordinates[1].func_146179_b().trim());
                // Input is trimmed, so " 120 " parses as 120, while "12a" or an empty field fails.
                z = Integer.parseInt(coordinates[2].func_146179_b().trim());
            } catch (NumberFormatException exception) {
                for (GuiTextField field : coordinates) field.func_146193_g(0xFF7777);
                // On a parse failure nothing is sent; typing into a field later turns its colour
                // back to white.
                return;
            }
        }
        // The position sent is that of the block the screen was opened on, not of the resolved
        // silo tile.
        WarTechNetwork.CHANNEL.sendToServer(new SiloActionMessage(field_147002_h.field_75152_c, container.source.func_174877_v(),
                button.field_146127_k, x, y, z));
    }

    @Override
    protected void func_73864_a(int x, int y, int button) throws IOException {
        super.func_73864_a(x, y, button);
        if (!silo().isSite()) for (GuiTextField field : coordinates) field.func_146192_a(x, y, button);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // A field that consumes the key ends handling, so keys typed into a focused field never
        // reach the parent handler, which would otherwise act on them, for example to close the
        // screen.
        for (GuiTextField field : coordinates)
            if (field.func_146201_a(typedChar, keyCode)) {
                field.func_146193_g(0xFFFFFF);
                return;
            }
        super.func_73869_a(typedChar, keyCode);
    }

    @Override
    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
        super.func_146281_b();
    }
}
