// Stand-in for net.minecraft.core.particles.ParticleTypes: holds only the members this mod calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType();
    public static final SimpleParticleType f_123755_ = new SimpleParticleType();
    public static final SimpleParticleType f_123797_ = new SimpleParticleType();

    private ParticleTypes() {}
}
