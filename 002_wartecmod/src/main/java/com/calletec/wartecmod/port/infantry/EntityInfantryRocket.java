/*
 * Simulates a fired rocket on the server and only smooths its motion on clients. Each server tick
 * checks the owner, lifetime and travel limits. It then either steers a guided round toward a lead
 * point on its air target or applies acceleration, drag and gravity to an unguided one. Next it
 * sweeps the step against blocks and entities and runs a proximity fuze. detonate builds the
 * explosion, its block list, the entity damage and the client packets, then removes the entity.
 * The seeker, fuze and limit fields are saved through the NBT methods, so a reloaded rocket
 * resumes the same flight.
 */
package com.calletec.wartecmod.port.infantry;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.integration.AircraftCountermeasure;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.network.play.server.SPacketExplosion;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Infantry rocket: an unguided ballistic round or a guided missile that homes on an air target
 * and detonates by impact or proximity.
 */
public final class EntityInfantryRocket extends Entity {
    /**
     * Synced through the entity's data manager, so clients read the guided flag that configure or
     * the saved data set on the server.
     */
    private static final DataParameter<Boolean> GUIDED = EntityDataManager.func_187226_a(
            EntityInfantryRocket.class, DataSerializers.field_187198_h);

    /**
     * Client-side goal position from the last server update; lerpSteps counts the ticks left to
     * reach it.
     */
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private int lerpSteps;

    /**
     * Only the ids are saved; after loading, the owner and target references are looked up again
     * from them on the server.
     */
    private UUID ownerId;
    private UUID targetId;
    private EntityLivingBase owner;
    private Entity target;
    /**
     * Counts server ticks; a count over 100 ends the flight.
     */
    private int life;
    /**
     * Path length flown so far; guided rounds end past 224 and unguided rounds past 128.
     */
    private double distance;
    /**
     * Set once the seeker drops its lock and never cleared during flight; a guided round then
     * keeps its last velocity.
     */
    private boolean seekerLost;
    private boolean manualTarget;
    /**
     * Guards detonate so that it acts at most once.
     */
    private boolean detonated;
    /**
     * Counts ticks flown without a lock; reaching 12 detonates a guided round.
     */
    private int lostTicks;

    /** Lets a guided missile fired by a player engage its locked target even if it is friendly. */
    public void allowManualTarget(boolean manualTarget) {
        // Call this after configure, because it reads the guided flag, owner and target id that
        // configure sets; called earlier, the permission stays false.
        this.manualTarget = manualTarget && guided() && owner instanceof EntityPlayer && targetId != null;
    }

    /**
     * Permits only the exact locked target, matched by id, and only while that target is an air
     * entity.
     */
    private boolean permittedFriendly(Entity entity) {
        return manualTarget && guided() && owner instanceof EntityPlayer && entity != null && targetId != null
                && targetId.equals(entity.func_110124_au()) && SupportWeapons.air(entity);
    }
    /**
     * Smallest target distance seen by the fuze; MAX_VALUE means no distance has been recorded
     * yet.
     */
    private double closest = Double.MAX_VALUE;

    public EntityInfantryRocket(World world) {
        super(world);
        func_70105_a(0.15F, 0.15F);
    }

    @Override
    protected void func_70088_a() {
        field_70180_af.func_187214_a(GUIDED, false);
    }

    public boolean guided() {
        return field_70180_af.func_187225_a(GUIDED);
    }

    /**
     * Must run before the first tick. It sets the owner the tick needs and the guided flag, and
     * starts the rocket at the shooter's muzzle point with speed 0.4 along the normalised
     * direction.
     */
    public void configure(EntityLivingBase shooter, Entity lockedTarget, Vec3d direction, boolean guided) {
        owner = shooter;
        ownerId = shooter.func_110124_au();
        target = lockedTarget;
        targetId = lockedTarget == null ? null : lockedTarget.func_110124_au();
        field_70180_af.func_187227_b(GUIDED, guided);
        Vec3d muzzle = shooter.func_174824_e(1.0F);
        func_70107_b(muzzle.field_72450_a, muzzle.field_72448_b, muzzle.field_72449_c);
        Vec3d velocity = direction.func_72432_b().func_186678_a(0.4);
        field_70159_w = velocity.field_72450_a;
        field_70181_x = velocity.field_72448_b;
        field_70179_y = velocity.field_72449_c;
        orient();
    }

