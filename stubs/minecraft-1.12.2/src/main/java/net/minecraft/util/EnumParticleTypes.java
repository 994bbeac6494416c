// Stand-in for the host enum net.minecraft.util.EnumParticleTypes: holds only the members this mod calls.
package net.minecraft.util;

public enum EnumParticleTypes { BLOCK_DUST, CLOUD, CRIT, EXPLOSION_HUGE, FLAME, SMOKE_LARGE }
