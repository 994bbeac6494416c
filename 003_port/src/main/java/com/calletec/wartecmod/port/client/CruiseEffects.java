package com.calletec.wartecmod.port.client;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * Smoke, steam and fire puffs of rockets, missile launches and airbursts on the client. Every puff belongs to a
 * generation: a new client world starts the next one, so the puffs of the old world clear together, and the
 * puffs still alive are kept under a budget.
 */
public final class CruiseEffects {
    private static final int BUDGET = 1500;
    private static final Random random = new Random();
    private static int generation;
    private static int live;
    private static World world;

    private CruiseEffects() { }

    public static int generation() {
        return generation;
    }

    /** A puff of this generation has died; puffs of an ended generation no longer count. */
    public static void releaseParticle(int generation) {
        if (generation == CruiseEffects.generation && live > 0) live--;
    }

    /** A rifle-grenade or missile airburst: kind 2 is the largest, kind 3 medium, kinds 0 and 1 small. */
    public static void localAirburst(Vec3d at, int kind, int shot) {
        float scale = kind == 2 ? 2.3F : kind == 3 ? 1.7F : 1.15F;
        // Seeded by the shot, so every client sees the same cloud.
        Random seeded = new Random(shot * 31L + kind);
        int count = kind == 2 ? 14 : kind == 3 ? 10 : 6;
        for (int i = 0; i < count; i++) {
            Vec3d out = new Vec3d(seeded.nextGaussian(), seeded.nextGaussian(), seeded.nextGaussian()).func_72432_b();
            // The first third is fire that cools to grey, the rest dark smoke.
            boolean fire = i < count / 3;
            puff(Minecraft.func_71410_x().field_71441_e, at.func_178787_e(out.func_186678_a(0.3 * scale)),
                    out.func_186678_a((fire ? 0.10 : 0.06) * scale), (fire ? 0.7F : 1.0F) * scale,
                    (fire ? 14 : 26) + seeded.nextInt(10), fire ? 1.0F : 0.34F, fire ? 0.58F : 0.32F,
                    fire ? 0.22F : 0.30F, fire, false);
        }
    }

    /** The steam of a cold launch: white clouds rolling out around the point, low and wide. */
    public static void coldEjectionCloud(Entity entity, Vec3d at) {
        for (int i = 0; i < 8; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double speed = 0.18 + random.nextDouble() * 0.22;
            puff(entity.field_70170_p, at.func_72441_c(random.nextGaussian() * 0.6, random.nextDouble() * 0.8,
                            random.nextGaussian() * 0.6),
                    new Vec3d(Math.cos(angle) * speed, 0.03 + random.nextDouble() * 0.05, Math.sin(angle) * speed),
                    3.5F + random.nextFloat() * 2.0F, 50 + random.nextInt(30), 0.95F, 0.95F, 0.95F, false, true);
        }
    }

    /**
     * One tick of a burning motor's exhaust: fire at the nozzle, then a trail of grey smoke blown back against the
     * thrust; a launch plume also spreads over the ground around the launcher.
     */
    public static void heavyRocketSmoke(Entity entity, Vec3d origin, Vec3d direction, float size, boolean launchPlume) {
        Vec3d back = direction.func_186678_a(-0.35);
        puff(entity.field_70170_p, origin, back.func_186678_a(0.5), size * 0.22F, 12 + random.nextInt(6),
                1.0F, 0.62F, 0.25F, true, true);
        for (int i = 0; i < 3; i++) {
            Vec3d jitter = new Vec3d(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).func_186678_a(0.04);
            // Puffs are spread along the last tick's travel so a fast missile leaves an unbroken trail.
            Vec3d along = new Vec3d(entity.field_70159_w, entity.field_70181_x, entity.field_70179_y).func_186678_a(-i / 3.0);
            puff(entity.field_70170_p, origin.func_178787_e(along), back.func_178787_e(jitter),
                    size * (0.35F + random.nextFloat() * 0.15F), 70 + random.nextInt(40), 0.80F, 0.79F, 0.77F, false, true);
        }
        if (!launchPlume) return;
        for (int i = 0; i < 4; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            puff(entity.field_70170_p, origin.func_72441_c(0.0, -0.5, 0.0),
                    new Vec3d(Math.cos(angle) * 0.45, 0.02, Math.sin(angle) * 0.45), size * 0.5F,
                    80 + random.nextInt(40), 0.86F, 0.84F, 0.80F, false, true);
        }
    }

    private static void puff(World in, Vec3d at, Vec3d velocity, float size, int life, float r, float g, float b,
                             boolean hot, boolean strategic) {
        if (in != world) {
            world = in;
            generation++;
            live = 0;
        }
        if (in == null || live >= BUDGET) return;
        live++;
        Minecraft.func_71410_x().field_71452_i.func_78873_a(
                new ParticleCruisePuff(in, at, velocity, size, life, r, g, b, hot, generation, strategic));
    }
}