    private void orient() {
        // Yaw comes from the horizontal heading and pitch from the climb angle, with upward flight
        // giving negative pitch; for example, motion (0, 1, 1) gives yaw 0 and pitch -45.
        field_70177_z = (float) Math.toDegrees(Math.atan2(-field_70159_w, field_70179_y));
        field_70125_A = (float) -Math.toDegrees(Math.atan2(
                field_70181_x, Math.sqrt(field_70159_w * field_70159_w + field_70179_y * field_70179_y)));
    }

    private Entity resolve(UUID id) {
        // Lookup by id works only on the server; clients always get null.
        return id == null ? null
                : field_70170_p instanceof WorldServer ? ((WorldServer) field_70170_p).func_175733_a(id) : null;
    }

    @Override
    public void func_180426_a(double x, double y, double z, float yaw, float pitch,
                              int interpolation, boolean teleport) {
        // Teleports snap to the new position. Other updates are spread over 1 or 2 ticks, so an
        // interpolation count of 3 becomes 2.
        if (teleport) {
            func_70107_b(x, y, z);
            lerpSteps = 0;
        } else {
            lerpX = x;
            lerpY = y;
            lerpZ = z;
            lerpSteps = Math.min(2, Math.max(1, interpolation));
        }
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (field_70170_p.field_72995_K) {
            // Covers 1/lerpSteps of the remaining gap each tick, so two steps move halfway and
            // then the rest. After that the client extrapolates with the current motion until the
            // next update.
            if (lerpSteps > 0) {
                func_70107_b(field_70165_t + (lerpX - field_70165_t) / lerpSteps,
                        field_70163_u + (lerpY - field_70163_u) / lerpSteps,
                        field_70161_v + (lerpZ - field_70161_v) / lerpSteps);
                --lerpSteps;
            } else {
                func_70107_b(field_70165_t + field_70159_w, field_70163_u + field_70181_x,
                        field_70161_v + field_70179_y);
            }
            orient();
            return;
        }
        // detonate already removes the entity itself, so this check catches a detonated flag
        // restored from saved data.
        if (detonated) {
            func_70106_y();
            return;
        }
        if (owner == null) {
            Entity candidate = resolve(ownerId);
            if (candidate instanceof EntityLivingBase) {
                owner = (EntityLivingBase) candidate;
            }
        }
        // A rocket whose owner cannot be found, such as one loaded after its shooter has left, is
        // removed without exploding.
        if (owner == null) {
            func_70106_y();
            return;
        }
        // When the owner, time or range runs out, a guided round bursts in the air, while an
        // unguided one just disappears.
        if (!owner.func_70089_S() || ++life > 100 || distance > (guided() ? 224 : 128)) {
            if (guided()) {
                detonate((Entity) null);
            } else {
                func_70106_y();
            }
            return;
        }

        Vec3d motion = new Vec3d(field_70159_w, field_70181_x, field_70179_y);
        Vec3d position = func_174791_d();
        if (guided() && !seekerLost) {
            if (target == null) {
                target = resolve(targetId);
            }
            // Any failed check drops the lock: a target that is not an air entity, a friendly that
            // is not the permitted manual target, a target in an unloaded chunk, or a blocked line
            // of sight.
            if (!SupportWeapons.air(target)
                    || SupportWeapons.friendly(owner, target) && !permittedFriendly(target)
                    || !field_70170_p.func_175667_e(target.func_180425_c())
                    || !SupportWeapons.clearRay(field_70170_p, position, SupportWeapons.center(target))) {
                seekerLost = true;
            } else {
                double range = position.func_72438_d(SupportWeapons.center(target));
                // Flares are tried every 8th tick while the target is within 64 blocks.
                if (life % 8 == 0 && range < 64.0
                        && target instanceof AircraftCountermeasure
                        && ((AircraftCountermeasure) target).tryDeployFlares(0)) {
                    seekerLost = true; // Flares break the seeker lock.
                }
                if (!seekerLost) {
                    // Aims at an intercept point computed for a speed of 3.2, then turns at most 8
                    // degrees per tick while speed grows by 0.15 per tick up to 3.2.
                    Vec3d lead = GuidedIntercept.lead(position, SupportWeapons.center(target),
                            new Vec3d(target.field_70159_w, target.field_70181_x, target.field_70179_y), 3.2);
                    Vec3d desired = lead.func_178788_d(position).func_72432_b();
                    motion = steer(motion, desired, Math.min(3.2, motion.func_72433_c() + 0.15),
                            Math.toRadians(8.0));
                }
            }
        } else if (!guided()) {
            // For the first nine ticks, unguided rounds accelerate by 0.15 per tick from 0.4
            // toward the 1.7 cap, then lose 0.3% of their speed per tick to drag. Gravity adds
            // 0.008 downward on every tick either way.
            motion = life < 10 ? motion.func_72432_b().func_186678_a(Math.min(1.7, motion.func_72433_c() + 0.15))
                    : motion.func_186678_a(0.997);
            motion = motion.func_72441_c(0.0, -0.008, 0.0);
        }

        // A guided round that has lost its lock flies on unchanged for 12 ticks and then bursts.
        if (guided() && seekerLost && ++lostTicks >= 12) {
            detonate((Entity) null);
            return;
        }

        Vec3d end = position.func_178787_e(motion);
        // Samples the step at segments + 1 evenly spaced points, about one per block; a step of
        // length 1.7 uses 2 segments and checks fractions 0, 0.5 and 1. Any sample in an unloaded
        // chunk or outside the world border removes the rocket silently.
        int segments = Math.max(1, (int) Math.ceil(motion.func_72433_c()));
        for (int i = 0; i <= segments; ++i) {
            BlockPos sample = new BlockPos(position.func_178787_e(motion.func_186678_a(i / (double) segments)));
            if (!field_70170_p.func_175667_e(sample) || !field_70170_p.func_175723_af().func_177746_a(sample)) {
                func_70106_y();
                return;
            }
        }
        if (!SupportWeapons.loadedRay(field_70170_p, position, end)) {
            func_70106_y();
            return;
        }
        // A block hit shortens the step, so entities behind the block are ignored below.
        RayTraceResult blockHit = field_70170_p.func_147447_a(position, end, false, true, false);
        if (blockHit != null) {
            end = blockHit.field_72307_f;
        }
        Entity direct = null;
        // Picks the nearest entity whose slightly grown box the shortened path enters, scored by
        // squared distance to the entry point; an entity whose box already contains the rocket
        // scores 0 and wins. The owner, other rockets, and dead or non-collidable entities are
        // skipped, and the end point moves to the chosen hit.
        double bestEntity = position.func_72436_e(end);
        for (Entity candidate : field_70170_p.func_72839_b(this,
                new AxisAlignedBB(position.field_72450_a, position.field_72448_b, position.field_72449_c,
                        end.field_72450_a, end.field_72448_b, end.field_72449_c).func_186662_g(2.0))) {
            if (candidate == owner || candidate instanceof EntityInfantryRocket
                    || candidate.field_70128_L || !candidate.func_70067_L()) {
                continue;
            }
            AxisAlignedBB bounds = candidate.func_174813_aQ().func_186662_g(0.12);
            RayTraceResult hit = bounds.func_72327_a(position, end);
            double score = bounds.func_72318_a(position) ? 0.0
                    : hit == null ? Double.MAX_VALUE : position.func_72436_e(hit.field_72307_f);
            if (score < bestEntity) {
                direct = candidate;
                bestEntity = score;
                end = hit == null ? position : hit.field_72307_f;
            }
        }

        // Proximity fuze: burst when the target passes close to this step's path, or once the
        // missile has passed its closest approach and is opening range again.
        if (direct == null && blockHit == null) {
            if (guided() && !seekerLost && target != null) {
                Vec3d targetMotion = new Vec3d(target.field_70159_w, target.field_70181_x, target.field_70179_y);
                Vec3d targetCenter = SupportWeapons.center(target);
                // Finds the point along this step where the rocket comes nearest the moving
                // target; the burst is placed there.
                double fraction = GuidedIntercept.closestFraction(position, end, targetCenter, targetMotion);
                Vec3d testedPoint = position.func_178787_e(end.func_178788_d(position).func_186678_a(fraction));
                // Subtracting the target's motion traces the step in the target's frame, so a fast
                // target is not skipped between ticks. The fuze fires when the rocket is inside
                // the target box grown by 0.95, crosses that box, or passes within 1.1 blocks.
                Vec3d relativeEnd = end.func_178788_d(targetMotion);
                RayTraceResult aircraftFuze = target.func_174813_aQ().func_186662_g(0.95)
                        .func_72327_a(position, relativeEnd);
                if (target.func_174813_aQ().func_186662_g(0.95).func_72318_a(position)
                        || aircraftFuze != null
                        || GuidedIntercept.missDistance(position, end, targetCenter, targetMotion) <= 1.1) {
                    func_70107_b(testedPoint.field_72450_a, testedPoint.field_72448_b, testedPoint.field_72449_c);
                    detonate(target);
                    return;
                }
                double range = targetCenter.func_72438_d(position);
                // Pass-by burst: after tick 10, the round bursts if its closest approach was under
                // 12 blocks and the range has since grown more than 1.5 past it while still
                // opening, for example closest 5 and now 6.6 and moving apart. closest is updated
                // after this check, so the check compares against the earlier minimum.
                if (life > 10 && closest < 12.0 && range > closest + 1.5
                        && position.func_178788_d(targetCenter)
                        .func_72430_b(motion.func_178788_d(targetMotion)) > 0.0) {
                    detonate((Entity) null);
                    return;
                }
                closest = Math.min(closest, range);
            }
            // With no hit, the move is committed, its length counts toward the range limit, and
            // the new velocity is kept.
            func_70107_b(end.field_72450_a, end.field_72448_b, end.field_72449_c);
            distance += motion.func_72433_c();
            field_70159_w = motion.field_72450_a;
            field_70181_x = motion.field_72448_b;
            field_70179_y = motion.field_72449_c;
            orient();
            return;
        }
        // Something was hit, so the rocket moves to the hit point and bursts there; direct is null
        // for a block hit.
        func_70107_b(end.field_72450_a, end.field_72448_b, end.field_72449_c);
        detonate(direct);
    }

