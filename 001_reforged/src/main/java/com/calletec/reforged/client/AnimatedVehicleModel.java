/*
 * Loads keyframe animation data for a vehicle profile from a JSON resource and uses it to pose and
 * draw the parts of a shared OBJ mesh. Each profile id is loaded once into a static cache. The
 * loaded data holds bones with a pivot origin and rest rotation, parts that name a mesh group, a
 * texture and an ordered bone path, and named clips of per-bone position, rotation and scale
 * keyframes. At render time each part has its bone path applied from the caller's weighted
 * animation layers before its group is drawn. When loading fails, the cached model has no parts,
 * so render draws nothing for that profile.
 */
package com.calletec.reforged.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calletec.reforged.WarTechReforged;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;

public final class AnimatedVehicleModel {
    private static final Map<String, AnimatedVehicleModel> CACHE = new ConcurrentHashMap<>();

    private final LegacyObjModel mesh;
    private final Map<String, Bone> bones;
    private final List<Part> parts;
    private final Map<String, Clip> clips;

    private AnimatedVehicleModel(LegacyObjModel mesh, Map<String, Bone> bones, List<Part> parts,
            Map<String, Clip> clips) {
        this.mesh = mesh;
        this.bones = bones;
        this.parts = parts;
        this.clips = clips;
    }

    public static AnimatedVehicleModel get(String profileId) {
        // computeIfAbsent loads each profile at most once, and failed loads are cached as well,
        // because load returns a fallback instead of throwing.
        return CACHE.computeIfAbsent(profileId, AnimatedVehicleModel::load);
    }

    public static boolean supports(String profileId) {
        return switch (profileId) {
            case "pantsir_s2", "su27_flanker", "f16c_falcon", "tu95_bear" -> true;
            default -> false;
        };
    }

    /**
     * Returns 0 for an unknown clip name, which also covers every profile whose load fell back.
     */
    public float clipLength(String name) {
        Clip clip = clips.get(name);
        return clip == null ? 0.0F : clip.length;
    }

    public void render(PoseStack poseStack, MultiBufferSource buffers, List<AnimationLayer> layers, int light,
            int overlay) {
        for (Part part : parts) {
            // Each part gets its own push/pop, so bone transforms never leak from one part into
            // the next. Bones are applied in bone-path order, each one on top of the last. Names
            // missing from the bone map are skipped.
            poseStack.m_85836_();
            for (String boneName : part.bonePath) {
                Bone bone = bones.get(boneName);
                if (bone != null) applyBone(poseStack, bone, boneName, layers);
            }
            mesh.renderPart(part.group, poseStack, buffers, part.texture, light, overlay);
            poseStack.m_85849_();
        }
    }

