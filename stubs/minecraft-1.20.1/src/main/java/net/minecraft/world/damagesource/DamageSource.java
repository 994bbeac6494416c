// Stand-in for net.minecraft.world.damagesource.DamageSource: the mod only passes these to hurt.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
}