    /**
     * Turns the velocity toward {@code desired} by at most {@code maxTurn} radians and returns it
     * with length {@code newSpeed}.
     */
    public static Vec3d steer(Vec3d velocity, Vec3d desired, double newSpeed, double maxTurn) {
        // Expects desired to be a unit vector. The two unit directions are blended with weight
        // maxTurn / angle, so a 20 degree gap with an 8 degree limit uses weight 0.4. Because the
        // blend is renormalised, the actual turn comes close to the limit without matching it
        // exactly. An angle under 1e-8 snaps straight to desired and avoids dividing by zero.
        Vec3d old = velocity.func_72432_b();
        double angle = Math.acos(MathHelper.func_151237_a(old.func_72430_b(desired), -1.0, 1.0));
        double interpolation = angle < 1.0E-8 ? 1.0 : Math.min(1.0, maxTurn / angle);
        return old.func_186678_a(1.0 - interpolation).func_178787_e(desired.func_186678_a(interpolation))
                .func_72432_b().func_186678_a(newSpeed);
    }

    private void detonate(Entity direct) {
        if (detonated || field_70128_L) {
            return;
        }
        detonated = true;
        // Only unguided rounds break blocks, and only for a player owner or where mob griefing is
        // allowed for the owner. Guided rounds burst with strength 1.6, unguided rounds with 2.8.
        boolean terrain = !guided() && (owner instanceof EntityPlayer
                || ForgeEventFactory.getMobGriefingEvent(field_70170_p, owner));
        Explosion explosion = new Explosion(field_70170_p, owner, field_70165_t, field_70163_u, field_70161_v,
                guided() ? 1.6F : 2.8F, false, terrain);
        // A cancelled explosion start removes the rocket with no damage, block changes or packets.
        if (ForgeEventFactory.onExplosionStart(field_70170_p, explosion)) {
            func_70106_y();
            return;
        }
        if (terrain) {
            // Vanilla-style block rays cast from every cell on the surface of a 16x16x16 cube.
            Set<BlockPos> affectedBlocks = new HashSet<>();
            // Each cell on the outer shell of the 16-cell cube gives one ray pointing from the
            // centre toward that cell, 16³ − 14³ = 1352 rays in all.
            for (int x = 0; x < 16; ++x) {
                for (int y = 0; y < 16; ++y) {
                    for (int z = 0; z < 16; ++z) {
                        if (x == 0 || x == 15 || y == 0 || y == 15 || z == 0 || z == 15) {
                            Vec3d ray = new Vec3d(x / 15.0 * 2.0 - 1.0,
                                    y / 15.0 * 2.0 - 1.0,
                                    z / 15.0 * 2.0 - 1.0).func_72432_b();
                            Vec3d point = func_174791_d();
                            // Each ray starts with 2.8, the unguided strength since only unguided
                            // rounds reach here, times a random factor from 0.7 to 1.3. It walks
                            // 0.3 blocks per step, loses 0.225 per step, and takes at most 40
                            // steps.
                            float rayPower = 2.8F * (0.7F + field_70170_p.field_73012_v.nextFloat() * 0.6F);
                            for (int step = 0; rayPower > 0.0F && step < 40;
                                 rayPower -= 0.225F, ++step) {
                                BlockPos position = new BlockPos(point);
                                if (!field_70170_p.func_175667_e(position)
                                        || !field_70170_p.func_175723_af().func_177746_a(position)) {
                                    break;
                                }
                                IBlockState state = field_70170_p.func_180495_p(position);
                                if (state.func_185904_a() != Material.field_151579_a) {
                                    // A non-air block costs (resistance + 0.3) × 0.3 of the ray's
                                    // power.
                                    rayPower -= (state.func_177230_c().getExplosionResistance(field_70170_p,
                                            position, owner, explosion) + 0.3F) * 0.3F;
                                }
                                // A block is kept only while power remains, its hardness is
                                // non-negative, and the owner's func_174816_a allows it; the set
                                // drops duplicate cells hit by several rays.
                                if (rayPower > 0.0F && state.func_185887_b(field_70170_p, position) >= 0.0F
                                        && owner.func_174816_a(explosion, field_70170_p, position,
                                        state, rayPower)) {
                                    affectedBlocks.add(position);
                                }
                                point = point.func_178787_e(ray.func_186678_a(0.3));
                            }
                        }
                    }
                }
            }
            explosion.func_180343_e().addAll(affectedBlocks);
        }

        boolean damaged = false;
        boolean killed = false;
        // Candidates come from the rocket's box grown by the damage envelope, 4.0 guided or 5.6
        // unguided. The owner and unpermitted friendlies are removed before Forge's detonate event
        // sees the list, and they are checked again afterward because handlers may change the
        // list.
        List<Entity> candidates = field_70170_p.func_72839_b(
                this, func_174813_aQ().func_186662_g(guided() ? 4.0 : 5.6));
        candidates.removeIf(candidate -> candidate == owner
                || SupportWeapons.friendly(owner, candidate) && !permittedFriendly(candidate));
        ForgeEventFactory.onExplosionDetonate(field_70170_p, explosion, candidates, guided() ? 4.0 : 5.6);
        for (Entity entity : candidates) {
            if (entity == this || SupportWeapons.friendly(owner, entity)
                    && !permittedFriendly(entity)) {
                continue;
            }
            double range = func_70032_d(entity);
            double envelope = guided() ? 4.0 : 5.6;
            // Entities beyond the envelope are skipped unless they were struck directly.
            if (range > envelope && entity != direct) {
                continue;
            }
            // Falloff is linear with distance and scaled by block exposure; an unguided burst 2.8
            // blocks from a fully exposed entity deals 18 × (1 − 2.8/5.6) = 9. A direct hit skips
            // exposure and is raised to at least 28 for unguided rounds, or to the
            // SupportWeapons.iglaDirectDamage value for guided ones.
            double distanceFactor = entity == direct ? 1.0
                    : field_70170_p.func_72842_a(func_174791_d(), entity.func_174813_aQ());
            float impact = (float) ((guided() ? 22 : 18) * Math.max(0.0, 1.0 - range / envelope)
                    * distanceFactor);
            if (entity == direct) {
                impact = Math.max(impact, guided() ? SupportWeapons.iglaDirectDamage(entity) : 28.0F);
            }
            if (impact <= 0.0F) {
                continue;
            }
            // The permitted friendly target takes a plain explosion-typed source that does not
            // carry this explosion.
            DamageSource source = permittedFriendly(entity)
                    ? new DamageSource("explosion").func_94540_d()
                    : DamageSource.func_94539_a(explosion);
            if (entity.func_70097_a(source, impact)) {
                damaged = true;
                // A kill counts only for the locked target or the directly hit entity, judged by
                // that entity being dead or, for war-tech entities, by health at or below zero.
                if (entity == target || entity == direct) {
                    killed |= entity.field_70128_L || entity instanceof EntityWarTechBase
                            && ((EntityWarTechBase) entity).getHealthValue() <= 0.0F;
                }
            }
        }

        if (guided()) {
            // Guided bursts record kill, hit or miss in the entity data and send the same result
            // as 2, 1 or 0 with the airburst event.
            getEntityData().func_74778_a("Detonation", killed ? "kill" : damaged ? "hit" : "miss");
            InfantryEvents.airburst(field_70170_p, field_70165_t, field_70163_u, field_70161_v,
                    killed ? 2 : damaged ? 1 : 0);
        }
        // Applies the collected block list and effects; the entity damage was already dealt above.
        explosion.func_77279_a(true);
        for (EntityPlayer player : field_70170_p.field_73010_i) {
            // Players within 64 blocks (4096 squared) receive the explosion packet with its block
            // list and no knockback.
            if (player instanceof EntityPlayerMP && player.func_70068_e(this) < 4096.0) {
                ((EntityPlayerMP) player).field_71135_a.func_147359_a(new SPacketExplosion(
                        field_70165_t, field_70163_u, field_70161_v, guided() ? 1.6F : 2.8F,
                        explosion.func_180343_e(), new Vec3d(0.0, 0.0, 0.0)));
            }
        }
        func_70106_y();
    }

