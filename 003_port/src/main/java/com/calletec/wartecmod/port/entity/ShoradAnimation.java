/*
 * Advances the animation of a short-range air defence rig by one tick at a time: deployment runs
 * from 0 to 120, the launch cap opens from 0 to 12, turret yaw and pitch slew toward an aim, and
 * the radar spins. tick() returns true only when a launch is requested and the cap is already
 * fully open; released() freezes the rig for a while, and blocksDriving() reports whether it is
 * still out of its travel pose. write() and read() persist the state, and read() clamps values on
 * load.
 */
package com.calletec.wartecmod.port.entity;

import net.minecraft.nbt.NBTTagCompound;

/** Deployment, turret, cap and radar state of the Pantsir/TOR vehicles. */
public final class ShoradAnimation {
    public int deployment;
    public int cap;
    public int slot = -1;
    public int hold;
    public float yaw;
    public float pitch;
    public float radar;

    public boolean tick(boolean deployed, float aimYaw, float aimPitch,
                        boolean request, boolean tor) {
        // A positive hold freezes every part of the animation; released() sets it.
        if (hold > 0) { hold--; return false; }
        // Stowing runs in reverse and each stage waits for the one before it: the cap closes
        // first, then the turret returns to zero, then the radar parks, and only after that does
        // deployment count down.
        if (!deployed) {
            if (cap > 0) { cap--; return false; }
            if (Math.abs(yaw) > .01F || Math.abs(pitch) > .01F) {
                yaw = LegacySamGeometry.approach(yaw, 0F, AirDefenseTraverse.yaw(tor));
                pitch = approach(pitch, 0F, 7F);
                return false;
            }
            slot = -1;
            radar = LegacySamGeometry.approach(radar, 0F, 4F);
            if (Math.abs(radar) < .01F && deployment > 0) deployment--;
            return false;
        }
        // Starting from 0, the rig must spend 120 deployed ticks before it can aim or open a cap.
        if (deployment < 120) { deployment++; return false; }
        // With no request, the cap closes one step per tick before the turret is allowed to move
        // again.
        if (!request && cap > 0) { cap--; return false; }
        // The turret slews only while the cap is fully shut, so an open launcher never swings.
        if (cap == 0) {
            yaw = LegacySamGeometry.approach(yaw, aimYaw, AirDefenseTraverse.yaw(tor));
            // TOR keeps its pitch at 0, while the other rig clamps the aim pitch to 0–65 degrees.
            float targetPitch = tor ? 0F : Math.max(0F, Math.min(65F, aimPitch));
            pitch = approach(pitch, targetPitch, 7F);
        }
        radar = LegacySamGeometry.wrap(radar + 1.8F);
        boolean aligned = Math.abs(LegacySamGeometry.wrap(yaw - aimYaw)) <= 1F
                && (tor || Math.abs(pitch - aimPitch) <= 1F);
        // Once the cap has started opening, it keeps opening even if alignment is lost. An aligned
        // request with the cap at 0 takes 12 ticks to reach 12, and the 13th tick returns true.
        if (request && (cap > 0 || aligned)) {
            if (cap < 12) { cap++; return false; }
            return true;
        }
        return false;
    }

    public void released(int exitTicks) {
        hold = exitTicks + 2;
    }

    public boolean blocksDriving() {
        return deployment > 0 || cap > 0 || hold > 0
                || Math.abs(yaw) > .01F || Math.abs(pitch) > .01F;
    }

    /**
     * Moves by at most maximum toward target; for example, a pitch of 10 heading for 30 with a
     * step of 7 becomes 17.
     */
    private static float approach(float current, float target, float maximum) {
        return current + Math.max(-maximum, Math.min(maximum, target - current));
    }

    public NBTTagCompound write() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("Deployment", deployment); tag.func_74768_a("Cap", cap);
        tag.func_74768_a("Slot", slot); tag.func_74768_a("Hold", hold);
        tag.func_74776_a("Yaw", yaw); tag.func_74776_a("Pitch", pitch);
        tag.func_74776_a("Radar", radar);
        return tag;
    }

    /**
     * If the Deployment key is missing, the deployed flag decides the value. The other fields are
     * clamped into the ranges tick() uses: cap 0–12, slot −1–11, hold 0–30 and pitch 0–65.
     */
    public void read(NBTTagCompound tag, boolean deployed) {
        deployment = tag.func_74764_b("Deployment")
                ? Math.max(0, Math.min(120, tag.func_74762_e("Deployment")))
                : (deployed ? 120 : 0);
        cap = Math.max(0, Math.min(12, tag.func_74762_e("Cap")));
        slot = tag.func_74764_b("Slot")
                ? Math.max(-1, Math.min(11, tag.func_74762_e("Slot"))) : -1;
        hold = Math.max(0, Math.min(30, tag.func_74762_e("Hold")));
        yaw = finite(tag.func_74760_g("Yaw"));
        pitch = Math.max(0F, Math.min(65F, finite(tag.func_74760_g("Pitch"))));
        radar = finite(tag.func_74760_g("Radar"));
    }

    /**
     * NaN or infinite angles from a bad save become 0 instead of spreading through later
     * arithmetic.
     */
    private static float finite(float value) { return Float.isFinite(value) ? LegacySamGeometry.wrap(value) : 0F; }
}
