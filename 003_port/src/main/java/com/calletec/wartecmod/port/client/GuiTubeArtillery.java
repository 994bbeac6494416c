/*
 * Client screen for a tube artillery vehicle. It shows the vehicle's profile, readiness and stats,
 * and has three coordinate fields, set and import target buttons, four slot buttons, and drive,
 * fire, deploy and cancel buttons. The set and import buttons send a ModernTargetMessage over
 * WarTechNetwork with the vehicle's entity id. Every other button id goes to the controller call
 * with the container's id, so the container acts on it. Setup turns on keyboard repeat events and
 * the close override turns them off; each tick copies a changed vehicle target into the fields.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.gui.ContainerTubeArtillery;
import com.calletec.wartecmod.port.network.ModernTargetMessage;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import java.io.IOException;
import java.util.Arrays;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;
import net.minecraft.util.math.BlockPos;

import org.lwjgl.input.Keyboard;

public final class GuiTubeArtillery extends GuiContainer {
    private final EntityTubeArtillery vehicle;
    private final GuiTextField[] coordinates=new GuiTextField[3];
    /**
     * Last target copied into the fields. The tick override rewrites the fields only when the
     * vehicle's target differs from this value, so text the player is still typing is kept.
     */
    private BlockPos shownTarget;

    public GuiTubeArtillery(InventoryPlayer inventory, EntityTubeArtillery vehicle) {
        // The two values set here are used as the width and height of the background fill and the
        // header tooltip band.
        super(new ContainerTubeArtillery(inventory, vehicle)); this.vehicle=vehicle;
        field_146999_f=284; field_147000_g=268;
    }
    /**
     * Prefixes every key with "calletec.tube."; the translated profile model name is looked up the
     * same way.
     */
    private String tr(String key, Object... value) { return I18n.func_135052_a("calletec.tube." + key, value); }
    @Override public void func_73866_w_() {
        super.func_73866_w_(); Keyboard.enableRepeatEvents(true);
        BlockPos target=vehicle.target(); shownTarget=target;
        // The fields sit 88 px apart from x 14 and show X, Y and Z of the current target for index
        // 0, 1 and 2, or stay empty when there is no target. Recording shownTarget here keeps the
        // first tick from writing the same values again.
        for (int i=0;i<3;i++) { coordinates[i]=new GuiTextField(i, field_146289_q, field_147003_i+14+i*88, field_147009_r+55, 78, 16); coordinates[i].func_146203_f(10); coordinates[i].func_146180_a(target==null?"":Integer.toString(i==0?target.func_177958_n():i==1?target.func_177956_o():target.func_177952_p())); }
        field_146292_n.add(new GuiButton(20, field_147003_i+14, field_147009_r+76, 122, 18, tr("set")));
        field_146292_n.add(new GuiButton(21, field_147003_i+146, field_147009_r+76, 124, 18, tr("import")));
        // Slot buttons get ids 10 to 13 and labels 1 to 4 at x = 12 + i*26, so slot index 2 sits
        // at x 64. The foreground highlight uses the same spacing.
        for (int i=0;i<4;i++) field_146292_n.add(new GuiButton(10+i, field_147003_i+12+i*26, field_147009_r+132, 22, 18, Integer.toString(i+1)));
        field_146292_n.add(new GuiButton(3, field_147003_i+174, field_147009_r+132, 96, 18, tr("drive")));
        field_146292_n.add(new GuiButton(0, field_147003_i+14, field_147009_r+154, 80, 20, tr("fire")));
        field_146292_n.add(new GuiButton(1, field_147003_i+98, field_147009_r+154, 94, 20, tr("deploy")));
        field_146292_n.add(new GuiButton(2, field_147003_i+196, field_147009_r+154, 74, 20, tr("cancel")));
    }
    @Override protected void func_146976_a(float partial, int mouseX, int mouseY) {
        func_73734_a(field_147003_i, field_147009_r, field_147003_i+field_146999_f, field_147009_r+field_147000_g, -15195091);
        func_73734_a(field_147003_i+5, field_147009_r+5, field_147003_i+field_146999_f-5, field_147009_r+29, -14272186);
        // Each slot gets a one-pixel frame: an 18 px square behind a 16 px square.
        for (Slot slot:field_147002_h.field_75151_b) { func_73734_a(field_147003_i+slot.field_75223_e-1, field_147009_r+slot.field_75221_f-1, field_147003_i+slot.field_75223_e+17, field_147009_r+slot.field_75221_f+17, -11378326); func_73734_a(field_147003_i+slot.field_75223_e, field_147009_r+slot.field_75221_f, field_147003_i+slot.field_75223_e+16, field_147009_r+slot.field_75221_f+16, -15721693); }
    }
    @Override protected void func_146979_b(int mouseX, int mouseY) {
        GuiTheme.text(field_146289_q, tr(vehicle.tubeProfile().model), 14,9,100,0xF0D69B); String status=tr(vehicle.readiness()); GuiTheme.text(field_146289_q, status, 120,9,150,0xF0F0F0);
        GuiTheme.text(field_146289_q, tr("stats", vehicle.tubeProfile().minimumRange, vehicle.tubeProfile().range, vehicle.reloadTicks()/20F, vehicle.getLegacyPower()), 14,33,256,0xCBD8E0);
        for (int i=0;i<3;i++) field_146289_q.func_78276_b(new String[]{"X","Y","Z"}[i],14+i*88,45,0xAABCC8); field_146289_q.func_78276_b(tr("ammo"),14,100,0xAABCC8); field_146289_q.func_78276_b(tr("battery"),176,100,0xAABCC8); field_146289_q.func_78276_b(tr("designator"),227,100,0xAABCC8);
        // Draws a 22 px bar at 12 + slot*26 so it lines up with the selected slot's button; for
        // slot 3 it spans x 90 to 112.
        int slot=vehicle.selectedSlot(); func_73734_a(12+slot*26,129,34+slot*26,131,0xFFFFC65C); field_146289_q.func_78276_b(I18n.func_135052_a("container.inventory"), 61, 175, 0xAABCC8);
    }
    @Override public void func_73863_a(int mouseX, int mouseY, float partial) {
        // Button states are recomputed every frame before drawing. Drive follows
        // canDriveFromPanel, fire is enabled only while readiness is "ready", and the deploy label
        // switches between stow and deploy. Deploy and every id of 10 or more are disabled while
        // firing, and that includes set (20) and import (21).
        for (GuiButton button:field_146292_n) { if (button.field_146127_k==3) button.field_146124_l=vehicle.canDriveFromPanel(); if (button.field_146127_k==1) button.field_146126_j=tr(vehicle.isDeployed()?"stow":"deploy"); if (button.field_146127_k==0) button.field_146124_l="ready".equals(vehicle.readiness()); if (button.field_146127_k==1 || button.field_146127_k>=10) button.field_146124_l=!vehicle.isFiring(); }
        // The tooltip repeats the header lines plus help text while the mouse is within the band
        // from 5 to 43 px below the panel top, inset 5 px from each side.
        func_146276_q_(); super.func_73863_a(mouseX, mouseY, partial); for (GuiTextField textField:coordinates) textField.func_146194_f(); func_191948_b(mouseX,mouseY); if (mouseX>=field_147003_i+5 && mouseX<=field_147003_i+field_146999_f-5 && mouseY>=field_147009_r+5 && mouseY<=field_147009_r+43) func_146283_a(Arrays.asList(tr(vehicle.tubeProfile().model), tr(vehicle.readiness()), tr("stats", vehicle.tubeProfile().minimumRange, vehicle.tubeProfile().range, vehicle.reloadTicks()/20F, vehicle.getLegacyPower()), tr("help")), mouseX, mouseY);
    }
    @Override protected void func_146284_a(GuiButton button) {
        // Set (20) parses all three fields. Import (21) skips parsing, sends 0,0,0 and passes true
        // as the last argument. If any field fails to parse, for example "12a", nothing is sent
        // and all fields turn 0xFF7777. The return keeps ids 20 and 21 from reaching the
        // container.
        if (button.field_146127_k==20 || button.field_146127_k==21) { try { int x=button.field_146127_k==21?0:Integer.parseInt(coordinates[0].func_146179_b()),y=button.field_146127_k==21?0:Integer.parseInt(coordinates[1].func_146179_b()),z=button.field_146127_k==21?0:Integer.parseInt(coordinates[2].func_146179_b()); WarTechNetwork.CHANNEL.sendToServer(new ModernTargetMessage(vehicle.func_145782_y(),0,x,y,z,0,button.field_146127_k==21)); } catch (NumberFormatException exception) { for (GuiTextField textField:coordinates) textField.func_146193_g(0xFF7777); } return; }
        field_146297_k.field_71442_b.func_78756_a(field_147002_h.field_75152_c, button.field_146127_k);
    }
    @Override protected void func_73864_a(int x,int y,int button) throws IOException { super.func_73864_a(x,y,button); for (GuiTextField textField:coordinates) textField.func_146192_a(x,y,button); }
    /**
     * Each field gets the key first. The first field that takes it is reset to white, which clears
     * the error colour, and the key does not reach the base handling.
     */
    @Override protected void func_73869_a(char typedChar,int keyCode) throws IOException { for (GuiTextField textField:coordinates) if (textField.func_146201_a(typedChar,keyCode)) { textField.func_146193_g(0xFFFFFF); return; } super.func_73869_a(typedChar,keyCode); }
    /**
     * A null target leaves the fields as they are. A new target overwrites all three fields at
     * once.
     */
    @Override public void func_73876_c() { super.func_73876_c(); for (GuiTextField textField:coordinates) textField.func_146178_a(); BlockPos target=vehicle.target(); if (target!=null && !target.equals(shownTarget)) { shownTarget=target; for (int i=0;i<3;i++) coordinates[i].func_146180_a(Integer.toString(i==0?target.func_177958_n():i==1?target.func_177956_o():target.func_177952_p())); } }
    @Override public void func_146281_b() { Keyboard.enableRepeatEvents(false); super.func_146281_b(); }
}
