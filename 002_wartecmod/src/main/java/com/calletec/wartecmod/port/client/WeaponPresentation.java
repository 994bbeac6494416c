/*
 * Drives per-frame weapon sway and recoil for the held gun on the client. Each frame measures real
 * elapsed time and the player's turn rates, and ray-casts 0.9 units ahead to see how blocked the
 * muzzle is. It feeds these, with aim, sprint and speed, into the shared WeaponMotion, then writes
 * its camera deltas back into the player's rotation. ensure resets the motion whenever the gun Id
 * or the saved world object changes, and shot sets a per-weapon recoil factor before passing the
 * shot on. reset also clears WeaponPoseBlend's static state.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryAttachments;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.infantry.WeaponMotion;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;

public final class WeaponPresentation {
    public static final WeaponMotion motion = new WeaponMotion();
    private static UUID weapon;
    private static Object world;
    private static long nanos;
    private static float previousYaw;
    private static float previousPitch;

    public static void reset() {
        weapon = null;
        world = null;
        nanos = 0L;
        motion.reset(false);
        WeaponPoseBlend.clear();
    }

    public static void ensure(ItemStack gun) {
        Minecraft mc = Minecraft.func_71410_x();
        UUID id = InfantryWeapons.view(gun).func_186857_a("Id");
        // The world is compared by identity, so a new world object counts as a new weapon; yaw and
        // pitch are reseeded so the first rate sample is not a jump.
        if (world != mc.field_71441_e || !id.equals(weapon)) {
            weapon = id;
            world = mc.field_71441_e;
            motion.reset(Arsenal.machineGun(gun));
            // Zero makes the next frame's dt 0, so that frame records the time but does not step.
            nanos = 0L;
            if (mc.field_71439_g != null) {
                previousYaw = mc.field_71439_g.field_70177_z;
                previousPitch = mc.field_71439_g.field_70125_A;
            }
        }
    }

    public static void shot(ItemStack gun, int serial) {
        ensure(gun);
        Minecraft mc = Minecraft.func_71410_x();
        // Bipod support needs a machine gun with the Bipod flag, both checked player states true,
        // and squared horizontal motion under 0.0004, that is, speed below 0.02.
        boolean support = Arsenal.machineGun(gun)
                && InfantryWeapons.view(gun).func_74767_n("Bipod")
                && mc.field_71439_g.field_70122_E
                && mc.field_71439_g.func_70093_af()
                && mc.field_71439_g.field_70159_w * mc.field_71439_g.field_70159_w
                + mc.field_71439_g.field_70179_y * mc.field_71439_g.field_70179_y < 0.0004D;
        // Attachment recoil is scaled per weapon: 0.6 for PM, 1.65 for SVD, 0.5 for launchers,
        // else 1; for example, attachment recoil 1.2 on an SVD gives 1.98.
        motion.fittingRecoil = InfantryAttachments.recoil(gun)
                * (gun.func_77973_b() == InfantryContent.PM ? 0.6D : gun.func_77973_b() == InfantryContent.SVD ? 1.65D
                : Arsenal.launcher(gun) ? 0.5D : 1D);
        motion.shot(serial, mc.field_71439_g.func_70093_af(), support);
    }

    public static void frame(boolean aiming) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null || mc.field_71441_e == null
                || !InfantryContent.weapon(mc.field_71439_g.func_184614_ca())) {
            reset();
            return;
        }
        ItemStack gun = mc.field_71439_g.func_184614_ca();
        ensure(gun);
        long now = System.nanoTime();
        // Elapsed time is capped at 0.08 s, so a 250 ms hitch still steps only 0.08 s instead of
        // producing huge rates.
        double dt = nanos == 0L ? 0D : Math.min(0.08D, (now - nanos) / 1_000_000_000D);
        nanos = now;
        // In this state the angles are still tracked, so the first frame after it gives no rate
        // spike, and motion is not stepped.
        if (mc.func_147113_T()) {
            previousYaw = mc.field_71439_g.field_70177_z;
            previousPitch = mc.field_71439_g.field_70125_A;
            return;
        }
        if (dt <= 0D) return;
        float yaw = mc.field_71439_g.field_70177_z;
        float pitch = mc.field_71439_g.field_70125_A;
        // Turn rates are per second; the yaw difference goes through func_76142_g first, while
        // pitch is used as is.
        double yr = MathHelper.func_76142_g(yaw - previousYaw) / dt;
        double pr = (pitch - previousPitch) / dt;
        Vec3d eye = mc.field_71439_g.func_174824_e(1F);
        Vec3d look = mc.field_71439_g.func_70040_Z();
        RayTraceResult hit = mc.field_71441_e.func_147447_a(eye, eye.func_178787_e(look.func_186678_a(0.9D)), false, true, false);
        // Blocked is 0 with no hit and rises toward 1 as the hit nears the eye; a hit 0.45 away
        // gives 0.5.
        double blocked = hit == null ? 0D : Math.max(0D, 1D - eye.func_72438_d(hit.field_72307_f) / 0.9D);
        boolean active = mc.field_71462_r == null && !GarrisonProjection.active
                && !mc.field_71439_g.func_175149_v();
        NBTTagCompound nbt = InfantryWeapons.view(gun);
        motion.fittingAim = InfantryAttachments.aimSpeed(gun);
        // Aim only counts when active, not sprinting and the gun's Action string is empty;
        // horizontal speed is divided by 0.22.
        motion.step(dt, aiming && active && !mc.field_71439_g.func_70051_ag() && nbt.func_74779_i("Action").isEmpty(),
                active && mc.field_71439_g.func_70051_ag(), yr, pr,
                Math.sqrt(mc.field_71439_g.field_70159_w * mc.field_71439_g.field_70159_w
                        + mc.field_71439_g.field_70179_y * mc.field_71439_g.field_70179_y) / 0.22D,
                mc.field_71439_g.field_70122_E, blocked);
        if (active) {
            // The camera deltas are scaled by the cameraShake setting and added to both the
            // current and the previous angle fields; pitch is negated and clamped to ±90.
            float pd = (float) (-motion.cameraPitchDelta * InfantrySettings.cameraShake);
            float yd = (float) (motion.cameraYawDelta * InfantrySettings.cameraShake);
            mc.field_71439_g.field_70125_A = MathHelper.func_76131_a(mc.field_71439_g.field_70125_A + pd, -90F, 90F);
            mc.field_71439_g.field_70127_C += pd;
            mc.field_71439_g.field_70177_z += yd;
            mc.field_71439_g.field_70126_B += yd;
        }
        // The angles are stored after the shake is applied, so the next frame's rate does not
        // count the shake itself.
        previousYaw = mc.field_71439_g.field_70177_z;
        previousPitch = mc.field_71439_g.field_70125_A;
    }
}
