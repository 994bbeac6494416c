/*
 * Defines the warheads a modern rocket can carry and applies a chosen warhead's effects where the
 * rocket lands. Cluster rounds spawn bomblets on a spiral and return early, falling back to a
 * smaller blast when none could spawn. The other kinds explode, add particles on server worlds,
 * and phosphorus also starts fires and burns nearby living entities. Blast size, bomblet count and
 * fire radius come from the rocket profile.
 */
package com.calletec.wartecmod.port.entity;

import com.hbm.explosion.ExplosionLarge;
import com.hbm.potion.HbmPotion;
import com.calletec.wartecmod.port.integration.HbmExplosionCompat;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;

public enum ModernRocketPayload
{
    HE,
    PHOSPHORUS,
    CLUSTER,
    THERMOBARIC,
    FRAGMENTATION;

    /**
     * Clamps the ordinal into range, so -1 gives HE and 99 gives FRAGMENTATION.
     */
    public static ModernRocketPayload of(int ordinal)
    {
        return values()[MathHelper.func_76125_a(
                ordinal, 0, values().length - 1)];
    }

    /**
     * Depends only on the rocket, not on this payload; URAGAN and any other unlisted rocket get
     * 12.
     */
    public int clusterCount(ModernMissileProfile rocket)
    {
        return rocket == ModernMissileProfile.GRAD ? 8
                : rocket == ModernMissileProfile.SMERCH ? 16
                : rocket == ModernMissileProfile.HIMARS ? 10 : 12;
    }

    /**
     * Outer radius of the bomblet spiral, picked by rocket in the same way as the count.
     */
    public double spread(ModernMissileProfile rocket)
    {
        return rocket == ModernMissileProfile.GRAD ? 10.0
                : rocket == ModernMissileProfile.SMERCH ? 22.0
                : rocket == ModernMissileProfile.HIMARS ? 12.0 : 16.0;
    }

