/*
 * Computes where a vehicle's missiles and rockets sit and move, using animated model scenes and a
 * JSON launch-profile table loaded from the mod's resources. Scenes are parsed once per model and
 * cached; `pose` layers deployment, radar-scan and cap clips onto a scene and then overrides the
 * launcher yaw and wheel rotations from live vehicle state. `shot` poses the scene as if the caps
 * were open, reads a socket's world matrix and turns it into a world-space origin, direction and
 * scale through the vehicle's chassis profile. The exit and unfold curves sample each slot's
 * launch clip into per-tick arrays of distance or morph weight.
 */
package com.calletec.wartecmod.port.entity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.util.math.Vec3d;

public final class ModernLaunchGeometry
{
    /**
     * Number of slots that share one step of cap-opening delay on the BUK_M3.
     */
    public static final int BUK_CAP_STEP = 5;

    /**
     * Returns 0 for profiles other than BUK_M3, otherwise the ceiling of (30 - slot) / 5, floored
     * at zero: slot 0 gives (30 + 4) / 5 = 6, slot 12 gives 22 / 5 = 4, and slot 30 or higher
     * gives 0.
     */
    public static int capDelay(ModernVehicleProfile profile, int slot)
    {
        if (profile != ModernVehicleProfile.BUK_M3) return 0;
        final int openAt = 30;
        return Math.max(0, (openAt - slot + BUK_CAP_STEP - 1) / BUK_CAP_STEP);
    }

    /**
     * Parsed scenes keyed by model name, so each model's file is read once and every caller then
     * gets the same scene instance.
     */
    private static final Map<String, AnimatedAssetScene> SCENES = new HashMap();
    /**
     * Parsed launch-profiles.json, loaded on the first `rocketScale` call and kept afterwards.
     */
    private static JsonObject profiles;
    private ModernLaunchGeometry() {}

    /**
     * Loads "<model>_lod0.json" the first time a model is asked for; a missing file throws from
     * `read` and leaves nothing cached.
     */
    public static AnimatedAssetScene scene(ModernVehicleProfile vehicle)
    {
        return SCENES.computeIfAbsent(vehicle.model,
                k -> read(k + "_lod0.json", AnimatedAssetScene.class));
    }

