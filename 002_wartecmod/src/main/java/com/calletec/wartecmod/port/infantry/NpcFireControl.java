/*
 * Decides each server tick whether a garrison NPC fires at its current target. tick checks the
 * target, range and line of sight, turns the weapon toward aimPoint, and fires only after a settle
 * delay, with aim inside tolerance and clearLane true. burstLength sets the rounds per burst and
 * pause sets the wait after it. State in the shared map carries timing between calls.
 */
package com.calletec.wartecmod.port.infantry;

import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.garrison.GarrisonAccess;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

// Server-side fire decisions for garrison troops.  Timing state is kept per entity
// and dropped when the entity is collected or loses its target.
public final class NpcFireControl {
    private NpcFireControl() {}

    /**
     * acquired is the tick this timing began, next is the earliest tick for a shot, remaining is
     * the rounds left in the burst, and single records whether the last planned burst was one
     * round.
     */
    private static final class State {
        UUID target;
        UUID weapon;
        long acquired;
        long next;
        int remaining;
        boolean single;
    }

    private static final Map<EntityGarrisonNpc, State> states = new WeakHashMap<>();

    /**
     * The preferred range moves by 2 after singles or bursts, so the mode does not flip every
     * burst; e.g. a rifle after a single has 26, so distance 27 gives 1, and a machine gun after a
     * burst has 34, so distance 20 with 50 rounds gives 3.
     */
    public static int burstLength(boolean machineGun, double distance, double velocity,
                                  int ammunition, boolean lastSingle) {
        if (ammunition <= 0) return 0;
        double preferred = machineGun ? 32 : 28;
        preferred += lastSingle ? -2 : 2;
        if (distance > preferred || (ammunition <= 3 && distance > 10)) return 1;
        int burst = machineGun ? (distance < 16 ? 6 : 3) : (distance < 12 && velocity > 0.08 ? 4 : 3);
        return Math.min(ammunition, burst);
    }

    /**
     * Only whether burst is 1 matters: singles wait 8 ticks, or 12 beyond 28 blocks, while bursts
     * wait 12 for machine guns and 16 otherwise.
     */
    public static int pause(boolean machineGun, int burst, double distance) {
        return burst == 1 ? (distance > 28 ? 12 : 8) : (machineGun ? 12 : 16);
    }

    // Aims slightly below the target's eyes, scaled with its height and capped at 0.18.
    public static Vec3d aimPoint(EntityLivingBase target) {
        return target.func_174824_e(1).func_72441_c(0, -Math.min(0.18,
                target.field_70131_O * 0.12), 0);
    }

    public static void unload(World world) {
        states.keySet().removeIf(e -> e.field_70170_p == world);
    }

    // The lane is blocked by any block on the ray, or by a friendly entity that
    // contains the shooter's eye or is hit before the aim point.
    public static boolean clearLane(EntityGarrisonNpc shooter, EntityLivingBase target,
                                    Vec3d aim) {
        Vec3d eye = shooter.func_174824_e(1);
        RayTraceResult block = shooter.field_70170_p.func_147447_a(eye, aim, false, true, false);
        if (block != null) return false;
        double targetDistance = eye.func_72436_e(aim);
        // The widened box only gathers candidates; each one is then tested against the actual ray.
        AxisAlignedBB lane = new AxisAlignedBB(eye.field_72450_a, eye.field_72448_b, eye.field_72449_c,
                aim.field_72450_a, aim.field_72448_b, aim.field_72449_c).func_186662_g(0.35);
        for (Entity e : (List<Entity>) (List) shooter.field_70170_p.func_72839_b(shooter, lane)) {
            // Only friendly entities can block; hostile ones in the lane are ignored.
            if (e == target || e.field_70128_L || !e.func_70067_L()
                    || !GarrisonAccess.friendly(shooter, e)) continue;
            AxisAlignedBB box = e.func_174813_aQ().func_186662_g(0.12);
            RayTraceResult hit = box.func_72327_a(eye, aim);
            if (box.func_72318_a(eye) || (hit != null
                    && eye.func_72436_e(hit.field_72307_f) < targetDistance)) return false;
        }
        return true;
    }

