/*
 * Loads each launcher rig scene from a JSON resource once and caches it, poses it for deployment,
 * launcher yaw and one opened cap, and reads a launch socket's world matrix to spawn a missile.
 * shot chains these steps, scaling the socket position by the vehicle's block scale to get the
 * mouth and backing off half a missile length to get the body centre. Static helpers keep yaws in
 * the range -180 to 180 degrees and limit how fast a velocity turns and changes speed.
 */
package com.calletec.wartecmod.port.entity;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.math.Vec3d;

/** Shared S-400/Patriot launcher geometry; model scale comes from VehicleDimensions. */
public final class LegacySamGeometry {
	/**
	 * Spawn data for one missile: origin is the body centre, mouth is the socket position, and
	 * direction is a unit vector along the socket's local Y axis.
	 */
	public static final class Shot {
		public final Vec3d origin, mouth, direction;
		public final float[] scale;
		Shot(Vec3d origin, Vec3d mouth, Vec3d direction, float[] scale) {
			this.origin = origin;
			this.mouth = mouth;
			this.direction = direction;
			this.scale = scale;
		}
	}
	/**
	 * Keyed by rig id. If a load throws, computeIfAbsent stores nothing, so the next call tries
	 * the load again.
	 */
	private static final Map<String, AnimatedAssetScene> SCENES = new HashMap<>();
	private LegacySamGeometry() {}

