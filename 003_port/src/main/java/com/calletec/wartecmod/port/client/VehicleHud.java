/*
 * Draws the riding player's vehicle display as two panels: a bottom-left strip with name, speed,
 * gear, brake state, health and key hints, and a top-right list of rows chosen by vehicle type.
 * The post-overlay handler draws only when the player rides a ground vehicle, no screen is open
 * and remote control is inactive. The crosshair is hidden whenever the player rides such a
 * vehicle. All text goes through one translation prefix and is cut with an ellipsis when it would
 * overrun its panel.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.resources.I18n;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/** Compact read-only crew display. */
public final class VehicleHud {
    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (event.getType() == RenderGameOverlayEvent.ElementType.ALL && mc.field_71439_g != null
                && !RemoteControlClient.isActive() && mc.field_71439_g.func_184187_bx() instanceof EntityWarTechGroundVehicle
                && mc.field_71462_r == null) {
            render((EntityWarTechGroundVehicle) mc.field_71439_g.func_184187_bx(), event.getResolution().func_78326_a(),
                    event.getResolution().func_78328_b());
        }
    }

    @SubscribeEvent
    public void onCrosshair(RenderGameOverlayEvent.Pre event) {
        if (event.getType() == RenderGameOverlayEvent.ElementType.CROSSHAIRS && Minecraft.func_71410_x().field_71439_g != null
                && Minecraft.func_71410_x().field_71439_g.func_184187_bx() instanceof EntityWarTechGroundVehicle) event.setCanceled(true);
    }

    public static void render(EntityWarTechGroundVehicle v, int width, int height) {
        Minecraft mc = Minecraft.func_71410_x();
        // The bottom panel sits 77 px above the screen bottom, is 38 px tall and at most 345 px
        // wide, and shrinks to keep 10 px margins on narrow screens.
        int left = 10, top = height - 77, panel = Math.min(width - 20, 345);
        Gui.func_73734_a(left, top, left + panel, top + 38, 0xBF101817);
        Gui.func_73734_a(left, top, left + 3, top + 38, 0xFF6CAD9B);
        // Speeds under 0.003 in either direction count as neutral; otherwise the sign picks drive
        // or reverse.
        String gear = Math.abs(v.getDriveSpeed()) < 0.003 ? "N" : v.getDriveSpeed() > 0.0 ? "D" : "R";
        // Speed is per tick, so multiplying by 20 gives a per-second value at 20 ticks a second;
        // 0.5 shows as 10.0.
        String line = String.format(Locale.ROOT, "%s   %4.1f %s   %s", name(v), Math.abs(v.getDriveSpeed()) * 20.0, tr("speed_unit"), gear);
        text(line, left + 9, top + 6, panel - 16, 0xE5EAE1);
        String status = v.isParkingBrake() ? tr("parking") : tr("driving");
        text(status + "   " + tr("health", Math.round(v.getHealthValue()), Math.round(v.getHealthCapacity())),
                left + 9, top + 20, panel - 16, 0xA7BDB4);
        String key = tr("controls", GameSettings.func_74298_c(VehicleInputController.PANEL.func_151463_i()),
                GameSettings.func_74298_c(VehicleInputController.PARK.func_151463_i()),
                GameSettings.func_74298_c(mc.field_71474_y.field_74314_A.func_151463_i()),
                GameSettings.func_74298_c(mc.field_71474_y.field_74311_E.func_151463_i()));
        text(key, left, top - 14, width - 20, 0xD0D8CA);

        List<String> rows = new ArrayList<>();
        // The instanceof branches are tested before the profile comparisons, so they take
        // precedence over them.
        if (v instanceof EntityTubeArtillery) {
            EntityTubeArtillery gun = (EntityTubeArtillery) v;
            rows.add(tr("shells", gun.ammunitionCount()));
            rows.add(I18n.func_135052_a("calletec.tube." + gun.readiness()));
        } else if (v instanceof EntityModernVehicle) {
            EntityModernVehicle modern = (EntityModernVehicle) v;
            rows.add(tr("missiles", modern.loadedCount(), modern.modernProfile().slots));
            rows.add(I18n.func_135052_a("calletec.modern.ui.status", (int) (modern.getDeployment() * 100F), modern.loadedCount(),
                    modern.modernProfile().slots, modern.getQueuedShots()));
            if (!modern.modernProfile().isMlrs()) rows.add(I18n.func_135052_a("calletec.modern.ui.contacts", modern.getLegacyContacts()));
        } else if (v instanceof EntityStrategicTel) {
            EntityStrategicTel tel = (EntityStrategicTel) v;
            // The loaded count is the number of set bits in the missile mask, shown beside the
            // target count. Launching outranks deployment, and a deployed launcher reads deploying
            // until its progress reaches 100.
            rows.add(tr("missiles", Integer.bitCount(tel.getMissileMask()), tel.getTargetCount()) + "  "
                    + tr(tel.getLaunchTicks() > 0 ? "launching" : (tel.isDeployed() ? (tel.getErectionProgress() < 100 ? "deploying" : "ready") : "stowed")));
            for (int i = 0; i < tel.getTargetCount(); i++) {
                BlockPos target = tel.getTarget(i);
                // Exactly two targets are labelled left and right; any other count uses the
                // generic label.
                rows.add(tr(tel.getTargetCount() == 2 ? i == 0 ? "left" : "right" : "target") + ": "
                        + (tel.hasTarget(i) ? target.func_177958_n() + " / " + target.func_177956_o() + " / " + target.func_177952_p() : tr("unset")));
            }
        } else if (v.getProfile() == WarTechEntityProfile.MOBILE_AIR_DEFENSE) {
            // The capacity shown is 8 for the tor variant and 12 otherwise, and only the other
            // variant lists gun rounds.
            rows.add(tr("missiles", v.getDriveAmmo(), v.isTor() ? 8 : 12));
            rows.add(tr("radar") + ": " + (v.isLegacyOperational() ? tr("active") : tr("standby")) + "   IFF: " + v.getOwnerTeam());
            if (!v.isTor()) rows.add(tr("gun_rounds", v.getPantsirGunRounds()));
        } else if (v.getProfile() == WarTechEntityProfile.MOBILE_ARTILLERY) {
            rows.add(tr("shells", v.getArtilleryAmmoCount()));
            rows.add(tr(v.isDeployed() ? "ready" : "stowed"));
        } else if (v.getProfile() == WarTechEntityProfile.COMMAND_TRUCK) {
            rows.add(tr("network") + ": " + (v.isLegacyOperational() ? tr("active") : tr("standby")));
            // The product is taken in long so 100 × power cannot overflow int. The divisor is at
            // least 1, so a zero capacity shows power × 100 instead of failing; 750 of 1000 shows
            // 75.
            rows.add(tr("power", (int) (100L * v.getLegacyPower() / Math.max(1, v.getEnergyCapacity()))));
        }
        int side = Math.min(260, width - 20), sx = width - side - 10;
        // The box runs from y 10 to 20 + 13 per row, so rows drawn at 16 + 13i get 6 px of top
        // padding; with no rows it is still drawn 10 px tall.
        Gui.func_73734_a(sx, 10, sx + side, 20 + rows.size() * 13, 0xA8101817);
        for (int i = 0; i < rows.size(); i++) text(rows.get(i), sx + 7, 16 + i * 13, side - 14, 0xD5E1D5);
    }

    public static String name(EntityWarTechGroundVehicle v) {
        if (v instanceof EntityTubeArtillery) return I18n.func_135052_a("calletec.tube." + ((EntityTubeArtillery) v).tubeProfile().model);
        if (v instanceof EntityModernVehicle) return tr(((EntityModernVehicle) v).modernProfile().model);
        // A vehicle that matches none of the earlier types and is neither air defense nor
        // artillery gets the command name.
        String key = v instanceof EntityStrategicTel ? ((EntityStrategicTel) v).getStrategicSystem().getId()
                : v.getProfile() == WarTechEntityProfile.MOBILE_AIR_DEFENSE ? (v.isTor() ? "tor" : "pantsir")
                : v.getProfile() == WarTechEntityProfile.MOBILE_ARTILLERY ? "artillery" : "command";
        return tr(key);
    }

    private static String tr(String key, Object... args) { return I18n.func_135052_a("wartecmod.vehicle." + key, args); }
    private static void text(String value, int x, int y, int max, int color) {
        FontRenderer f = Minecraft.func_71410_x().field_71466_p;
        // Overlong text is trimmed to max − 9 px, leaving room for the appended dots.
        if (f.func_78256_a(value) > max) value = f.func_78269_a(value, max - 9) + "...";
        f.func_175063_a(value, x, y, color);
    }
}