    /**
     * Blends all layers that animate this bone. Position offsets are summed by weight, starting at
     * zero. Rotation starts from the bone's rest rotation and adds weighted offsets. Scale is
     * multiplied per layer after easing from 1 toward the sampled value by the weight. For
     * example, a sampled scale of 2 at weight 0.5 gives 1.5. Layers with no clip, zero or negative
     * weight, or no tracks for this bone have no effect.
     */
    private void applyBone(PoseStack poseStack, Bone bone, String boneName, List<AnimationLayer> layers) {
        Vec3 position = Vec3.ZERO;
        Vec3 rotation = bone.rotation;
        Vec3 scale = Vec3.ONE;
        for (AnimationLayer layer : layers) {
            Clip clip = clips.get(layer.clip);
            if (clip == null || layer.weight <= 0.0F) continue;
            BoneTracks tracks = clip.bones.get(boneName);
            if (tracks == null) continue;
            float time = clip.time(layer.timeSeconds);
            if (!tracks.position.isEmpty()) {
                position = position.add(sample(tracks.position, time).scale(layer.weight));
            }
            if (!tracks.rotation.isEmpty()) {
                rotation = rotation.add(sample(tracks.rotation, time).scale(layer.weight));
            }
            if (!tracks.scale.isEmpty()) {
                scale = scale.multiply(Vec3.ONE.lerp(sample(tracks.scale, time), layer.weight));
            }
        }
        // The animated offset is applied first. Rotation and scale then happen about the bone
        // origin: translate to it, rotate in z, y, x order, scale, and translate back. Zero
        // rotations and unit scale are skipped.
        poseStack.m_252880_(position.x, position.y, position.z);
        poseStack.m_252880_(bone.origin.x, bone.origin.y, bone.origin.z);
        if (rotation.z != 0.0F) poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation.z));
        if (rotation.y != 0.0F) poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation.y));
        if (rotation.x != 0.0F) poseStack.m_252781_(Axis.f_252529_.m_252977_(rotation.x));
        if (scale.x != 1.0F || scale.y != 1.0F || scale.z != 1.0F) {
            poseStack.m_85841_(scale.x, scale.y, scale.z);
        }
        poseStack.m_252880_(-bone.origin.x, -bone.origin.y, -bone.origin.z);
    }

    /**
     * Callers only pass non-empty lists. A time at or before the first keyframe returns the first
     * value. The loop finds the first frame whose time is not below the requested time, and a time
     * past the last frame returns the last value. For example, frames (0, 0) and (2, 10) sampled
     * linearly at time 0.5 give t = 0.25 and the value 2.5.
     */
    private static Vec3 sample(List<Keyframe> frames, float time) {
        if (frames.size() == 1 || time <= frames.get(0).time) return frames.get(0).value;
        int next = 1;
        while (next < frames.size() && frames.get(next).time < time) next++;
        if (next >= frames.size()) return frames.get(frames.size() - 1).value;
        int previous = next - 1;
        Keyframe from = frames.get(previous);
        Keyframe to = frames.get(next);
        // Flooring the span avoids dividing by zero when two keyframes share a time.
        float span = Math.max(1.0E-5F, to.time - from.time);
        float t = Mth.m_14036_((time - from.time) / span, 0.0F, 1.0F);
        // Catmull-Rom is used if either end is marked for it. Neighbours outside the list are
        // clamped to the end frames.
        if (from.interpolation.equals("catmullrom") || to.interpolation.equals("catmullrom")) {
            Vec3 p0 = frames.get(Math.max(0, previous - 1)).value;
            Vec3 p3 = frames.get(Math.min(frames.size() - 1, next + 1)).value;
            return Vec3.catmull(p0, from.value, to.value, p3, t);
        }
        return from.value.lerp(to.value, t);
    }

    /**
     * Reads animations/vehicle/<id>.json and its referenced model, bones, parts and clips. A later
     * bone or clip with a duplicate id or name replaces the earlier one. Any exception, including
     * a missing resource or a required array, is logged. The fallback is models/animated/<id>.obj
     * with no bones, parts or clips.
     */
    private static AnimatedVehicleModel load(String profileId) {
        ResourceLocation animationId = new ResourceLocation("wartecmod", "animations/vehicle/" + profileId + ".json");
        try {
            Resource resource = Minecraft.m_91087_().m_91098_().m_213713_(animationId)
                    .orElseThrow(() -> new IllegalStateException("Missing animated vehicle definition " + animationId));
            JsonObject root;
            try (InputStreamReader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                root = GsonHelper.m_13859_(reader);
            }
            ResourceLocation modelId = new ResourceLocation(GsonHelper.m_13906_(root, "model"));
            Map<String, Bone> bones = new LinkedHashMap<>();
            for (JsonElement element : root.getAsJsonArray("bones")) {
                JsonObject object = element.getAsJsonObject();
                String id = GsonHelper.m_13906_(object, "id");
                bones.put(id, new Bone(vector(object.getAsJsonArray("origin")), vector(object.getAsJsonArray("rotation"))));
            }
            List<Part> parts = new ArrayList<>();
            for (JsonElement element : root.getAsJsonArray("parts")) {
                JsonObject object = element.getAsJsonObject();
                List<String> path = new ArrayList<>();
                for (JsonElement id : object.getAsJsonArray("bones")) path.add(id.getAsString());
                parts.add(new Part(GsonHelper.m_13906_(object, "group"),
                        new ResourceLocation(GsonHelper.m_13906_(object, "texture")), List.copyOf(path)));
            }
            Map<String, Clip> clips = new LinkedHashMap<>();
            for (JsonElement element : root.getAsJsonArray("clips")) {
                Clip clip = parseClip(element.getAsJsonObject());
                clips.put(clip.name, clip);
            }
            WarTechReforged.LOGGER.info("Loaded Blockbench vehicle {}: {} parts, {} bones, {} animation clips",
                    profileId, parts.size(), bones.size(), clips.size());
            return new AnimatedVehicleModel(LegacyObjModel.get(modelId), Map.copyOf(bones), List.copyOf(parts), Map.copyOf(clips));
        } catch (Exception exception) {
            WarTechReforged.LOGGER.error("Failed to load Blockbench vehicle {}", profileId, exception);
            return new AnimatedVehicleModel(LegacyObjModel.get(new ResourceLocation("wartecmod",
                    "models/animated/" + profileId + ".obj")), Map.of(), List.of(), Map.of());
        }
    }

    private static Clip parseClip(JsonObject object) {
        String name = GsonHelper.m_13906_(object, "name");
        float length = GsonHelper.m_13915_(object, "length");
        // A clip loops only when "loop" is exactly "loop". A missing value defaults to "once" and
        // clamps time instead.
        boolean looping = GsonHelper.m_13851_(object, "loop", "once").equals("loop");
        Map<String, BoneTracks> tracks = new LinkedHashMap<>();
        JsonObject boneObject = object.getAsJsonObject("bones");
        for (Map.Entry<String, JsonElement> entry : boneObject.entrySet()) {
            JsonObject channels = entry.getValue().getAsJsonObject();
            tracks.put(entry.getKey(), new BoneTracks(keyframes(channels.getAsJsonArray("position")),
                    keyframes(channels.getAsJsonArray("rotation")), keyframes(channels.getAsJsonArray("scale"))));
        }
        return new Clip(name, length, looping, Map.copyOf(tracks));
    }

    private static List<Keyframe> keyframes(JsonArray array) {
        // A missing channel becomes an empty list, which applyBone skips. Interpolation defaults
        // to "linear".
        if (array == null) return Collections.emptyList();
        List<Keyframe> result = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            result.add(new Keyframe(GsonHelper.m_13915_(object, "time"), vector(object.getAsJsonArray("value")),
                    GsonHelper.m_13851_(object, "interpolation", "linear")));
        }
        return List.copyOf(result);
    }

    private static Vec3 vector(JsonArray array) {
        // A missing or short array yields the zero vector instead of failing.
        if (array == null || array.size() < 3) return Vec3.ZERO;
        return new Vec3(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }

    public record AnimationLayer(String clip, float timeSeconds, float weight) {
        public AnimationLayer(String clip, float timeSeconds) {
            // Omitting the weight gives the layer full weight, 1.
            this(clip, timeSeconds, 1.0F);
        }
    }

    private record Bone(Vec3 origin, Vec3 rotation) {
    }

    private record Part(String group, ResourceLocation texture, List<String> bonePath) {
    }

    private record BoneTracks(List<Keyframe> position, List<Keyframe> rotation, List<Keyframe> scale) {
    }

    private record Keyframe(float time, Vec3 value, String interpolation) {
    }

    private record Clip(String name, float length, boolean looping, Map<String, BoneTracks> bones) {
        /**
         * A zero or negative length maps every request to time 0. Looping clips wrap, with a
         * negative remainder shifted back into range: at length 2, 5.5 gives 1.5 and -0.5 gives
         * 1.5. Other clips clamp to the range 0 to length.
         */
        private float time(float requested) {
            if (length <= 0.0F) return 0.0F;
            if (looping) {
                float value = requested % length;
                return value < 0.0F ? value + length : value;
            }
            return Mth.m_14036_(requested, 0.0F, length);
        }
    }

    private record Vec3(float x, float y, float z) {
        private static final Vec3 ZERO = new Vec3(0.0F, 0.0F, 0.0F);
        private static final Vec3 ONE = new Vec3(1.0F, 1.0F, 1.0F);

        private Vec3 add(Vec3 other) {
            return new Vec3(x + other.x, y + other.y, z + other.z);
        }

        private Vec3 scale(float value) {
            return new Vec3(x * value, y * value, z * value);
        }

        private Vec3 multiply(Vec3 other) {
            return new Vec3(x * other.x, y * other.y, z * other.z);
        }

        private Vec3 lerp(Vec3 other, float t) {
            return new Vec3(Mth.m_14179_(t, x, other.x), Mth.m_14179_(t, y, other.y), Mth.m_14179_(t, z, other.z));
        }

        /**
         * Uniform Catmull-Rom spline between p1 and p2, using p0 and p3 as neighbours. It returns
         * exactly p1 at t = 0 and p2 at t = 1.
         */
        private static Vec3 catmull(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float t) {
            float t2 = t * t;
            float t3 = t2 * t;
            return new Vec3(
                    0.5F * ((2.0F * p1.x) + (-p0.x + p2.x) * t + (2.0F * p0.x - 5.0F * p1.x + 4.0F * p2.x - p3.x) * t2
                            + (-p0.x + 3.0F * p1.x - 3.0F * p2.x + p3.x) * t3),
                    0.5F * ((2.0F * p1.y) + (-p0.y + p2.y) * t + (2.0F * p0.y - 5.0F * p1.y + 4.0F * p2.y - p3.y) * t2
                            + (-p0.y + 3.0F * p1.y - 3.0F * p2.y + p3.y) * t3),
                    0.5F * ((2.0F * p1.z) + (-p0.z + p2.z) * t + (2.0F * p0.z - 5.0F * p1.z + 4.0F * p2.z - p3.z) * t2
                            + (-p0.z + 3.0F * p1.z - 3.0F * p2.z + p3.z) * t3));
        }
    }
}
