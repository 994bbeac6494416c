package com.calletec.wartecmod.port.infantry;

import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.garrison.GarrisonAccess;
import com.calletec.wartecmod.port.network.WarTechNetwork;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;

/**
 * Server-side simulation of flying rounds, kept as one list per world and advanced once per call
 * to tick().
 */
public final class InfantryBallistics {
    private InfantryBallistics() {
    }

    // Weak-keyed so a world that is dropped without unload() is not pinned by its flying projectiles.
    private static final Map<WorldServer, List<Shot>> flying = new WeakHashMap<>();

    private static final class Shot {
        // Source of the shot: excluded from its own hit search, checked for friendliness,
        // and used to read its damage / range / scope.
        final EntityLivingBase owner;
        final String scope;
        Vec3d point;
        Vec3d velocity;
        int life;
        double distance;
        // Damage and range are resolved from the firearm the FIRER is holding (Arsenal), which lets
        // the same ballistics serve player fire too. Fixed per shot, independent of owner aliveness.
        final float damage;
        final int range;

        Shot(EntityLivingBase owner, Vec3d direction) {
            this.owner = owner;
            // Both come from the firer's held firearm.
            this.damage = Arsenal.damage(owner.func_184614_ca());
            this.range = Arsenal.range(owner.func_184614_ca());
            this.scope = owner instanceof EntityGarrisonNpc
                    ? ((EntityGarrisonNpc) owner).scope()
                    : owner instanceof EntityPlayer
                    ? PlanningAccessPolicy.scope((EntityPlayer) owner) : "";
            this.point = owner.func_174824_e(1.0F);
            // The speed is 12 times the length of direction, so a unit direction flies 12 blocks
            // in the first tick.
            this.velocity = direction.func_186678_a(12.0);
        }
    }

    /**
     * Launches a flying round from the owner's eyes along the given direction. Returns false on the
     * client or once the world already holds 512 rounds in flight.
     */
    public static boolean launch(EntityLivingBase owner, Vec3d direction) {
        if (!(owner.field_70170_p instanceof WorldServer)) return false;
        List<Shot> shots = flying.computeIfAbsent((WorldServer) owner.field_70170_p, world -> new ArrayList<>());
        // The cap is 512 rounds per world; capacity() checks the same figure, so the two must
        // change together.
        if (shots.size() >= 512) return false;
        shots.add(new Shot(owner, direction));
        return true;
    }

    /**
     * Mirrors launch()'s cap so a firer can decline a shot it could not actually fly before
     * spending anything on it.
     */
    public static boolean capacity(EntityLivingBase owner) {
        return owner.field_70170_p instanceof WorldServer
                && count((WorldServer) owner.field_70170_p) < 512;
    }

    /** A dimension is leaving: its flying rounds go with it rather than lingering until restart. */
    public static void unload(WorldServer world) {
        flying.remove(world);
    }

    /** Shots still in flight in this dimension. */
    public static int count(WorldServer world) {
        return flying.getOrDefault(world, Collections.emptyList()).size();
    }