    @Override
    protected void func_70014_b(NBTTagCompound c) {
        // life, distance and closest are saved as well, so a reloaded round keeps its remaining
        // limits and its fuze history.
        if (ownerId != null) {
            c.func_186854_a("Owner", ownerId);
        }
        if (targetId != null) {
            c.func_186854_a("Target", targetId);
        }
        c.func_74757_a("Guided", guided());
        c.func_74757_a("ManualTarget", manualTarget);
        c.func_74757_a("Lost", seekerLost);
        c.func_74768_a("LostTicks", lostTicks);
        c.func_74757_a("Detonated", detonated);
        c.func_74780_a("Closest", closest);
        c.func_74768_a("Life", life);
        c.func_74780_a("Distance", distance);
    }

    @Override
    protected void func_70037_a(NBTTagCompound c) {
        ownerId = c.func_186855_b("Owner") ? c.func_186857_a("Owner") : null;
        targetId = c.func_186855_b("Target") ? c.func_186857_a("Target") : null;
        field_70180_af.func_187227_b(GUIDED, c.func_74767_n("Guided"));
        manualTarget = c.func_74767_n("ManualTarget");
        seekerLost = c.func_74767_n("Lost");
        // Saved values are corrected on load: LostTicks is clamped to 0–12, and a missing,
        // negative or non-finite Closest resets to MAX_VALUE so the pass-by fuze starts fresh.
        lostTicks = MathHelper.func_76125_a(c.func_74762_e("LostTicks"), 0, 12);
        detonated = c.func_74767_n("Detonated");
        closest = c.func_74764_b("Closest") ? c.func_74769_h("Closest") : Double.MAX_VALUE;
        if (!Double.isFinite(closest) || closest < 0.0) {
            closest = Double.MAX_VALUE;
        }
        life = c.func_74762_e("Life");
        distance = c.func_74769_h("Distance");
    }
}
