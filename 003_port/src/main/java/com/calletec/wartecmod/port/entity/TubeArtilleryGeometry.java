/*
 * Loads each artillery profile's animated scene from a bundled JSON resource and poses it from
 * turret yaw, barrel pitch, recoil and wheel travel. muzzle reuses that pose to read the
 * MuzzleSocket node's world matrix. It scales the position by the profile scale, then tilts and
 * turns it with the chassis to give a world position and firing direction. Scenes are parsed once
 * per profile and cached.
 */
package com.calletec.wartecmod.port.entity;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.util.math.Vec3d;

public final class TubeArtilleryGeometry {
    /**
     * Filled lazily by scene, so each profile's JSON is parsed on first request only.
     */
    private static final Map<TubeArtilleryProfile, AnimatedAssetScene> SCENES =
            new EnumMap<TubeArtilleryProfile, AnimatedAssetScene>(TubeArtilleryProfile.class);

    public static AnimatedAssetScene scene(TubeArtilleryProfile profile) {
        return SCENES.computeIfAbsent(profile, p -> {
            String resource = "/assets/wartecmod/models/modern_animated/" + p.model + "_animated.json";
            try (InputStream in = TubeArtilleryGeometry.class.getResourceAsStream(resource)) {
                // A resource that cannot be found becomes an IllegalStateException naming the
                // path, and read failures are wrapped the same way.
                if (in == null) {
                    throw new IllegalStateException(resource);
                }
                return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), AnimatedAssetScene.class);
            } catch (IOException exception) {
                throw new IllegalStateException(resource, exception);
            }
        });
    }

    public static AnimatedAssetScene.Pose pose(TubeArtilleryProfile profile, float yaw, float pitch,
                                                float recoil, double wheel) {
        AnimatedAssetScene scene = scene(profile);
        AnimatedAssetScene.Pose pose = scene.pose();
        // Pitch is clamped to 0..70 and mapped to clip time through asin(sqrt(pitch/70)). Pitch 70
        // gives (pi/2) * 2.546 ≈ 4.0 and pitch 35 gives about 2.0.
        double cosine = Math.max(0.0, Math.min(1.0, pitch / 70.0));
        // GunYaw and Recoil are excluded here because they are set separately below.
        pose.apply("Elevate", (float) (2.5464790894703255 * Math.asin(Math.sqrt(cosine))),
                node -> !node.name.equals("GunYaw") && !node.name.equals("Recoil"));
        // Direct rotations then overwrite the clip. GunYaw and GunPitch get the negated angles.
        // Each Wheel_ node rolls by wheel travel over scale * 0.625 for D30 (0.46875) or scale *
        // 0.575 otherwise, so a wheel travel of 1 on D30 gives about 2.13 rad.
        for (int i = 0; i < scene.nodes.length; i++) {
            String name = scene.nodes[i].name;
            if (name.equals("GunYaw"))
                pose.rotation[i] = ModernLaunchGeometry.quaternion(0f, (float) Math.toRadians(-yaw), 0f);
            if (name.equals("GunPitch"))
                pose.rotation[i] = ModernLaunchGeometry.quaternion((float) Math.toRadians(-pitch), 0f, 0f);
            if (name.startsWith("Wheel_")) {
                pose.rotation[i] = ModernLaunchGeometry.quaternion((float) (wheel / (profile.scale * (profile == TubeArtilleryProfile.D30 ? 0.625 : 0.575))), 0f, 0f);
            }
        }
        // The Recoil clip only plays for values 0 to 1.6. The -1 that muzzle passes leaves the
        // recoil at rest.
        if (recoil >= 0f && recoil <= 1.6f) {
            pose.apply("Recoil", recoil, n -> n.name.equals("Recoil"));
        }
        return pose;
    }

    /**
     * Same as the full overload with a chassis pitch of 0.
     */
    public static Vec3d[] muzzle(TubeArtilleryProfile profile, double x, double y, double z,
                                 float chassisYaw, float yaw, float pitch) {
        return muzzle(profile, x, y, z, chassisYaw, 0f, yaw, pitch);
    }

    public static Vec3d[] muzzle(EntityTubeArtillery artillery, float yaw, float pitch) {
        // Uses the entity's position and its own yaw and pitch as the chassis orientation.
        return muzzle(artillery.tubeProfile(), artillery.field_70165_t, artillery.field_70163_u, artillery.field_70161_v,
                artillery.field_70177_z, artillery.field_70125_A, yaw, pitch);
    }

    public static Vec3d[] muzzle(TubeArtilleryProfile profile, double x, double y, double z,
                                 float chassisYaw, float chassisPitch, float yaw, float pitch) {
        AnimatedAssetScene scene = scene(profile);
        // The matrix is read with the translation in elements 12 to 14 and the local z axis, used
        // as the bore direction, in elements 8 to 10.
        float[] world = pose(profile, yaw, pitch, -1f, 0).worldMatrix(
                ModernLaunchGeometry.find(scene, "MuzzleSocket"));
        // Only the position is scaled; the direction is normalised instead.
        Vec3d local = new Vec3d(world[12], world[13], world[14]).func_186678_a(profile.scale);
        Vec3d direction = new Vec3d(world[8], world[9], world[10]).func_72432_b();
        // Both vectors are first rotated about x by chassisPitch, then about y by chassisYaw.
        // Index 0 is the muzzle's world position, offset by x, y and z, and index 1 its unit
        // direction.
        double inclination = Math.toRadians(chassisPitch);
        double inclinationCosine = Math.cos(inclination), inclinationSine = Math.sin(inclination);
        local = new Vec3d(local.field_72450_a,
                inclinationCosine * local.field_72448_b - inclinationSine * local.field_72449_c,
                inclinationSine * local.field_72448_b + inclinationCosine * local.field_72449_c);
        direction = new Vec3d(direction.field_72450_a,
                inclinationCosine * direction.field_72448_b - inclinationSine * direction.field_72449_c,
                inclinationSine * direction.field_72448_b + inclinationCosine * direction.field_72449_c);
        double angle = Math.toRadians(chassisYaw);
        double cosine = Math.cos(angle), sine = Math.sin(angle);
        return new Vec3d[]{
                new Vec3d(x + cosine * local.field_72450_a - sine * local.field_72449_c,
                        y + local.field_72448_b,
                        z + sine * local.field_72450_a + cosine * local.field_72449_c),
                new Vec3d(cosine * direction.field_72450_a - sine * direction.field_72449_c,
                        direction.field_72448_b,
                        sine * direction.field_72450_a + cosine * direction.field_72449_c)
        };
    }
}