    /**
     * Rounds are removed through the iterator because the list is being walked; each round ends on
     * a hit, a block, its range, unloaded or out-of-border ground, or after 40 ticks.
     */
    public static void tick(WorldServer world) {
        List<Shot> shots = flying.get(world);
        if (shots == null) return;
        Iterator<Shot> iterator = shots.iterator();

        while (iterator.hasNext()) {
            Shot shot = iterator.next();
            // The round gets exactly the firearm's rated range and not a block more.
            double left = shot.range - shot.distance;
            if (left <= 0.0) {
                iterator.remove();
                continue;
            }
            // The last step is shortened to what is left of the range: with range 50, distance 45
            // and speed 12, the step is scaled down to 5.
            Vec3d stepVec = shot.velocity.func_72433_c() > left
                    ? shot.velocity.func_72432_b().func_186678_a(left)
                    : shot.velocity;
            Vec3d step = shot.point.func_178787_e(stepVec);

            // Fly only where the world is already loaded and inside the world border, sampled
            // about once per block along this tick's path.
            boolean loaded = true;
            // Samples run from the start to the end of the step inclusive, ceil(length) + 1
            // points; a 12-block step is checked at 13 positions.
            for (int sample = 0; sample <= Math.ceil(stepVec.func_72433_c()); sample++) {
                BlockPos at = new BlockPos(shot.point.func_178787_e(stepVec.func_186678_a(sample / Math.ceil(stepVec.func_72433_c()))));
                if (!world.func_175667_e(at) || !world.func_175723_af().func_177746_a(at)) {
                    loaded = false;
                    break;
                }
            }
            // The life counter only advances once the path is known to be loaded, because the
            // check short-circuits.
            if (!loaded || ++shot.life > 40 || shot.distance > shot.range) {
                iterator.remove();
                continue;
            }
            RayTraceResult blockHit = world.func_147447_a(shot.point, step, false, true, false);
            if (blockHit != null) {
                step = blockHit.field_72307_f;
            }

            // Entities are swept against the same path, taking the nearest along it.
            Entity entityHit = null;
            // Starting from the distance to the path end, or to the block struck, means only an
            // entity in front of that point can win.
            double best = shot.point.func_72436_e(step);
            Vec3d rawBest = step;
            // The search box is grown by 1.5, the same radius the near-miss test uses, so one
            // search serves both loops; the owner is left out of it.
            List<Entity> reach = world.func_72839_b(shot.owner,
                    new AxisAlignedBB(shot.point.field_72450_a, shot.point.field_72448_b, shot.point.field_72449_c,
                            step.field_72450_a, step.field_72448_b, step.field_72449_c)
                            .func_186662_g(1.5));
            for (Entity candidate : reach) {
                if (!candidate.func_70067_L() || candidate.field_70128_L
                        || (candidate instanceof EntityPlayer && ((EntityPlayer) candidate).func_175149_v())) {
                    continue;
                }
                AxisAlignedBB box = candidate.func_174813_aQ().func_186662_g(0.05);
                RayTraceResult hit = box.func_72327_a(shot.point, step);
                // An entity whose box already holds the round's start is taken at distance 0, and
                // the hit point is the start itself.
                double d = box.func_72318_a(shot.point) ? 0.0 : hit == null ? Double.MAX_VALUE : shot.point.func_72436_e(hit.field_72307_f);
                if (d < best) {
                    best = d;
                    entityHit = candidate;
                    rawBest = hit == null ? shot.point : hit.field_72307_f;
                }
            }
            Vec3d end = entityHit == null ? step : rawBest;

            // Near misses: up to 16 guards whose eyes passed within 1.5 blocks of the segment actually
            // travelled. A round stopped by a block suppresses nobody behind the cover it struck.
            Vec3d travelled = end.func_178788_d(shot.point);
            double travelledLength = travelled.func_189985_c();
            int suppressed = 0;
            for (Entity candidate : reach) {
                // The cap of 16 counts every living guard examined, near or not, so only the first
                // 16 in the search result are tested.
                if (!(candidate instanceof EntityGarrisonNpc) || candidate == entityHit
                        || !candidate.func_70089_S() || suppressed++ >= 16) continue;
                Vec3d eye = candidate.func_174824_e(1.0F);
                // t is the eye's projection onto the travelled segment, clamped to 0..1, so the
                // nearest point never lies beyond either end; a segment of almost no length is
                // measured from its start.
                double t = travelledLength < 0.0001 ? 0.0 : Math.max(0.0, Math.min(1.0,
                        eye.func_178788_d(shot.point).func_72430_b(travelled) / travelledLength));
                // Both sides of the comparison are squared, hence 1.5 * 1.5.
                if (eye.func_72436_e(shot.point.func_178787_e(travelled.func_186678_a(t))) < 1.5 * 1.5) {
                    ((EntityGarrisonNpc) candidate).nearMiss(shot.owner);
                }
            }

            if (entityHit != null) {
                // A friendly hit still stops the round and shows particles; it only skips damage
                // and the rewards.
                boolean friendly = shot.owner instanceof EntityGarrisonNpc
                        ? GarrisonAccess.friendly((EntityGarrisonNpc) shot.owner, entityHit)
                        // A player's round is never held back by a guard; otherwise anything sharing
                        // the firer's scope or team is spared.
                        : shot.owner instanceof EntityPlayer && entityHit instanceof EntityGarrisonNpc
                        ? false
                        : entityHit instanceof EntityGarrisonNpc && shot.scope.equals(((EntityGarrisonNpc) entityHit).scope())
                        || entityHit instanceof EntityPlayer && shot.scope.equals(PlanningAccessPolicy.scope((EntityPlayer) entityHit))
                        || shot.owner.func_184191_r(entityHit);
                if (!friendly) {
                    // Cap the hurt cooldown so consecutive rounds can land.
                    if (entityHit instanceof EntityLivingBase) {
                        ((EntityLivingBase) entityHit).field_70172_ad = Math.min(((EntityLivingBase) entityHit).field_70172_ad, 2);
                    }
                    net.minecraft.util.DamageSource source = shot.owner instanceof EntityPlayer
                            ? net.minecraft.util.DamageSource.func_76365_a((EntityPlayer) shot.owner)
                            : net.minecraft.util.DamageSource.func_76358_a(shot.owner);
                    // Marked as projectile damage.
                    source = source.func_76349_b();
                    // Health is read before the hit so the reward reflects damage actually dealt:
                    // 20 before and 14 after gives 6, and healing or absorption never gives a
                    // negative figure.
                    float before = entityHit instanceof EntityLivingBase ? ((EntityLivingBase) entityHit).func_110143_aJ() : 0.0F;
                    boolean landed = entityHit.func_70097_a(source, shot.damage);
                    // Battle-earned Morale: only for landed damage to another living body.
                    if (landed && shot.owner instanceof EntityGarrisonNpc && entityHit instanceof EntityLivingBase) {
                        ((EntityGarrisonNpc) shot.owner).battleGain(
                                (EntityLivingBase) entityHit,
                                Math.max(0F, before - ((EntityLivingBase) entityHit).func_110143_aJ()));
                    }
                    // The marksman's hit confirmation: only for a connected PLAYER owner, only on
                    // landed damage.
                    if (landed && shot.owner instanceof EntityPlayerMP && ((EntityPlayerMP) shot.owner).field_71135_a != null) {
                        InfantryEventMessage fx = new InfantryEventMessage(shot.owner.func_145782_y(), 7, 0);
                        fx.x = rawBest.field_72450_a;
                        fx.y = rawBest.field_72448_b;
                        fx.z = rawBest.field_72449_c;
                        WarTechNetwork.CHANNEL.sendTo(fx, (EntityPlayerMP) shot.owner);
                    }
                }
                world.func_175739_a(EnumParticleTypes.CRIT, rawBest.field_72450_a, rawBest.field_72448_b, rawBest.field_72449_c,
                        4, 0.1, 0.1, 0.1, 0.01,
                        new int[0]);
                iterator.remove();
                continue;
            }
            // A block only counts when no entity was nearer along the path.
            if (blockHit != null) {
                // A dust puff and an impact sound where it struck.
                world.func_175739_a(EnumParticleTypes.BLOCK_DUST, end.field_72450_a, end.field_72448_b, end.field_72449_c, 5,
                        0.08, 0.08, 0.08, 0.03,
                        new int[] { Block.func_176210_f(world.func_180495_p(blockHit.func_178782_a())) });
                world.func_184148_a(null, end.field_72450_a, end.field_72448_b, end.field_72449_c,
                        InfantryContent.IMPACT, SoundCategory.PLAYERS,
                        0.3F, 0.9F + world.field_73012_v.nextFloat() * 0.2F);
                iterator.remove();
                continue;
            }

            // Distance grows by the clamped step, so it never exceeds the range.
            shot.distance += stepVec.func_72433_c();
            shot.point = step;
            // Each tick keeps 99.4% of the velocity and drops it by 0.012 downward: a level
            // 12-block speed becomes 11.928 horizontally with -0.012 vertical.
            shot.velocity = shot.velocity.func_186678_a(0.994).func_72441_c(0.0, -0.012, 0.0);
        }
    }
}
