/*
 * Container screen for a SAM launcher machine tile. It draws panels, slots and a power bar, and
 * reports deployment, auto-fire, power, ammo and radar-network status. Its two buttons toggle
 * deployment and automatic fire by sending their ids to the server container, and their labels are
 * refreshed from the tile every frame.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.gui.ContainerLegacyTile;
import com.calletec.wartecmod.port.integration.WeaponBalance;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;

public final class GuiNetworkAirDefense extends GuiContainer {
    private final TileEntityWarTechMachine tile;
    /**
     * Fixed 320 by 228 panel. The id is passed through to the container.
     */
    public GuiNetworkAirDefense(InventoryPlayer inventory, TileEntityWarTechMachine tile, int id) { super(new ContainerLegacyTile(inventory, tile, id)); this.tile = tile; field_146999_f = 320; field_147000_g = 228; }
    /**
     * Labels start empty because every draw fills them in from the tile.
     */
    @Override public void func_73866_w_() { super.func_73866_w_(); field_146292_n.add(new WarTechGuiButton(0, field_147003_i + 151, field_147009_r + 82, 126, 20, "")); field_146292_n.add(new WarTechGuiButton(1, field_147003_i + 151, field_147009_r + 106, 126, 20, "")); }
    /**
     * A disabled button sends nothing. Enabled ones forward id 0 for deployment or id 1 for
     * auto-fire.
     */
    @Override protected void func_146284_a(GuiButton b) throws IOException { if (b.field_146124_l) field_146297_k.field_71442_b.func_78756_a(field_147002_h.field_75152_c, b.field_146127_k); }
    /**
     * Labels are set before drawing so they track the tile. Hovering the network box or the ammo
     * area shows a hint wrapped at 250 pixels.
     */
    @Override public void func_73863_a(int x, int y, float partial) { for (GuiButton b : field_146292_n) b.field_146126_j = GuiTheme.tr(b.field_146127_k == 0 ? (tile.isSamEnabled() ? "sam.stow" : "sam.deploy") : (tile.isSamAutoFire() ? "sam.auto_on" : "sam.auto_off")); func_146276_q_(); super.func_73863_a(x, y, partial); func_191948_b(x, y); if (func_146978_c(8, 27, 134, 100, x, y)) func_146283_a(field_146289_q.func_78271_c(GuiTheme.tr("sam.network_hint"), 250), x, y); if (func_146978_c(150, 26, 126, 51, x, y)) func_146283_a(field_146289_q.func_78271_c(GuiTheme.tr("sam.ammo_hint"), 250), x, y); }
    /**
     * Bar fill is power over capacity, with capacity floored at 1 so zero capacity can't divide by
     * zero.
     */
    @Override protected void func_146976_a(float partial, int x, int y) { GuiTheme.frame(field_147003_i, field_147009_r, field_146999_f, field_147000_g); GuiTheme.panel(field_147003_i + 5, field_147009_r + 26, 135, 109); GuiTheme.panel(field_147003_i + 144, field_147009_r + 26, 172, 109); GuiTheme.panel(field_147003_i + 5, field_147009_r + 144, 310, 80); for (Slot slot : field_147002_h.field_75151_b) GuiTheme.slot(field_147003_i + slot.field_75223_e - 1, field_147009_r + slot.field_75221_f - 1); GuiTheme.bar(field_147003_i + 290, field_147009_r + 106, 16, 24, (double) tile.getPower() / Math.max(1L, tile.getMaxPower())); }
    private void text(String v, int x, int y, int w, int color) { GuiTheme.text(field_146289_q, v, x, y, w, color); }
    /**
     * Status reports the first failing check in order. For example, deployed with auto-fire on and
     * 40,000 power shows no_power even if ammo is empty. Names containing s400 pick the sam.s400
     * title and tier 3 range, otherwise tier 2. Power is an integer percent, so 25,000 of 100,000
     * shows 25.
     */
    @Override protected void func_146979_b(int x, int y) { text(GuiTheme.tr(tile.getLegacyMachineName().contains("s400") ? "sam.s400" : "sam.patriot"), 10, 8, 300, 14937327); String status = !tile.isSamEnabled() ? "transport" : tile.getSamDeployment(1.0F) < 1.0F ? "sam.preparing" : !tile.isSamAutoFire() ? "standby" : tile.getPower() < 50_000L ? "no_power" : tile.getSamAmmoCount() == 0 ? "sam.empty" : tile.getSamNetworkRadars() == 0 ? "sam.no_radar" : "sam.ready"; text(GuiTheme.tr(status), 10, 30, 126, 15384696); text(GuiTheme.tr("sam.network", tile.getSamNetworkRadars()), 10, 47, 126, 6936519); text(GuiTheme.tr("sam.progress", Math.round(tile.getSamDeployment(1.0F) * 100.0F)), 10, 63, 126, 14937327); int tier = tile.getLegacyMachineName().contains("s400") ? 3 : 2; text(GuiTheme.tr("range_short", Math.round(WeaponBalance.interceptorRange(tier))), 10, 79, 126, 10860736); text(GuiTheme.tr("power", (100L * tile.getPower()) / Math.max(1L, tile.getMaxPower())), 10, 95, 126, 6936519); text(GuiTheme.tr("sam.external"), 10, 114, 126, 10860736); text(GuiTheme.tr("sam.ammo", tile.getSamAmmoCount()), 151, 27, 126, 14937327); text(GuiTheme.tr("battery"), 282, 72, 31, 10860736); text(I18n.func_135052_a("container.inventory"), 8, 137, 300, 10860736); }
}
