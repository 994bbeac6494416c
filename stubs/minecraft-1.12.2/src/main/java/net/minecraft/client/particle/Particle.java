// Stand-in for the host class net.minecraft.client.particle.Particle: holds only the members this mod calls (moves and ages; nothing is drawn).
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.World;

public class Particle {
    protected World field_187122_b;
    protected double field_187123_c, field_187124_d, field_187125_e;
    protected double field_187126_f, field_187127_g, field_187128_h;
    protected double field_187129_i, field_187130_j, field_187131_k;
    protected boolean field_187132_l, field_190017_n = true, field_187133_m;
    protected int field_70546_d, field_70547_e;
    protected float field_70544_f = 1.0F, field_70545_g;
    protected float field_70552_h = 1.0F, field_70553_i = 1.0F, field_70551_j = 1.0F, field_82339_as = 1.0F;
    protected TextureAtlasSprite field_187119_C;
    private int textureIndex;

    protected Particle(World world, double x, double y, double z) {
        field_187122_b = world;
        field_187123_c = field_187126_f = x;
        field_187124_d = field_187127_g = y;
        field_187125_e = field_187128_h = z;
        // The host picks a random lifetime; here it is always 20 ticks.
        field_70547_e = 20;
    }

    public Particle(World world, double x, double y, double z, double vx, double vy, double vz) {
        this(world, x, y, z);
        // The host adds random spread to the given speed; here it is kept exactly.
        field_187129_i = vx;
        field_187130_j = vy;
        field_187131_k = vz;
    }

    public void func_189213_a() {
        field_187123_c = field_187126_f;
        field_187124_d = field_187127_g;
        field_187125_e = field_187128_h;
        if (field_70546_d++ >= field_70547_e) func_187112_i();
        field_187130_j -= 0.04D * field_70545_g;
        // Moved without collision, unlike the host.
        field_187126_f += field_187129_i;
        field_187127_g += field_187130_j;
        field_187128_h += field_187131_k;
        field_187129_i *= 0.98D;
        field_187130_j *= 0.98D;
        field_187131_k *= 0.98D;
    }

    public void func_187112_i() { field_187133_m = true; }
    public boolean func_187111_c() { return false; }
    public int func_70537_b() { return 0; }
    public int func_189214_a(float partialTicks) { return 15 << 20 | 15 << 4; }
    public void func_70536_a(int index) { textureIndex = index; }
    public void func_187117_a(TextureAtlasSprite sprite) { field_187119_C = sprite; }
}
