/*
 * Scatters a non-airburst aim point with Gaussian noise seeded from the missile's UUID, so one
 * missile always gets the same miss. It then clamps the horizontal distance from the launcher
 * between minimum and command range and keeps the target's height.
 */
package com.calletec.wartecmod.port.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.util.math.Vec3d;

public final class ModernAccuracy {
	private ModernAccuracy() {}
	public static Vec3d aim(ModernMissileProfile profile, Vec3d launcher, Vec3d target, UUID missile, boolean airburst) {
		if (airburst) return target;
		Random random = new Random(missile.getMostSignificantBits() ^ missile.getLeastSignificantBits());
		// Chooses sigma so that the median miss radius equals cep.
		double sigma = profile.cep / Math.sqrt(2D * Math.log(2D));
		double dx = target.field_72450_a - launcher.field_72450_a + random.nextGaussian() * sigma;
		double dz = target.field_72449_c - launcher.field_72449_c + random.nextGaussian() * sigma;
		double range = Math.hypot(dx, dz);
		double clamped = Math.max(profile.minimumRange, Math.min(profile.commandRange, range));
		double scale = clamped / Math.max(1.0E-6D, range);
		return new Vec3d(launcher.field_72450_a + dx * scale, target.field_72448_b,
			launcher.field_72449_c + dz * scale);
	}
}
