/*
 * Builds a cubic Bézier path from start to target and tabulates its arc length. It maps each tick
 * to a point moving at even speed or, for the FP7 profile, along a boost curve. The constructor
 * fixes the control points and duration, and point inverts the length table.
 */
package com.calletec.wartecmod.port.entity;

import java.util.Arrays;

import net.minecraft.util.math.Vec3d;

public final class ModernFlightPath {
	public final Vec3d start, target, first, second;
	public final int duration;
	/**
	 * Holds the cumulative arc length at parameter index/1024, so the last entry is the whole path
	 * length.
	 */
	private final double[] distances = new double[1025];
	private final double speed;
	private final boolean accelerating;
	public ModernFlightPath(ModernMissileProfile profile, Vec3d start, Vec3d target, Vec3d launchDirection) {
		this.start = start;
		this.target = target;
		this.speed = profile.speed;
		this.accelerating = profile == ModernMissileProfile.FP7;
		double range = Math.hypot(target.field_72450_a - start.field_72450_a, target.field_72449_c - start.field_72449_c);
		// Peak height: range 1000 gives 120 for a ballistic profile, and 40 otherwise, since 18 is
		// raised to the minimum of 40.
		double apex = profile.ballistic ? Math.min(210D, Math.max(45D, range * 0.12D))
			: Math.min(95D, Math.max(40D, range * 0.018D));
		Vec3d horizontal = new Vec3d(target.field_72450_a - start.field_72450_a, 0D,
			target.field_72449_c - start.field_72449_c).func_72432_b();
		Vec3d ascent = launchDirection.func_189985_c() < 1.0E-8D
			? (profile.ballistic ? new Vec3d(0D, 1D, 0D) : horizontal.func_72441_c(0D, 0.45D, 0D).func_72432_b())
			: launchDirection.func_72432_b();
		double launchTangent = Math.min(range * 0.36D, profile.ballistic ? apex * 2.1D : 120D);
		this.first = start.func_178787_e(ascent.func_186678_a(launchTangent));
		this.second = profile.ballistic ? target.func_72441_c(0D, apex * 2.4D, 0D)
			: new Vec3d(target.field_72450_a - horizontal.field_72450_a * Math.min(range * 0.3D, 240D),
				Math.max(start.field_72448_b, target.field_72448_b) + apex, target.field_72449_c
					- horizontal.field_72449_c * Math.min(range * 0.3D, 240D));
		Vec3d previous = curve(0D);
		for (int index = 1; index < distances.length; index++) {
			Vec3d point = curve(index / 1024D);
			distances[index] = distances[index - 1] + point.func_72438_d(previous);
			previous = point;
		}
		// FP7 adds the distance its boost loses against full speed, (speed - 0.22) times 22.5, so
		// the slower start still ends on target. Any path takes at least 30 ticks.
		duration = Math.max(30, (int)Math.ceil((distances[1024] + (accelerating ? (speed - 0.22D) * 22.5D : 0D)) / profile.speed));
	}
	public Vec3d point(int tick) {
		double distance;
		if (accelerating) {
			double time = Math.max(0, tick), boostDuration = 45D;
			double rampFraction = Math.min(1D, time / boostDuration);
			// Speed rises from 0.22 to full over 45 ticks as a smoothstep, and this is its
			// integral. Both branches give the same distance at tick 45.
			distance = time <= boostDuration
				? 0.22D * time + (speed - 0.22D) * boostDuration * (rampFraction * rampFraction * rampFraction
					- 0.5D * rampFraction * rampFraction * rampFraction * rampFraction)
				: speed * time - (speed - 0.22D) * boostDuration * 0.5D;
			if (tick >= duration) distance = distances[1024]; else distance = Math.min(distances[1024], distance);
		} else {
			distance = distances[1024] * Math.max(0D, Math.min(1D, tick / (double)duration));
		}
		int found = Arrays.binarySearch(distances, distance);
		if (found >= 0) return curve(found / 1024D);
		// A miss returns a negative insertion point, and the parameter is then interpolated
		// linearly between the two samples around the distance.
		int after = Math.min(1024, -found - 1), before = Math.max(0, after - 1);
		double interval = (distance - distances[before]) / Math.max(1.0E-10D, distances[after] - distances[before]);
		return curve((before + interval) / 1024D);
	}
	private Vec3d curve(double x) {
		double y = 1D - x;
		return start.func_186678_a(y * y * y).func_178787_e(first.func_186678_a(3D * y * y * x))
			.func_178787_e(second.func_186678_a(3D * y * x * x)).func_178787_e(target.func_186678_a(x * x * x));
	}
}