	public static AnimatedAssetScene scene(boolean patriot) {
		String id = patriot ? "patriot_rig" : "s400_rig";
		return SCENES.computeIfAbsent(id, ignored -> {
			String path = "/assets/wartecmod/models/modern_animated/" + id + ".json";
			InputStream stream = LegacySamGeometry.class.getResourceAsStream(path);
			if (stream == null) throw new IllegalStateException("Missing SAM rig " + path);
			try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
				return new Gson().fromJson(reader, AnimatedAssetScene.class);
			} catch (IOException caught) {
				throw new IllegalStateException(path, caught);
			}
		});
	}

	public static AnimatedAssetScene.Pose pose(AnimatedAssetScene rig, boolean patriot, float deployment, float yaw, int slot, float capProgress) {
		AnimatedAssetScene.Pose pose = rig.pose();
		// Deploy time spans 0 to 6 after clamping, so deployment 0.5 gives 3.
		pose.apply("Deploy", Math.max(0f, Math.min(1f, deployment)) * 6f, ignored -> true);
		for (int index = 0; index < rig.nodes.length; index++) {
			String name = rig.nodes[index].name;
			if ("LauncherYaw".equals(name)) pose.rotation[index] = ModernLaunchGeometry.quaternion(0f, (float)Math.toRadians(patriot ? yaw : 0D), 0f);
			if (name.equals("CapPivot_" + slot)) {
				// Caps on the positive X side swing by a negative angle, reaching 115 degrees at
				// full progress. The angle is stored as a half-angle quaternion in x, y, z, w
				// order.
				float side = rig.nodes[index].translation[0] > 0f ? 1f : -1f;
				float angle = (float)Math.toRadians(-side * 115f * Math.max(0f, Math.min(1f, capProgress)));
				float sine = (float)Math.sin(angle / 2D);
				// Patriot caps hinge about a tilted axis in the Y/Z plane; S-400 caps hinge about Z.
				pose.rotation[index] = patriot ? new float[] { 0f, 0.8660254f * sine, 0.5f * sine, (float)Math.cos(angle / 2D) } : new float[] { 0f, 0f, sine, (float)Math.cos(angle / 2D) };
			}
		}
		return pose;
	}

	public static Shot shot(boolean patriot, float deployment, float yaw, int requestedSlot, Vec3d launcherOrigin) {
		AnimatedAssetScene rig = scene(patriot);
		// Wraps the socket index into 0 to 3, so -1 becomes 3.
		int slot = Math.floorMod(requestedSlot, 4);
		AnimatedAssetScene.Pose pose = pose(rig, patriot, deployment, yaw, requestedSlot, 1f);
		// Elements 12 to 14 of the matrix are read as the socket's position, and elements 4 to 6
		// as its local Y axis.
		float[] socket = pose.worldMatrix(ModernLaunchGeometry.find(rig, "LaunchSocket_" + slot));
		float scale = VehicleDimensions.blockScale(patriot ? "patriotlauncher" : "s400launcher");
		Vec3d mouth = launcherOrigin.func_178787_e(new Vec3d(socket[12], socket[13], socket[14]).func_186678_a(scale));
		Vec3d direction = new Vec3d(socket[4], socket[5], socket[6]).func_72432_b();
		// The missile body is centred half its length behind the socket mouth.
		float length = (patriot ? 4.35f : 6.10f) * scale;
		float radius = (patriot ? 0.42f : 0.60f) * scale;
		Vec3d center = mouth.func_178788_d(direction.func_186678_a(length * 0.5D));
		// A Patriot at scale 1 gets about 1.544, 4.35, 1.544.
		return new Shot(center, mouth, direction, new float[] { radius / 0.272f, length, radius / 0.272f });
	}

	public static float desiredYaw(Vec3d target, Vec3d launcher) {
		return wrap((float)Math.toDegrees(Math.atan2(target.field_72450_a - launcher.field_72450_a,
			target.field_72449_c - launcher.field_72449_c)) - 180f);
	}

	/**
	 * Java's remainder keeps the sign of its input, so results fall in -180 inclusive to 180
	 * exclusive: -190 gives 170, and 540 gives -180.
	 */
	public static float wrap(float degrees) {
		degrees %= 360f;
		return degrees >= 180f ? degrees - 360f : degrees < -180f ? degrees + 360f : degrees;
	}

	public static float approach(float current, float desired, float maxStep) {
		// Steps the short way round: from 170 toward -170 the difference is 20, so maxStep 5 gives
		// 175.
		float difference = wrap(desired - current);
		return wrap(current + Math.max(-maxStep, Math.min(maxStep, difference)));
	}

	/**
	 * Turns the velocity at most 12 degrees and changes its speed by at most 1.8 per call, so
	 * speed 1 asked to become 4 reaches 2.8. A near-zero desired velocity returns current
	 * unchanged.
	 */
	public static Vec3d departureVelocity(Vec3d current, Vec3d desired) {
		double oldSpeed = Math.sqrt(current.func_72430_b(current)), newSpeed = Math.sqrt(desired.func_72430_b(desired));
		if (newSpeed < 1.0E-8D) return current;
		Vec3d target = desired.func_186678_a(1D / newSpeed);
		Vec3d forward = oldSpeed < 1.0E-8D ? target : current.func_186678_a(1D / oldSpeed);
		double closing = Math.max(-1D, Math.min(1D, forward.func_72430_b(target)));
		double angle = Math.acos(closing), maxTurn = Math.toRadians(12D);
		if (angle > maxTurn) {
			Vec3d lateral = target.func_178788_d(forward.func_186678_a(closing));
			// A target exactly opposite forward leaves no perpendicular part, so a side direction
			// comes from crossing forward with up, or with X when forward is near vertical.
			if (lateral.func_189985_c() < 1.0E-12D) lateral = forward.func_72431_c(Math.abs(forward.field_72448_b) < 0.9D ? new Vec3d(0D, 1D, 0D) : new Vec3d(1D, 0D, 0D));
			lateral = lateral.func_186678_a(1D / Math.sqrt(lateral.func_72430_b(lateral)));
			target = forward.func_186678_a(Math.cos(maxTurn)).func_178787_e(lateral.func_186678_a(Math.sin(maxTurn)));
			target = target.func_186678_a(1D / Math.sqrt(target.func_72430_b(target)));
		}
		double accelerationLimit = 1.8D;
		double desiredSpeed = oldSpeed + Math.max(-accelerationLimit, Math.min(accelerationLimit, newSpeed - oldSpeed));
		return target.func_186678_a(desiredSpeed);
	}
}