    public void impact(EntityWarTechMissile rocket, ModernMissileProfile profile)
    {
        final double x = rocket.field_70165_t, y = rocket.field_70163_u, z = rocket.field_70161_v;
        final float strength = profile.strength;
        if (this == CLUSTER)
        {
            final int count = clusterCount(profile);
            int activeChildren = 0;
            for (int i = 0; i < count; i++)
            {
                // Stops spawning once eight or fewer flight slots remain.
                if (MissileChunkLoader.availableFlightSlots(rocket.field_70170_p) <= 8) break;
                final EntityWarTechArtilleryProjectile bomblet =
                        new EntityWarTechArtilleryProjectile(rocket.field_70170_p);
                bomblet.func_70107_b(x, y + 0.3, z);
                bomblet.setOwnerIdentity(rocket.getOwnerUuid(), rocket.getOwnerTeam());
                bomblet.configureCruiseSubmunition(profile == ModernMissileProfile.GRAD ? 1 : 2);
                // Golden-angle spiral spreads the bomblets evenly over a disc.
                final double angle = i * 2.399963229728653;
                // Scaling by the square root of i / (count - 1) spreads the bomblets evenly over
                // the disc's area. For GRAD, i = 2 lands at about 5.35 and i = 7 at the full 10. i
                // = 0 sits at the centre, which also avoids dividing by zero when count is 1.
                final double radius = i == 0 ? 0.0 : spread(profile) * Math.sqrt((double) i / (count - 1));
                // Free-fall time sqrt(2h / 0.075), with the fall height floored at 2: a 30 block
                // fall gives sqrt(800) ≈ 28.3. Dividing the radius by it sets a horizontal speed
                // that covers the radius over that time.
                final double delivery = Math.sqrt(2.0 * Math.max(2.0,
                        y - rocket.getTargetY()) / 0.075);
                bomblet.field_70159_w = Math.cos(angle) * radius / delivery;
                bomblet.field_70179_y = Math.sin(angle) * radius / delivery;
                bomblet.field_70181_x = -0.1;
                bomblet.getEntityData().func_74757_a("ModernBomblet", true);
                if (MissileChunkLoader.spawnFlight(bomblet))
                    activeChildren++;
            }
            HbmExplosionCompat
                    .artilleryClusterSplit(rocket.field_70170_p, x, y, z);
            // The fallback blast runs at 0.55 strength only when no bomblet spawned, for example
            // when flight slots were already used up.
            if (activeChildren == 0)
            {
                HbmExplosionCompat
                        .advancedExplosion(rocket.field_70170_p, x, y, z, strength * 0.55f, 1f, true);
            }
            return;
        }

        if (this == THERMOBARIC)
        {
            HbmExplosionCompat
                    .thermobaricExplosion(rocket.field_70170_p, x, y, z, strength * 0.75f, 1.5f, true);
            ExplosionLarge.spawnShock(rocket.field_70170_p, x, y, z, 16, 2.5);
            HbmExplosionCompat
                    .standardMush(rocket.field_70170_p, x, y, z, Math.max(3f, strength));
        }
        else
        {
            // Only HE, PHOSPHORUS and FRAGMENTATION reach this branch, so 0.4 is the fragmentation
            // factor: GRAD's strength 5 gives a 2.0 blast. Fragmentation also uses resistance 1.7
            // and passes false for the last flag.
            final float blast = strength * (this == HE ? 1f
                    : this == PHOSPHORUS ? 0.45f : 0.4f);
            final float resistance = this == FRAGMENTATION ? 1.7f : 1f;
            HbmExplosionCompat
                    .advancedExplosion(rocket.field_70170_p, x, y, z, blast, resistance, this != FRAGMENTATION);
        }
        // Shrapnel count is the strength doubled and rounded, so SMERCH gets 24.
        if (this == FRAGMENTATION)
            ExplosionLarge.spawnShrapnels(rocket.field_70170_p, x, y, z,
                    Math.round(strength * 2f));
        // The particles are only sent when the world is a WorldServer.
        if (rocket.field_70170_p instanceof WorldServer)
        {
            final WorldServer server = (WorldServer) rocket.field_70170_p;
            server.func_180505_a(this == PHOSPHORUS ? EnumParticleTypes.CLOUD
                    : EnumParticleTypes.SMOKE_LARGE, true, x, y + 1.0, z, 96,
                    3.0, 2.0, 3.0, 0.05);
            if (this == THERMOBARIC || this == PHOSPHORUS)
                server.func_180505_a(EnumParticleTypes.FLAME, true, x, y + 1.0, z, 64,
                        3.0, 1.5, 3.0, 0.12);
        }

        if (this == PHOSPHORUS)
        {
            // The ignition radius in blocks; the spiral below places ignition × 4 points out to
            // that radius.
            final int ignition = profile == ModernMissileProfile.GRAD ? 6
                    : profile == ModernMissileProfile.SMERCH ? 12
                    : profile == ModernMissileProfile.HIMARS ? 8 : 9;
            for (int i = 0; i < ignition * 4; i++)
            {
                final double angle = i * 2.399963229728653;
                final double distance = ignition * Math.sqrt((double) i / (ignition * 4));
                // Each point starts 3 blocks above the impact and traces down 10 blocks. It only
                // places fire in the air block above the hit block, where fire can be placed, and
                // skips columns that aren't loaded or have no block hit.
                BlockPos soil = new BlockPos(x + Math.cos(angle) * distance,
                        y + 3.0, z + Math.sin(angle) * distance);
                if (!rocket.field_70170_p.func_175667_e(soil)) continue;
                final RayTraceResult hit = rocket.field_70170_p.func_72933_a(
                        new Vec3d(soil).func_72441_c(0.5, 0.0, 0.5),
                        new Vec3d(soil.func_177979_c(10)).func_72441_c(0.5, 0.0, 0.5));
                if (hit == null || hit.field_72313_a != RayTraceResult.Type.BLOCK)
                    continue;
                soil = hit.func_178782_a().func_177984_a();
                if (rocket.field_70170_p.func_175623_d(soil)
                        && Blocks.field_150480_ab.func_176196_c(rocket.field_70170_p, soil))
                {
                    rocket.field_70170_p.func_175656_a(soil,
                            Blocks.field_150480_ab.func_176223_P());
                }
            }
            // The box query is narrowed to a sphere by squared distance. Friendly and owner
            // entities are skipped, and the rest burn for 8 seconds and get 160 ticks of
            // phosphorus when that potion is registered.
            for (final EntityLivingBase entity : rocket.field_70170_p
                    .func_72872_a(EntityLivingBase.class,
                    new AxisAlignedBB(x - ignition, y - ignition,
                            z - ignition, x + ignition, y + ignition, z + ignition)))
            {
                if (rocket.isFriendlyOrOwner(entity)) continue;
                if (entity.func_70092_e(x, y, z) > ignition * ignition) continue;
                entity.func_70015_d(8);
                if (HbmPotion.phosphorus != null)
                    entity.func_70690_d(new PotionEffect(
                            HbmPotion.phosphorus, 160, 0, true, false));
            }
            HbmExplosionCompat.spawnLegacyHaze(rocket.field_70170_p, x, y, z, 12, ignition * 0.45);
        }
    }
}
