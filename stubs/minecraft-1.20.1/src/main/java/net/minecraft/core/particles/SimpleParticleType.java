// Stand-in for net.minecraft.core.particles.SimpleParticleType: the mod only passes these to sendParticles.
package net.minecraft.core.particles;

public class SimpleParticleType {
}
