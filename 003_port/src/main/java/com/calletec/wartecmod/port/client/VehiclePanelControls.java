/*
 * Lays out the drive and deploy buttons of a vehicle panel, refreshes their state from a ground
 * vehicle through update, and sends clicks with ids 90 to 93 to the server as the container's
 * window id plus the button id.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.inventory.Container;

final class VehiclePanelControls {
    static void add(List<GuiButton> buttons, int guiLeft, int guiTop, int width, int height) {
        // Splits the width minus three 8-pixel gaps between the two buttons; for a width of 176
        // this gives 76, placing them at x 8 and x 92.
        int buttonWidth = (width - 24) / 2;
        buttons.add(new WarTechGuiButton(90, guiLeft + 8, guiTop + height - 24, buttonWidth, 20, GuiTheme.tr("vehicle.drive")));
        buttons.add(new WarTechGuiButton(91, guiLeft + 16 + buttonWidth, guiTop + height - 24, buttonWidth, 20, ""));
    }

    static void update(List<GuiButton> buttons, EntityWarTechBase target) {
        if (!(target instanceof EntityWarTechGroundVehicle)) return;
        EntityWarTechGroundVehicle vehicle = (EntityWarTechGroundVehicle) target;
        for (GuiButton button : buttons) {
            if (button.field_146127_k == 90) button.field_146124_l = vehicle.canDriveFromPanel();
            if (button.field_146127_k == 91) {
                button.field_146125_m = vehicle.supportsDeployment();
                // Deploy toggling is allowed only with no rider and a speed magnitude below 0.01.
                button.field_146124_l = !vehicle.func_184207_aI() && Math.abs(vehicle.getDriveSpeed()) < 0.01;
                button.field_146126_j = GuiTheme.tr(vehicle.isDeployed() ? "vehicle.stow" : "vehicle.deploy");
            }
        }
    }

    static boolean action(Container container, GuiButton button, EntityWarTechBase target) {
        // Other ids return false for the caller to handle; disabled buttons in range are still
        // consumed.
        if (button.field_146127_k < 90 || button.field_146127_k > 93) return false;
        if (button.field_146124_l) Minecraft.func_71410_x().field_71442_b
                .func_78756_a(container.field_75152_c, button.field_146127_k);
        return true;
    }
}
