/*
 * Builds the animated pose of the Pantsir and TOR rigs from a JSON rig resource, then works out
 * from that pose where and in which direction a missile leaves the launcher. scene() loads and
 * caches one rig per type. pose() plays the Deploy animation and then overrides the named turret,
 * pitch, radar, hatch, cap and wheel nodes. shot() poses the rig with its caps fully open, reads
 * one launch socket's world matrix and carries it through the hull rotation and scale into world
 * coordinates. desiredYaw() gives the turret yaw, relative to the hull, that faces a target.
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

/** Pose and launch geometry for the Pantsir and TOR rigs. */
public final class ShoradGeometry {
    /**
     * The cache is keyed by the tor flag, so it holds at most two scenes. A load that throws
     * stores no entry, so the next call tries again.
     */
    private static final Map<Boolean, AnimatedAssetScene> SCENES = new HashMap<>();

    private ShoradGeometry() {}

    public static AnimatedAssetScene scene(boolean tor) {
        return SCENES.computeIfAbsent(tor, key -> {
            String path = "/assets/wartecmod/models/modern_animated/"
                    + (key ? "tor_m1" : "pantsir_s2") + "_rig.json";
            InputStream stream = ShoradGeometry.class.getResourceAsStream(path);
            // getResourceAsStream returns null for a missing resource, and that case is turned
            // into an exception here rather than passed to Gson.
            if (stream == null) throw new IllegalStateException("Missing SHORAD rig " + path);
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, AnimatedAssetScene.class);
            } catch (IOException ex) {
                throw new IllegalStateException(path, ex);
            }
        });
    }

    public static AnimatedAssetScene.Pose pose(AnimatedAssetScene scene, boolean tor,
                                               float deployment, float yaw, float pitch,
                                               float radar, int slot, float cap,
                                               double wheelProgress, double steering) {
        AnimatedAssetScene.Pose pose = scene.pose();
        // The Deploy animation receives deployment clamped to 0–1 and multiplied by 6, so 0.5
        // gives 3; the filter accepts every node.
        pose.apply("Deploy", Math.max(0F, Math.min(1F, deployment)) * 6F,
                node -> true);
        // Named nodes get their rotation replaced after the Deploy animation, and yaw and pitch
        // are negated. Hatch_n covers four slots (slot 9 gives Hatch_2), and the slot >= 0 guard
        // matters because Java's −1 / 4 is 0, which would otherwise match Hatch_0. Each cap swings
        // in the direction given by the sign of its x translation, so caps on opposite sides turn
        // opposite ways.
        for (int i = 0; i < scene.nodes.length; i++) {
            String name = scene.nodes[i].name;
            if (name.equals("TurretYaw")) pose.rotation[i] = q(0, -yaw, 0);
            else if (name.equals("WeaponPitch")) pose.rotation[i] = q(-pitch, 0, 0);
            else if (name.equals("RadarYaw")) pose.rotation[i] = q(0, deployment > .99F ? radar : 0, 0);
            else if (name.equals("Hatch_" + (slot / 4)) && slot >= 0)
                pose.rotation[i] = q(0, 0, 112F * cap);
            else if (name.equals("Cap_" + slot))
                pose.rotation[i] = q(0, Math.signum(pose.translation[i][0]) * 115F * cap, 0);
            else if (name.startsWith("Wheel_")) {
                // Wheel spin in degrees is wheel progress divided by a per-rig constant and
                // converted from radians; a Pantsir progress of 0.4435 gives about 57.3 degrees.
                float spin = (float) (wheelProgress / (tor ? 0.235 : 0.4435)
                        * 180D / Math.PI);
                pose.rotation[i] = q(spin, 0, 0);
                // On the Pantsir, front wheels also turn by 32 degrees per unit of steering, and
                // the steering quaternion sits on the left of the spin quaternion.
                if (!tor && (name.startsWith("Wheel_0_") || name.startsWith("Wheel_1_")))
                    pose.rotation[i] = multiply(q(0, (float) (steering * 32D), 0), q(spin, 0, 0));
            }
        }
        return pose;
    }

    /**
     * Hamilton product of quaternions stored as x, y, z, w, with w last.
     */
    private static float[] multiply(float[] a, float[] b) {
        return new float[] {
                a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
                a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
                a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
                a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]
        };
    }

    /**
     * Converts degree angles to radians before ModernLaunchGeometry builds the quaternion.
     */
    private static float[] q(float x, float y, float z) {
        return ModernLaunchGeometry.quaternion(
                (float) Math.toRadians(x), (float) Math.toRadians(y), (float) Math.toRadians(z));
    }

    public static LegacySamGeometry.Shot shot(boolean tor, float deployment, float yaw,
                                              float pitch, int slot, Vec3d origin,
                                              float hullYaw, float hullPitch) {
        AnimatedAssetScene scene = scene(tor);
        // The shot pose uses radar 0, cap 1 and wheels at rest. floorMod wraps the socket index,
        // so slot −1 maps to socket 11 on the Pantsir and socket 7 on the TOR.
        float[] launch = pose(scene, tor, deployment, yaw, pitch, 0F, slot, 1F, 0, 0)
                .worldMatrix(ModernLaunchGeometry.find(scene, "LaunchSocket_"
                        + Math.floorMod(slot, tor ? 8 : 12)));
        // Both rigs take their scale from the MOBILE_AIR_DEFENSE profile. The vehicle matrix has
        // no translation and applies hull yaw and pitch together with a uniform scale.
        float scale = VehicleDimensions.scale(WarTechEntityProfile.MOBILE_AIR_DEFENSE);
        float[] vehicle = AnimatedAssetScene.compose(new float[3],
                multiply(q(0, -hullYaw, 0), q(hullPitch, 0, 0)),
                new float[] {scale, scale, scale});
        // The matrices are column-major, so elements 12–14 give the socket position and elements
        // 4–6 give its local Y axis, which serves as the firing direction.
        Vec3d mouth = origin.func_178787_e(transform(vehicle,
                new Vec3d(launch[12], launch[13], launch[14])));
        Vec3d forward = transform(vehicle, new Vec3d(launch[4], launch[5], launch[6]))
                .func_72432_b();
        // The missile starts half its length behind the mouth, and its size array repeats the
        // diameter-derived value for x and z with the length in the middle.
        float length = (tor ? 0.92F : 2.05F) * scale;
        float diameter = (tor ? 0.105F : 0.106F) * scale;
        return new LegacySamGeometry.Shot(mouth.func_178788_d(forward.func_186678_a(length * .5D)),
                mouth, forward, new float[] {
                        diameter / 0.087857F, length,
                        diameter / 0.087857F
                });
    }

    /**
     * Only the 3×3 rotation and scale part is applied and elements 12–14 are ignored, so the
     * results are offsets or directions.
     */
    public static Vec3d transform(float[] matrix, Vec3d vector) {
        return new Vec3d(
                matrix[0] * vector.field_72450_a + matrix[4] * vector.field_72448_b + matrix[8] * vector.field_72449_c,
                matrix[1] * vector.field_72450_a + matrix[5] * vector.field_72448_b + matrix[9] * vector.field_72449_c,
                matrix[2] * vector.field_72450_a + matrix[6] * vector.field_72448_b + matrix[10] * vector.field_72449_c);
    }

    /**
     * atan2(−dx, dz) in degrees gives 0 for a target straight along +z and 90 for one along −x;
     * hull yaw is then subtracted and the result wrapped.
     */
    public static float desiredYaw(Vec3d target, Vec3d origin, float hullYaw) {
        return LegacySamGeometry.wrap((float) Math.toDegrees(Math.atan2(
                -(target.field_72450_a - origin.field_72450_a),
                target.field_72449_c - origin.field_72449_c)) - hullYaw);
    }
}
