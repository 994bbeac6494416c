/*
 * Shows a ground vehicle's container screen over a vehicle-layout container sized 256 by 248.
 * Setup adds the shared panel controls, plus two extra buttons for the electronic warfare profile.
 * Each frame refreshes button state before drawing. Clicks are routed to
 * VehiclePanelControls.action with the container and vehicle. The background draws the frame, two
 * panels and a slot outline per container slot; the foreground prints the title, health, power
 * percentage and a profile-specific line.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.gui.ContainerLegacyEntity;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;

public final class GuiGroundVehicle extends GuiContainer {
    private final EntityWarTechGroundVehicle vehicle;

    public GuiGroundVehicle(InventoryPlayer inventory, EntityWarTechGroundVehicle vehicle) {
        super(new ContainerLegacyEntity(inventory, vehicle, ContainerLegacyEntity.Layout.VEHICLE));
        this.vehicle = vehicle;
        // These two values are the size later passed to VehiclePanelControls.add and
        // GuiTheme.frame.
        field_146999_f = 256;
        field_147000_g = 248;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        VehiclePanelControls.add(field_146292_n, field_147003_i, field_147009_r, field_146999_f, field_147000_g);
        if (vehicle.getProfile() == WarTechEntityProfile.ELECTRONIC_WARFARE) {
            // Button 92 toggles the jammer; its label is refreshed every frame in func_73863_a
            field_146292_n.add(new WarTechGuiButton(92, field_147003_i + 12, field_147009_r + 70, 196, 20, ""));
            // Button 93 is only added for the electronic warfare profile, so the band button never
            // exists on other vehicles.
            field_146292_n.add(new WarTechGuiButton(93, field_147003_i + 12, field_147009_r + 96, 196, 20, GuiTheme.tr("vehicle.band")));
        }
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        VehiclePanelControls.action(field_147002_h, button, vehicle);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // The shared update runs first, so the jammer label set in the loop below is what gets
        // drawn.
        VehiclePanelControls.update(field_146292_n, vehicle);
        for (GuiButton b : field_146292_n) {
            // A vehicle with isLegacyEnabled true shows the "disable" label; otherwise the label
            // is "enable".
            if (b.field_146127_k == 92) b.field_146126_j = GuiTheme.tr(vehicle.isLegacyEnabled() ? "disable" : "enable");
        }
        func_146276_q_();
        super.func_73863_a(mouseX, mouseY, partialTicks);
        func_191948_b(mouseX, mouseY);
    }

    @Override
    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
        GuiTheme.frame(field_147003_i, field_147009_r, field_146999_f, field_147000_g);
        GuiTheme.panel(field_147003_i + 7, field_147009_r + 27, 242, 98);
        GuiTheme.panel(field_147003_i + 5, field_147009_r + 136, 246, 82);
        for (Slot slot : field_147002_h.field_75151_b) {
            // Subtracting one from each coordinate places the outline one pixel up and left of the
            // slot's position.
            GuiTheme.slot(field_147003_i + slot.field_75223_e - 1, field_147009_r + slot.field_75221_f - 1);
        }
    }

    @Override
    protected void func_146979_b(int mouseX, int mouseY) {
        // An electronic warfare vehicle whose visual variant is 2 uses the key "vehicle.ew.2".
        GuiTheme.text(field_146289_q, GuiTheme.tr(vehicle.getProfile() == WarTechEntityProfile.ELECTRONIC_WARFARE
            ? "vehicle.ew." + vehicle.getVisualVariant() : "vehicle.ural"), 10, 8, 236, 0xE3ECEF);
        GuiTheme.text(field_146289_q, GuiTheme.tr("health_points", Math.round(vehicle.getHealthValue()),
            Math.round(vehicle.getHealthCapacity())), 12, 32, 230, 0xE3ECEF);
        // Multiplying by 100L keeps the product in long arithmetic, and Math.max avoids dividing
        // by zero. For example, power 500 of capacity 2000 gives 25; a capacity of 0 divides by 1.
        GuiTheme.text(field_146289_q, GuiTheme.tr("power", 100L * vehicle.getLegacyPower() / Math.max(1, vehicle.getEnergyCapacity())), 12, 46, 230, 0x69D7C7);
        if (vehicle.getProfile() == WarTechEntityProfile.ELECTRONIC_WARFARE)
            GuiTheme.text(field_146289_q, GuiTheme.tr("vehicle.band." + vehicle.getLegacySelectedPayload()), 12, 58, 230, 0xA5B8C0);
        else GuiTheme.text(field_146289_q, GuiTheme.tr("vehicle.drive_hint"), 12, 65, 230, 0xA5B8C0);
        GuiTheme.text(field_146289_q, GuiTheme.tr("battery"), 218, 93, 31, 0xA5B8C0);
        GuiTheme.text(field_146289_q, I18n.func_135052_a("container.inventory"), 8, 129, 160, 0xA5B8C0);
    }
}
