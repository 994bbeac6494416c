/*
 * Simulates weapon and camera motion as a set of spring-damper channels. The channels share one
 * time base and one weapon profile. shot adds per-shot recoil by raising the velocities of the
 * recoil springs. step then advances every spring by the frame time. The same step also eases the
 * aim fraction, the movement blend and the walk phase. reset restores the weapon profile and
 * zeroes all motion state, so it belongs before a new weapon's first shot or step.
 */
package com.calletec.wartecmod.port.infantry;

/**
 * Small spring model for weapon-relative kinematics.
 * The components are independent so recoil, sway, sprinting and obstruction
 * feedback can share the same weapon transform.
 */
public final class WeaponMotion {
	/**
	 * The first six springs are only disturbed through their velocities in shot and settle back to
	 * zero in step; the last four chase targets that step computes from its inputs each frame.
	 */
	public final Spring depth = new Spring();
	public final Spring pitch = new Spring();
	public final Spring yaw = new Spring();
	public final Spring roll = new Spring();
	public final Spring cameraPitch = new Spring();
	public final Spring cameraYaw = new Spring();
	public final Spring inertiaX = new Spring();
	public final Spring inertiaY = new Spring();
	public final Spring run = new Spring();
	public final Spring obstruction = new Spring();

	public Profile profile = new Profile(false);

	/**
	 * aim is the smoothed form of aimTime, recomputed in every step through quint.
	 */
	public double aim;
	public double aimTime;
	public double phase;
	public double move;
	public double elapsed;
	public double cameraPitchDelta;
	public double cameraYawDelta;

	/**
	 * Per-weapon multipliers: fittingRecoil scales shot intensity and fittingAim stretches both
	 * aim-in and aim-out durations; reset puts both back to 1.0.
	 */
	public double fittingRecoil = 1.0;
	public double fittingAim = 1.0;

	public void reset(boolean rpk) {
		fittingAim = 1.0;
		fittingRecoil = 1.0;
		profile = new Profile(rpk);
		for (Spring spring : new Spring[] { depth, pitch, yaw, roll, cameraPitch, cameraYaw, inertiaX, inertiaY, run, obstruction }) spring.reset();

		aim = aimTime = phase = move = elapsed = cameraPitchDelta = cameraYawDelta = 0.0;
	}

	/** Adds one shot's recoil impulse using its deterministic per-shot serial. */
	public void shot(int serial, boolean crouched, boolean supported) {
		// Maps the serial to a repeatable value in [-1, 1]; serial 0 gives 12345 / 32767.5 - 1 ≈
		// -0.623, so the same shot always swings yaw, roll and camera yaw the same way.
		double noise = ((serial * 1103515245L + 12345L) & 65535L) / 32767.5 - 1.0;
		// A supported stance wins over crouching even when both flags are set.
		double stance = supported ? 0.48 : crouched ? 0.80 : 1.0;
		double intensity = stance * fittingRecoil;
		// Kick adds to existing velocity but is capped, so rapid fire saturates depth, pitch and
		// camera pitch instead of growing without bound, while yaw, roll and camera yaw stay
		// uncapped.
		depth.v = Math.min(2.2, depth.v + 1.05 * profile.kick * intensity);
		pitch.v = Math.min(110.0, pitch.v + 57.0 * profile.lift * intensity);
		yaw.v += noise * 18.0 * intensity;
		roll.v += noise * 25.0 * intensity;
		cameraPitch.v = Math.min(32.0, cameraPitch.v + 13.0 * profile.camera * intensity);
		cameraYaw.v += noise * 3.2 * intensity;
	}