    /**
     * Reads a classpath resource under the modern_animated folder with Gson as UTF-8. A missing
     * resource and an IOException both become IllegalStateException, while Gson's own unchecked
     * parse errors pass through unchanged.
     */
    private static <T> T read(String file, Class<T> type)
    {
        final String root = "/assets/wartecmod/models/modern_animated/";
        final InputStream stream = ModernLaunchGeometry.class.getResourceAsStream(root + file);
        if (stream == null) throw new IllegalStateException("Missing launch geometry " + root + file);
        try (final InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8))
        {
            return new Gson().fromJson(reader, type);
        }
        catch (IOException exception)
        {
            throw new IllegalStateException(root + file, exception);
        }
    }

    /**
     * The clips go on first and the node loop runs after them, so its rotations replace whatever
     * the clips set on those nodes. The outer clip time converts deployment to seconds at 20 ticks
     * per second: deployment 0.5 with prepareTicks 40 gives 1 s.
     */
    public static AnimatedAssetScene.Pose pose(
            AnimatedAssetScene scene, ModernVehicleProfile vehicle, float deployment, float turretYaw,
            int slot, float capSeconds, float tick, double drive, double steering)
    {
        final AnimatedAssetScene.Pose pose = scene.pose();
        final String outer = vehicle.isRadar() ? "Deploy" : "Prepare";
        pose.apply(outer, deployment * vehicle.prepareTicks / 20f, node -> true);
        // The radar scan loops every 8 seconds and only moves nodes whose names start with
        // RadarYaw.
        pose.apply("Radar_Scan", tick / 20f % 8f, node -> node.name.startsWith("RadarYaw"));
        if (slot >= 0 && vehicle == ModernVehicleProfile.BUK_M3)
        {
            // Slot 4 gives "_05", so only Cap nodes ending in that slot's number open, and they
            // hold at the clip's 1.5 s mark.
            final String proximity = String.format(Locale.ROOT, "_%02d", slot + 1);
            pose.apply("Caps_Open", Math.min(1.5f, capSeconds),
                    node -> node.name.startsWith("Cap") && node.name.endsWith(proximity));
        }
        for (int i = 0; i < scene.nodes.length; i++)
        {
            final String name = scene.nodes[i].name;
            // Turns the launcher by the negated turret yaw as the second quaternion angle. It
            // stays at zero until deployment is above 0.
            if (name.equals("LauncherYaw"))
                pose.rotation[i] = quaternion(0f,
                        (float) Math.toRadians(deployment <= 0f ? 0.0 : -turretYaw), 0f);
            if (name.startsWith("Wheel") && name.endsWith("_Spin"))
                pose.rotation[i] = quaternion((float) (drive / (vehicle.scale * 0.45)), 0f, 0f);
            // Only steer nodes placed at positive Z turn, by up to 24 degrees: steering 1 gives
            // -24°.
            if (name.startsWith("Wheel") && name.endsWith("_Steer") && scene.nodes[i].translation[2] > 0f)
                pose.rotation[i] = quaternion(0f, (float) Math.toRadians(-steering * 24.0), 0f);
        }
        return pose;
    }

    /**
     * Converts three Euler angles in radians into a quaternion ordered x, y, z, w from half-angle
     * sines and cosines; all zeros gives [0, 0, 0, 1].
     */
    public static float[] quaternion(float roll, float pitch, float yaw)
    {
        final float sr = (float) Math.sin(roll / 2f), cr = (float) Math.cos(roll / 2f);
        final float sp = (float) Math.sin(pitch / 2f), cp = (float) Math.cos(pitch / 2f);
        final float sy = (float) Math.sin(yaw / 2f), cy = (float) Math.cos(yaw / 2f);
        return new float[]{
                sr * cp * cy - cr * sp * sy,
                cr * sp * cy + sr * cp * sy,
                cr * cp * sy - sr * sp * cy,
                cr * cp * cy + sr * sp * sy};
    }

    /**
     * Linear search that returns the first node with that exact name and throws if there is none.
     */
    public static int find(AnimatedAssetScene scene, String name)
    {
        for (int i = 0; i < scene.nodes.length; i++)
        {
            if (name.equals(scene.nodes[i].name)) return i;
        }
        throw new IllegalArgumentException("Missing node " + name);
    }

    /**
     * Looks up profiles[model].slots[slot].scale and multiplies each of its three values by the
     * vehicle scale.
     */
    public static float[] rocketScale(ModernVehicleProfile vehicle, int slot)
    {
        if (profiles == null) profiles = read("launch-profiles.json", JsonObject.class);
        final JsonArray values = profiles.getAsJsonObject(vehicle.model).getAsJsonArray("slots")
                .get(slot).getAsJsonObject().getAsJsonArray("scale");
        return new float[]{
                values.get(0).getAsFloat() * vehicle.scale,
                values.get(1).getAsFloat() * vehicle.scale,
                values.get(2).getAsFloat() * vehicle.scale};
    }

    /**
     * Poses the scene with caps at 1.5 s and no drive or steering, so the socket matrix doesn't
     * depend on wheel motion. MLRS profiles read LaunchSocket_NN and other profiles read
     * Missile_NN, where NN is slot + 1.
     */
    public static Shot shot(EntityModernVehicle vehicle, int slot)
    {
        final ModernVehicleProfile profile = vehicle.modernProfile();
        final AnimatedAssetScene scene = scene(profile);
        final AnimatedAssetScene.Pose pose = pose(scene, profile, vehicle.getDeployment(),
                vehicle.getTurretYaw(), slot, 1.5f, vehicle.field_70173_aa, 0.0, 0.0);
        final String socket = String.format(Locale.ROOT, profile.isMlrs() ? "LaunchSocket_%02d" : "Missile_%02d", slot + 1);
        final float[] matrix = pose.worldMatrix(find(scene, socket));
        // The code takes the translation from matrix entries 12 to 14 and the launch direction
        // from the second axis in entries 4 to 6; the position is then scaled from model units by
        // the profile scale.
        Vec3d position = new Vec3d(matrix[12], matrix[13], matrix[14]).func_186678_a(profile.scale);
        Vec3d direction = new Vec3d(matrix[4], matrix[5], matrix[6]).func_72432_b();
        // Non-MLRS scale is the length of each of the three matrix axes times the profile scale.
        // MLRS scale comes from the JSON table instead.
        final float[] scale = profile.isMlrs() ? rocketScale(profile, slot)
                : new float[]{
                (float) new Vec3d(matrix[0], matrix[1], matrix[2]).func_72433_c() * profile.scale,
                (float) new Vec3d(matrix[4], matrix[5], matrix[6]).func_72433_c() * profile.scale,
                (float) new Vec3d(matrix[8], matrix[9], matrix[10]).func_72433_c() * profile.scale};
        // Moves an MLRS rocket's origin back along its direction by half its Y scale.
        if (profile.isMlrs()) position = position.func_178788_d(
                direction.func_186678_a(scale[1] * 0.5));
        // Compose the muzzle in the vehicle's local space instead of placing
        // it by world height above the rotated centre.
        final VehicleChassisProfile chassis = VehicleChassisProfile.of(vehicle);
        position = vehicle.func_174791_d().func_178787_e(chassis.offset(
                position.field_72450_a, position.field_72448_b, position.field_72449_c,
                vehicle.field_70177_z, vehicle.field_70125_A));
        // The direction goes through the same chassis offset as the position and is then
        // normalised again.
        direction = chassis.offset(direction.field_72450_a, direction.field_72448_b,
                direction.field_72449_c, vehicle.field_70177_z, vehicle.field_70125_A).func_72432_b();
        return new Shot(position, direction, scale);
    }

    /** Per-tick distance travelled along the slot's launch animation, scaled to the vehicle. */
    public static float[] exitCurve(ModernVehicleProfile profile, int slot)
    {
        // Distance mode of the shared sampler.
        return exitCurve(profile, slot, false);
    }

    /**
     * Uses the same sample times as the exit curve but returns the Missile_NN node's first morph
     * weight, or 0 at every sample when the clip has no weights track for it.
     */
    public static float[] unfoldCurve(ModernVehicleProfile profile, int slot)
    {
        return exitCurve(profile, slot, true);
    }

    /**
     * Finds the MissilePivot_NN translation track in clip Launch_NN and keeps the last match when
     * there are several. Motion is measured from the first keyframe.
     */
    private static float[] exitCurve(ModernVehicleProfile profile, int slot, boolean unfold)
    {
        final AnimatedAssetScene scene = scene(profile);
        final String pivot = String.format(Locale.ROOT, "MissilePivot_%02d", slot + 1);
        final String animation = String.format(Locale.ROOT, "Launch_%02d", slot + 1);
        AnimatedAssetScene.Track travel = null;
        for (AnimatedAssetScene.Track track : scene.clips.get(animation))
        {
            if ("translation".equals(track.path) && pivot.equals(scene.nodes[track.node].name)) travel = track;
        }
        if (travel == null) throw new IllegalStateException("Missing source exit animation " + animation);
        final float[] origin = travel.values[0];
        // `source` becomes the last keyframe before the first one whose summed axis difference
        // from keyframe 0 exceeds 1e-5. If keys 0 to 3 match and key 4 moves, start is key 3's
        // time; if nothing moves, start stays at key 0.
        int source = 0;
        for (int i = 1; i < travel.times.length; i++)
        {
            final float[] value = travel.values[i];
            if (Math.abs(value[0] - origin[0]) + Math.abs(value[1] - origin[1]) + Math.abs(value[2] - origin[2]) > 1e-05)
            {
                source = i - 1;
                break;
            }
        }
        final float start = travel.times[source];
        final float duration = travel.times[travel.times.length - 1] - start;
        AnimatedAssetScene.Track visible = null;
        for (AnimatedAssetScene.Track track : scene.clips.get(animation))
        {
            if ("weights".equals(track.path)
                    && String.format(Locale.ROOT, "Missile_%02d", slot + 1).equals(scene.nodes[track.node].name))
            {
                visible = track;
            }
        }
        final boolean defenseMotion = profile == ModernVehicleProfile.BUK_M3 || profile == ModernVehicleProfile.OSA;
        // BUK_M3 takes 8 samples and OSA takes 6. Other profiles take one sample per 20 Hz tick
        // with a minimum of 1: a 1.23 s clip gives ceil(24.6) = 25 samples and 26 entries.
        final int samples = defenseMotion ? (profile == ModernVehicleProfile.BUK_M3 ? 8 : 6)
                : Math.max(1, (int) Math.ceil(duration * 20.0f));
        // The straight-line distance from the first keyframe to the last one, not the length of
        // the path between them.
        float totalDistance = (float) new Vec3d(
                travel.values[travel.values.length - 1][0] - origin[0],
                travel.values[travel.values.length - 1][1] - origin[1],
                travel.values[travel.values.length - 1][2] - origin[2]).func_72433_c();
        final float[] output = new float[samples + 1];
        for (int i = 0; i <= samples; i++)
        {
            float seconds = start + duration * i / samples;
            if (defenseMotion)
            {
                // Bisect for the animation time at which the travelled distance
                // follows an accelerating 0.35u + 0.65u^2 profile.
                final float progress = (float) i / samples;
                // At progress 0.5 the target is 0.175 + 0.1625 = 0.3375 of the total distance.
                final float distance = totalDistance
                        * (0.35f * progress + 0.65f * progress * progress);
                float low = start;
                float high = start + duration;
                // 24 halvings narrow the clip interval to about duration / 2^24. This finds the
                // right time only if travelled distance grows steadily with time.
                for (int round = 0; round < 24; round++)
                {
                    final float candidate = (low + high) * 0.5f;
                    final float[] sample = travel.sample(candidate);
                    final double travelDistance = new Vec3d(
                            sample[0] - origin[0], sample[1] - origin[1], sample[2] - origin[2]).func_72433_c();
                    if (travelDistance < distance) low = candidate; else high = candidate;
                }
                // Pins the first and last samples exactly to the clip's start and end instead of
                // the bisected approximations.
                seconds = i == 0 ? start : (i == samples ? start + duration : (low + high) * 0.5f);
            }
            final float[] sample = travel.sample(seconds);
            output[i] = unfold
                    ? (visible == null ? 0f : visible.sample(seconds)[0])
                    : (float) new Vec3d(sample[0] - origin[0], sample[1] - origin[1], sample[2] - origin[2]).func_72433_c()
                    * profile.scale;
        }
        return output;
    }

    /**
     * Value holder for a launch: world-space origin, unit direction and the scale array as passed
     * in.
     */
    public static final class Shot
    {
        public final Vec3d origin;
        public final Vec3d direction;
        public final float[] scale;
        Shot(Vec3d origin, Vec3d direction, float[] scale)
        {
            this.origin = origin;
            this.direction = direction;
            this.scale = scale;
        }
    }
}