    public static void tick(EntityGarrisonNpc npc, ItemStack rifle) {
        // Squared distances are compared, so a weapon range of 200 is capped at 160 and checked
        // against 25600.
        EntityLivingBase target = npc.func_70638_az();
        if (target == null || !target.func_70089_S() || GarrisonAccess.friendly(npc, target)
                || npc.func_70068_e(target) >= Math.pow(Math.min(160,
                Arsenal.range(rifle)), 2) || npc.policy <= 0 || npc.func_175446_cd()
                || npc.func_184218_aH()) {
            npc.setWeaponAim(false);
            states.remove(npc);
            return;
        }
        // The burst is cancelled and acquired restarts, so after sight returns the settle check
        // holds fire for another 8 ticks.
        if (!npc.func_70685_l(target)) {
            npc.setWeaponAim(false);
            State limited = states.get(npc);
            if (limited != null) {
                limited.remaining = 0;
                limited.acquired = npc.field_70170_p.func_82737_E();
                limited.next = limited.acquired + 3;
            }
            return;
        }
        Vec3d muzzle = aimPoint(target);
        Vec3d aim = muzzle.func_178788_d(npc.func_174824_e(1));
        float yaw = (float) Math.toDegrees(Math.atan2(-aim.field_72450_a, aim.field_72449_c));
        float pitch = (float) -Math.toDegrees(Math.atan2(aim.field_72448_b,
                Math.sqrt(aim.field_72450_a * aim.field_72450_a + aim.field_72449_c * aim.field_72449_c)));
        npc.turnWeaponToward(yaw, pitch);
        State s = states.computeIfAbsent(npc, k -> new State());
        long now = npc.field_70170_p.func_82737_E();
        NBTTagCompound nbt = InfantryWeapons.state(rifle);
        UUID weapon = nbt.func_186857_a("Id");
        // A new target or weapon restarts the 8 tick settle delay and sets single, so burstLength
        // starts with the shorter preferred range.
        if (!target.func_110124_au().equals(s.target) || !weapon.equals(s.weapon)) {
            s.target = target.func_110124_au();
            s.weapon = weapon;
            s.acquired = now;
            s.next = now + 8;
            s.remaining = 0;
            s.single = true;
        }
        if (!npc.infantryReady() || !"contact".equals(npc.status())) {
            s.remaining = 0;
            s.next = Math.max(s.next, now + 3);
            return;
        }
        if (InfantryWeapons.ammunition(rifle) == 0) {
            s.remaining = 0;
            if (!InfantryWeapons.busy(rifle)) InfantryWeapons.reload(npc, npc, rifle);
            return;
        }
        // Yaw is wrapped before comparing, but pitch is not. The last check also requires the aim
        // to be within 45 degrees of the NPC's other yaw field.
        if (InfantryWeapons.busy(rifle) || now < s.next || now - s.acquired < 8
                || Math.abs(MathHelper.func_76142_g(yaw - npc.field_70759_as)) > 2.5
                || Math.abs(pitch - npc.field_70125_A) > 2.5
                || Math.abs(MathHelper.func_76142_g(yaw - npc.field_70761_aq)) > 45) return;
        if (!clearLane(npc, target, muzzle)) {
            s.remaining = 0;
            s.next = now + 4;
            return;
        }
        boolean heavy = Arsenal.machineGun(rifle);
        double distance = Math.sqrt(npc.func_70068_e(target));
        // A burst is planned only once the previous one ends, and non-automatic weapons always get
        // 1.
        if (s.remaining == 0) {
            double v = Math.sqrt(target.field_70159_w * target.field_70159_w
                    + target.field_70179_y * target.field_70179_y);
            int n = !Arsenal.automatic(rifle) ? 1 : burstLength(heavy, distance, v,
                    InfantryWeapons.ammunition(rifle), s.single);
            s.single = n == 1;
            s.remaining = n;
            nbt.func_74757_a("Auto", !s.single);
        }
        // A failed fire leaves next unchanged, so it is retried on the next tick; after a machine
        // gun burst with interval 2 the wait is max(2, 12) = 12 ticks.
        if (InfantryWeapons.fire(npc, rifle, aim, true)) {
            s.remaining--;
            s.next = now + (s.remaining > 0 ? Arsenal.interval(rifle)
                    : Math.max(Arsenal.interval(rifle),
                    pause(heavy, s.single ? 1 : 3, distance)));
        }
    }
}
