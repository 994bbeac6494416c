/*
 * Resolves one hitscan shot on the server: a 40-block ray from the shooter's eye stops at the
 * first block it meets. The nearest qualifying entity before that point is damaged unless it is
 * friendly, and crit particles and a sound mark the shot.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;

public final class GarrisonCombat {
    private GarrisonCombat() {
    }

    public static void fire(EntityLivingBase shooter, Vec3d direction, String scope, float damage) {
        if (!(shooter.field_70170_p instanceof WorldServer)) {
            return;
        }
        WorldServer world = (WorldServer) shooter.field_70170_p;
        Vec3d start = shooter.func_174824_e(1.0F);
        // The direction is normalized first, so its length does not change the 40-block reach.
        Vec3d end = start.func_178787_e(direction.func_72432_b().func_186678_a(40.0));
        RayTraceResult blockHit = world.func_147447_a(start, end, false, true, false);
        if (blockHit != null) {
            end = blockHit.field_72307_f;
        }
        Entity closest = null;
        // best starts as the squared distance to the ray end, so only entities closer than the
        // blocking block can win; range later takes its square root.
        double best = start.func_72436_e(end);
        // The search box stretches the shooter's box by the raw direction times 40 and pads it by
        // 1; each candidate is then tested against the actual ray.
        for (Entity entity : world.func_72839_b(shooter,
                shooter.func_174813_aQ().func_72321_a(direction.field_72450_a * 40, direction.field_72448_b * 40,
                        direction.field_72449_c * 40).func_186662_g(1.0))) {
            // Skips non-collidable and dead entities, and players who are spectators or have
            // field_75098_d set.
            if (!entity.func_70067_L() || entity.field_70128_L
                    || entity instanceof EntityPlayer
                    && (((EntityPlayer) entity).func_175149_v()
                    || ((EntityPlayer) entity).field_71075_bZ.field_75098_d)) {
                continue;
            }
            AxisAlignedBB box = entity.func_174813_aQ().func_186662_g(0.12);
            RayTraceResult hit = box.func_72327_a(start, end);
            // A shot starting inside a padded box hits it at distance 0; a box the ray misses
            // never wins.
            double distance = box.func_72318_a(start) ? 0.0 : hit == null ? Double.MAX_VALUE
                    : start.func_72436_e(hit.field_72307_f);
            if (distance < best) {
                best = distance;
                closest = entity;
            }
        }
        if (closest != null) {
            // An NPC shooter asks GarrisonAccess.friendly; any other shooter spares only NPCs
            // whose scope matches the given scope.
            boolean friendly = shooter instanceof EntityGarrisonNpc
                    ? GarrisonAccess.friendly((EntityGarrisonNpc) shooter, closest)
                    : closest instanceof EntityGarrisonNpc
                    && PlanningAccessPolicy.same(scope, ((EntityGarrisonNpc) closest).scope());
            if (!friendly) {
                closest.func_70097_a(DamageSource.func_76358_a(shooter), damage);
            }
        }
        double range = Math.sqrt(best);
        // Particles go every 2 blocks up to the hit point, capped at 20: a hit at 7 blocks gives
        // points at 1, 3, 5 and 7.
        for (int i = 1; i <= Math.min(20.0, range); i += 2) {
            Vec3d point = start.func_178787_e(direction.func_72432_b().func_186678_a(i));
            world.func_175739_a(EnumParticleTypes.CRIT, point.field_72450_a, point.field_72448_b, point.field_72449_c,
                    1, 0, 0, 0, 0.0);
        }
        world.func_184148_a(null, shooter.field_70165_t, shooter.field_70163_u, shooter.field_70161_v,
                SoundEvents.field_187619_bk, SoundCategory.PLAYERS, 0.7F, 1.5F);
    }
}