	public void step(double dt, boolean aiming, boolean sprinting, double turnX, double turnY, double velocity, boolean grounded, double blocked) {
		// Zero, negative, NaN or infinite frame times leave the state untouched.
		if (!Double.isFinite(dt) || dt <= 0.0) return;
		// Capping dt at 0.12 s keeps a long frame from jumping the springs and easing far in one
		// step.
		dt = Math.min(0.12, dt);
		elapsed += dt;
		// aimTime moves linearly, so a rifle (aimIn 0.185, fittingAim 1) reaches full aim after
		// 0.185 s of aiming.
		aimTime = clamp(aimTime + (aiming ? dt / (profile.aimIn * fittingAim) : -dt / (profile.aimOut * fittingAim)), 0.0, 1.0);
		aim = quint(aimTime);
		// Camera positions are captured before stepping so the deltas below hold exactly this
		// frame's camera motion.
		double previousPitch = cameraPitch.x;
		double previousYaw = cameraYaw.x;

		// Dividing frequency by mass makes the heavier profile settle slower, e.g. depth runs at
		// 7.2 / 1.40 ≈ 5.14 for the machine gun.
		depth.step(dt, 0.0, 7.2 / profile.mass, 0.70);
		pitch.step(dt, 0.0, 5.8 / profile.mass, 0.65);
		yaw.step(dt, 0.0, 6.5, 0.76);
		roll.step(dt, 0.0, 6.2, 0.70);
		cameraPitch.step(dt, 0.0, 5.6, 0.79);
		cameraYaw.step(dt, 0.0, 5.2, 0.85);
		cameraPitchDelta = cameraPitch.x - previousPitch;
		cameraYawDelta = cameraYaw.x - previousYaw;

		inertiaX.step(dt, clamp(turnX, -160.0, 160.0) * 0.0140, 3.8 / profile.mass, 0.85);
		inertiaY.step(dt, clamp(turnY, -140.0, 140.0) * 0.0110, 4.0 / profile.mass, 0.85);
		run.step(dt, sprinting ? 1.0 : 0.0, 4.0, 0.85);
		obstruction.step(dt, clamp(blocked, 0.0, 1.0), 5.0, 0.88);

		// Airborne players get target 0, and speeds above 1 are clamped to 1.
		double target = Math.min(1.0, velocity) * (grounded ? 1 : 0);
		// Frame-rate independent exponential approach: with dt 0.05 it closes 1 - e^-0.6 ≈ 45% of
		// the gap.
		move += (target - move) * (1.0 - Math.exp(-dt * 12.0));
		// phase grows without wrapping, faster while sprinting.
		phase += dt * (sprinting ? 12 : 8);
	}

	/**
	 * Smootherstep easing with zero slope at both ends; quint(0.5) is 0.5.
	 */
	public static double quint(double t) {
		t = clamp(t, 0.0, 1.0);
		return t * t * t * (t * (t * 6 - 15) + 10);
	}

	public static double clamp(double value, double low, double high) {
		return Math.max(low, Math.min(high, value));
	}

	public static final class Spring {
		public double x;
		public double v;

		/** Advances an underdamped spring analytically towards the target. */
		public void step(double dt, double target, double frequency, double damping) {
			if (dt <= 0.0) return;
			double omega = 2.0 * Math.PI * frequency;
			double beta = damping * omega;
			double alpha = omega * Math.sqrt(1.0 - damping * damping);
			double y = x - target;
			double cosine = Math.cos(alpha * dt);
			double sine = Math.sin(alpha * dt);
			double exp = Math.exp(-beta * dt);
			// c2 is chosen so the solution's derivative at time zero equals the current velocity
			// v.
			double c2 = (v + beta * y) / alpha;
			x = target + exp * (y * cosine + c2 * sine);
			v = exp * (-beta * (y * cosine + c2 * sine) - y * alpha * sine + c2 * alpha * cosine);
		}

		public void reset() {
			x = v = 0.0;
		}
	}

	/**
	 * Tuning set picked by one flag: true gives slower aim, more mass, stronger depth kick and
	 * softer lift and camera kick.
	 */
	public static final class Profile {
		public final double aimIn;
		public final double aimOut;
		public final double mass;
		public final double kick;
		public final double lift;
		public final double camera;

		public Profile(boolean lightMachineGun) {
			aimIn = lightMachineGun ? 0.255 : 0.185;
			aimOut = lightMachineGun ? 0.190 : 0.145;
			mass = lightMachineGun ? 1.40 : 1.00;
			kick = lightMachineGun ? 1.24 : 1.00;
			lift = lightMachineGun ? 0.86 : 1.00;
			camera = lightMachineGun ? 0.88 : 1.00;
		}
	}
}
