/*
 * Client screen for a strategic TEL vehicle, built on the vehicle container layout. It shows one
 * row per launch rail, with three coordinate fields and set and import buttons, plus deploy or
 * stow and drive controls. Set sends the parsed fields as a TelTargetMessage for that rail. Import
 * asks the server to take the rail's target from a designator. The two vehicle buttons go through
 * the ordinary container button click. The rail count is read once, at construction, and sizes
 * both the field grid and the ranges of button ids.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.gui.ContainerLegacyEntity;
import com.calletec.wartecmod.port.network.TelTargetMessage;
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
 * The TEL target panel (GUI 86): per rail three coordinate fields with "set" (program) and
 * "import" (designator in hand), sent as TelTargetMessage; deploy/stow and drive go to the
 * vehicle as panel buttons 91 and 90.
 */
public final class GuiTelTarget extends GuiContainer {
    private final EntityStrategicTel tel;
    private final GuiTextField[][] coordinates;

    public GuiTelTarget(InventoryPlayer inventory, EntityStrategicTel tel) {
        super(new ContainerLegacyEntity(inventory, tel, ContainerLegacyEntity.Layout.VEHICLE));
        this.tel = tel;
        // One row of three fields per rail, fixed for as long as the screen lives.
        coordinates = new GuiTextField[tel.getTargetCount()][3];
        field_146999_f = 256;
        field_147000_g = 248;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        Keyboard.enableRepeatEvents(true);
        for (int rail = 0; rail < coordinates.length; rail++) {
            BlockPos target = tel.getTarget(rail);
            for (int i = 0; i < 3; i++) {
                // Field ids run rail*3+i, so rail 1's Y field is 4; rows sit 34 pixels apart.
                GuiTextField field = new GuiTextField(rail * 3 + i, field_146289_q, field_147003_i + 12 + i * 52, field_147009_r + 40 + rail * 34, 46, 14);
                field.func_146203_f(10);
                // Fields start from the vehicle's stored target, or empty when the rail has none;
                // since init reruns on resize, any edits not yet sent are replaced by the stored
                // target then.
                field.func_146180_a(target == null ? "" : Integer.toString(i == 0 ? target.func_177958_n() : i == 1 ? target.func_177956_o() : target.func_177952_p()));
                coordinates[rail][i] = field;
            }
            // Ids 10+rail set the rail's target from its fields, 20+rail import it from the designator.
            field_146292_n.add(new WarTechGuiButton(10 + rail, field_147003_i + 170, field_147009_r + 38 + rail * 34, 36, 18, GuiTheme.tr("tel.set")));
            field_146292_n.add(new WarTechGuiButton(20 + rail, field_147003_i + 208, field_147009_r + 38 + rail * 34, 40, 18, GuiTheme.tr("tel.import")));
        }
        field_146292_n.add(new WarTechGuiButton(91, field_147003_i + 12, field_147009_r + 108, 110, 18, GuiTheme.tr("tel.deploy")));
        field_146292_n.add(new WarTechGuiButton(90, field_147003_i + 130, field_147009_r + 108, 110, 18, GuiTheme.tr("tel.drive")));
    }

    @Override
    protected void func_146976_a(float partial, int mouseX, int mouseY) {
        GuiTheme.frame(field_147003_i, field_147009_r, field_146999_f, field_147000_g);
        GuiTheme.panel(field_147003_i + 6, field_147009_r + 6, field_146999_f - 12, 26);
        for (Slot slot : field_147002_h.field_75151_b) GuiTheme.slot(field_147003_i + slot.field_75223_e - 1, field_147009_r + slot.field_75221_f - 1);
        // Erection progress is treated as a percentage, so 50 fills half the bar.
        GuiTheme.bar(field_147003_i + 12, field_147009_r + 132, 150, 6, tel.getErectionProgress() / 100.0D);
    }

    @Override
    protected void func_146979_b(int mouseX, int mouseY) {
        GuiTheme.text(field_146289_q, I18n.func_135052_a("item.StrategicMissile." + tel.getStrategicSystem().getId() + ".name"), 12, 12, 230, 0xF0D69B);
        for (int rail = 0; rail < coordinates.length; rail++)
            GuiTheme.text(field_146289_q, GuiTheme.tr((tel.getMissileMask() & 1 << rail) != 0 ? "tel.loaded" : "tel.empty", rail + 1), 12, 30 + rail * 34, 150, 0xAABCC8);
        GuiTheme.text(field_146289_q, GuiTheme.tr("tel.erection", tel.getErectionProgress()), 12, 140, 150, 0xCBD8E0);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial) {
        // The deploy button's label follows the vehicle's current state each frame.
        for (GuiButton button : field_146292_n) if (button.field_146127_k == 91) button.field_146126_j = GuiTheme.tr(tel.isDeployed() ? "tel.stow" : "tel.deploy");
        func_146276_q_();
        super.func_73863_a(mouseX, mouseY, partial);
        for (GuiTextField[] rail : coordinates) for (GuiTextField field : rail) field.func_146194_f();
        func_191948_b(mouseX, mouseY);
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        int id = button.field_146127_k;
        // Import ids are tested first: 20 up to 89 maps to rail id-20, then 10 to 19 to a set, and
        // anything else goes out as a container click.
        if (id >= 20 && id < 90) {
            WarTechNetwork.CHANNEL.sendToServer(TelTargetMessage.fromDesignator(tel.func_145782_y(), id - 20));
        } else if (id >= 10 && id < 20) {
            GuiTextField[] rail = coordinates[id - 10];
            try {
                // All three fields must parse after trimming, or nothing is sent and that rail's
                // fields turn red.
                WarTechNetwork.CHANNEL.sendToServer(new TelTargetMessage(tel.func_145782_y(), id - 10, Integer.parseInt(rail[0].func_146179_b().trim()),
                        Integer.parseInt(rail[1].func_146179_b().trim()), Integer.parseInt(rail[2].func_146179_b().trim())));
            } catch (NumberFormatException exception) {
                for (GuiTextField field : rail) field.func_146193_g(0xFF7777);
            }
        } else field_146297_k.field_71442_b.func_78756_a(field_147002_h.field_75152_c, id);
    }

    @Override
    protected void func_73864_a(int x, int y, int button) throws IOException {
        super.func_73864_a(x, y, button);
        // Every field gets the click, so focus moves to the field that was hit and away from the
        // rest.
        for (GuiTextField[] rail : coordinates) for (GuiTextField field : rail) field.func_146192_a(x, y, button);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // The first field that consumes the key ends handling and clears any red tint; otherwise
        // the key falls through to the parent handler.
        for (GuiTextField[] rail : coordinates)
            for (GuiTextField field : rail)
                if (field.func_146201_a(typedChar, keyCode)) {
                    field.func_146193_g(0xFFFFFF);
                    return;
                }
        super.func_73869_a(typedChar, keyCode);
    }

    @Override
    public void func_146281_b() {
        // Turns off the key repeat that init turned on.
        Keyboard.enableRepeatEvents(false);
        super.func_146281_b();
    }
}
