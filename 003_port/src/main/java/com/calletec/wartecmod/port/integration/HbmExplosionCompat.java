package com.calletec.wartecmod.port.integration;

import com.hbm.explosion.ExplosionLarge;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/** The HBM-style blasts the modern payloads use, done with the host explosion. */
public final class HbmExplosionCompat {
    private HbmExplosionCompat() {}

    /** The puff of a cluster rocket opening over the target; the bomblets do the damage. */
    public static void artilleryClusterSplit(World world, double x, double y, double z) {
        ExplosionLarge.spawnShock(world, x, y, z, 8, 1.5D);
        if (world instanceof WorldServer)
            ((WorldServer) world).func_180505_a(EnumParticleTypes.SMOKE_LARGE, true, x, y, z, 40, 2.0D, 1.0D, 2.0D, 0.05D);
    }

    /**
     * Blast of the given strength: blocks within strength / resistance are broken when terrain
     * is true, living entities within twice the strength take damage falling off with distance.
     */
    public static void advancedExplosion(World world, double x, double y, double z, float strength, float resistance, boolean terrain) {
        if (world.field_72995_K) return;
        Explosion explosion = new Explosion(world, null, x, y, z, strength, false, terrain);
        double radius = strength / Math.max(0.1F, resistance);
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = new BlockPos(x + dx, y + dy, z + dz);
                    if (dx * dx + dy * dy + dz * dz <= radius * radius)
                        explosion.func_180343_e().add(pos);
                }
        double reach = strength * 2.0D;
        for (EntityLivingBase entity : world.func_72872_a(EntityLivingBase.class,
                new AxisAlignedBB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            double distance = Math.sqrt(entity.func_70092_e(x, y, z));
            if (distance < reach)
                entity.func_70097_a(DamageSource.func_94539_a(explosion), (float) ((1.0D - distance / reach) * strength * 4.0D));
        }
        explosion.func_77279_a(true);
    }

    /** A fuel-air blast: the same blast, and everything caught in it burns. */
    public static void thermobaricExplosion(World world, double x, double y, double z, float strength, float resistance, boolean terrain) {
        advancedExplosion(world, x, y, z, strength, resistance, terrain);
        double reach = strength * 2.0D;
        for (EntityLivingBase entity : world.func_72872_a(EntityLivingBase.class,
                new AxisAlignedBB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach)))
            entity.func_70015_d(10);
    }

    /** The mushroom cloud over a large blast (visual only). */
    public static void standardMush(World world, double x, double y, double z, float size) {
        if (world instanceof WorldServer)
            ((WorldServer) world).func_180505_a(EnumParticleTypes.EXPLOSION_HUGE, true, x, y + size, z, (int) size, size / 2.0D, size, size / 2.0D, 0.0D);
    }

    /** Lingering smoke over a phosphorus strike (visual only). */
    public static void spawnLegacyHaze(World world, double x, double y, double z, int count, double radius) {
        if (world instanceof WorldServer)
            ((WorldServer) world).func_180505_a(EnumParticleTypes.CLOUD, true, x, y + 1.0D, z, count * 8, radius, 1.0D, radius, 0.01D);
    }
}
