/*
 * Smoke puff particle for cruise effects. It grows, fades in and then out, and drifts with damped
 * velocity; hot reddish puffs cool toward grey. Each puff stores the CruiseEffects generation it
 * was made in and dies once that generation changes. On death it calls releaseParticle exactly
 * once. Strategic puffs use the strategic_smoke atlas sprite and different layer, depth and light
 * rules.
 */
package com.calletec.wartecmod.port.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

final class ParticleCruisePuff extends Particle {
    private final float size;
    private final float r;
    private final float g;
    private final float b;
    private final boolean hot;
    private final boolean strategic;
    private final int generation;
    private boolean released;

    ParticleCruisePuff(World world, Vec3d position, Vec3d velocity, float size, int life, float r, float g,
                       float b, boolean hot, int generation) {
        this(world, position, velocity, size, life, r, g, b, hot, generation, false);
    }

    ParticleCruisePuff(World world, Vec3d position, Vec3d velocity, float size, int life, float r, float g,
                       float b, boolean hot, int generation, boolean strategic) {
        // Zero velocity goes to the parent; the given velocity is then copied into the fields that
        // the tick adds to the position.
        super(world, position.field_72450_a, position.field_72448_b, position.field_72449_c, 0, 0, 0);
        this.field_187129_i = velocity.field_72450_a;
        this.field_187130_j = velocity.field_72448_b;
        this.field_187131_k = velocity.field_72449_c;
        this.size = size;
        this.r = r;
        this.g = g;
        this.b = b;
        this.hot = hot;
        this.generation = generation;
        this.strategic = strategic;
        this.field_70544_f = size;
        this.field_70547_e = life;
        // The fade value starts at 0, so the puff is invisible until its first tick sets it.
        this.field_82339_as = 0F;
        this.field_190017_n = false;
        this.field_70552_h = r;
        this.field_70553_i = g;
        this.field_70551_j = b;
        if (strategic) this.func_187117_a(Minecraft.func_71410_x().func_147117_R()
                .func_110572_b("wartecmod:particle/strategic_smoke"));
        else this.func_70536_a(7);
    }

    @Override
    public void func_189213_a() {
        this.field_187123_c = this.field_187126_f;
        this.field_187124_d = this.field_187127_g;
        this.field_187125_e = this.field_187128_h;
        // Dies when the generation has moved on or when the incremented age reaches life.
        if (generation != CruiseEffects.generation() || ++this.field_70546_d >= this.field_70547_e) {
            this.func_187112_i();
            return;
        }
        // Size grows from 0.65 to 1.9 times the base over the lifetime. Fade rises over 3 ticks,
        // then falls, peaking near 0.62. With life 30 and age 3: t .1, size factor .775, fade 1 *
        // .9 * .62 = .558.
        final float t = (float) this.field_70546_d / (float) this.field_70547_e;
        this.field_70544_f = size * (0.65F + t * 1.25F);
        this.field_82339_as = Math.min(1F, (float) this.field_70546_d / 3F) * (1F - t) * 0.62F;
        // Only hot puffs with red above .8 cool, blending toward (.38, .34, .30) over 12 ticks; at
        // age 6 they are halfway there.
        final float cooling = hot && r > .8F ? Math.min(1F, (float) this.field_70546_d / 12F) : 0F;
        this.field_70552_h = r + (0.38F - r) * cooling;
        this.field_70553_i = g + (0.34F - g) * cooling;
        this.field_70551_j = b + (0.30F - b) * cooling;
        // Non-strategic puffs step through frames (1-t)*8 capped at 7; at t .5 that is frame 4.
        if (!strategic) this.func_70536_a((int) Math.min(7, (1F - t) * 8F));
        this.field_187126_f += this.field_187129_i;
        this.field_187127_g += this.field_187130_j;
        this.field_187128_h += this.field_187131_k;
        // Horizontal speed loses 2% per tick. Vertical speed is damped 1.5% and gains .0015, so it
        // settles toward .1 (.0015 / .015).
        this.field_187129_i *= 0.98;
        this.field_187131_k *= 0.98;
        this.field_187130_j = this.field_187130_j * 0.985 + 0.0015;
    }

    @Override
    public int func_70537_b() {
        return strategic ? 1 : 0;
    }

    @Override
    public boolean func_187111_c() {
        return strategic || super.func_187111_c();
    }

    @Override
    public int func_189214_a(float partial) {
        // Strategic near-white cool puffs and hot puffs under 10 ticks return the fixed value
        // 15728880. Other strategic puffs keep the upper 16 bits of the parent value and raise the
        // lower 16 bits to at least 112.
        if (strategic && !hot && r > .9F && g > .9F && b > .9F) return 15728880;
        if (hot && this.field_70546_d < 10) return 15728880;
        final int packed = super.func_189214_a(partial);
        return strategic ? (packed & 0xFFFF0000) | Math.max(packed & 0xFFFF, 112) : packed;
    }

    @Override
    public void func_187112_i() {
        super.func_187112_i();
        // The flag keeps the release to one call, even if the death method runs again.
        if (!released) {
            released = true;
            CruiseEffects.releaseParticle(generation);
        }
    }
}
