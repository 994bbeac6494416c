/*
 * Loads Wavefront OBJ meshes from resources, fan-triangulates every face and keeps the result as
 * flat float arrays, which are streamed into a triangle render type per texture on each draw. get
 * caches one model per location, so parsing happens only once until clearCache empties both
 * caches. load never throws and stores an empty model for a file it cannot read. Each vertex takes
 * eight floats (position, texture coordinate, normal), held both in one whole-mesh array and in
 * per-group arrays named by o and g lines. The render methods differ only in which arrays they
 * draw and which texture each array gets.
 */
package com.calletec.reforged.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.calletec.reforged.WarTechReforged;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Small immutable OBJ mesh loader for the old WarTech renderers. Geometry is
 * parsed and triangulated once, then written into the Minecraft buffers on
 * every render call.
 */
public final class LegacyObjModel {
    /**
     * Keyed by model location. A failed load is cached as an empty model too, so a broken file is
     * not read again until clearCache.
     */
    private static final Map<ResourceLocation, LegacyObjModel> CACHE = new ConcurrentHashMap<>();
    /**
     * One triangle render type per texture location, built lazily by renderVertices and dropped by
     * clearCache together with the models.
     */
    private static final Map<ResourceLocation, RenderType> TRIANGLE_RENDER_TYPES = new ConcurrentHashMap<>();

    /**
     * Whole mesh as consecutive triangles, with eight floats per vertex: x, y, z, u, v, nx, ny,
     * nz.
     */
    private final float[] vertices;
    /**
     * Maps each group name to that group's vertices in the same layout, in file order; groups that
     * got no faces are left out.
     */
    private final Map<String, float[]> groups;
    /**
     * Largest bounding-box extent over the three axes; 1 for a model that failed to load.
     */
    private final float maxDimension;
    /**
     * Bounding-box midpoint on each axis, in model units; 0 for a model that failed to load.
     */
    private final float centerX;
    private final float centerY;
    private final float centerZ;

    private LegacyObjModel(
            float[] vertices,
            Map<String, float[]> groups,
            float maxDimension,
            float centerX,
            float centerY,
            float centerZ
    ) {
        this.vertices = vertices;
        this.groups = groups;
        this.maxDimension = maxDimension;
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
    }

    public static LegacyObjModel get(ResourceLocation location) {
        return CACHE.computeIfAbsent(location, LegacyObjModel::load);
    }

    public static void clearCache() {
        CACHE.clear();
        TRIANGLE_RENDER_TYPES.clear();
    }

    /**
     * Returns the scale that maps the largest extent to desiredSize: an extent of 4 and a desired
     * size of 2 give 0.5. Near-zero or negative extents give 1 instead of a division; this
     * includes the negative infinity left by a file with no v lines.
     */
    public float autoScale(float desiredSize) {
        return maxDimension <= 0.0001F ? 1.0F : desiredSize / maxDimension;
    }

    public float maxDimension() {
        return maxDimension;
    }

    public float centerX() {
        return centerX;
    }

    public float centerY() {
        return centerY;
    }

    public float centerZ() {
        return centerZ;
    }

    public void render(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation texture,
            int packedLight, int packedOverlay) {
        renderVertices(vertices, poseStack, buffers, texture, packedLight, packedOverlay);
    }

    /**
     * Read-only view over the group keys; only groups that received faces appear.
     */
    public Set<String> groupNames() {
        return Collections.unmodifiableSet(groups.keySet());
    }

    public void renderPart(String name, PoseStack poseStack, MultiBufferSource buffers,
            ResourceLocation texture, int packedLight, int packedOverlay) {
        // Unknown names are skipped silently, so a misspelled part simply does not draw.
        float[] group = groups.get(name);
        if (group != null) {
            renderVertices(group, poseStack, buffers, texture, packedLight, packedOverlay);
        }
    }

    public void renderParts(Collection<String> names, PoseStack poseStack, MultiBufferSource buffers,
            ResourceLocation texture, int packedLight, int packedOverlay) {
        for (String name : names) {
            renderPart(name, poseStack, buffers, texture, packedLight, packedOverlay);
        }
    }

    public void renderTextured(PoseStack poseStack, MultiBufferSource buffers,
            Map<ResourceLocation, ? extends Collection<String>> texturedParts,
            ResourceLocation fallbackTexture, int packedLight, int packedOverlay) {
        renderTextured(poseStack, buffers, texturedParts, fallbackTexture, Set.of(), packedLight, packedOverlay);
    }

    /**
     * Draws only the listed groups, each with its map key's texture; groups missing from the map
     * are not drawn at all, unlike in renderTextured.
     */
    public void renderMapped(PoseStack poseStack, MultiBufferSource buffers,
            Map<ResourceLocation, ? extends Collection<String>> materials, int packedLight,
            int packedOverlay) {
        materials.forEach((texture, names) ->
                renderParts(names, poseStack, buffers, texture, packedLight, packedOverlay));
    }

    /**
     * Groups named in texturedParts draw with their mapped texture. Every other group draws with
     * fallbackTexture unless it is in hidden. A name listed under two textures is drawn twice, and
     * a name in hidden has no effect if it is also mapped.
     */
    public void renderTextured(PoseStack poseStack, MultiBufferSource buffers,
            Map<ResourceLocation, ? extends Collection<String>> texturedParts,
            ResourceLocation fallbackTexture, Set<String> hidden, int packedLight, int packedOverlay) {
        Set<String> rendered = new LinkedHashSet<>();
        texturedParts.forEach((texture, names) -> {
            renderParts(names, poseStack, buffers, texture, packedLight, packedOverlay);
            rendered.addAll(names);
        });
        // Walks the groups rather than the whole-mesh array, so the fallback pass covers exactly
        // the groups not drawn above.
        for (Map.Entry<String, float[]> group : groups.entrySet()) {
            if (!rendered.contains(group.getKey()) && !hidden.contains(group.getKey())) {
                renderVertices(group.getValue(), poseStack, buffers, fallbackTexture, packedLight,
                        packedOverlay);
            }
        }
    }

    /**
     * Writes each eight-float record as one vertex with opaque white color, the given overlay and
     * light, and its normal transformed by the current pose. The buffer is fetched once per call
     * from the texture's cached triangle render type.
     */
    private static void renderVertices(float[] vertices, PoseStack poseStack, MultiBufferSource buffers,
            ResourceLocation texture, int packedLight, int packedOverlay) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        VertexConsumer consumer = buffers.m_6299_(TRIANGLE_RENDER_TYPES.computeIfAbsent(
                texture, TriangleRenderType::create));
        for (int i = 0; i < vertices.length; i += 8) {
            // The v coordinate is flipped (1 - v) because OBJ texture coordinates start at the
            // bottom edge, while Minecraft textures start at the top.
            consumer.m_252986_(matrix, vertices[i], vertices[i + 1], vertices[i + 2])
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(vertices[i + 3], 1.0F - vertices[i + 4])
                    .m_86008_(packedOverlay)
                    .m_85969_(packedLight)
                    .m_252939_(normalMatrix, vertices[i + 5], vertices[i + 6], vertices[i + 7])
                    .m_5752_();
        }
    }

    /**
     * Render type that draws the OBJ meshes as triangles rather than quads.
     */
    private abstract static class TriangleRenderType extends RenderType {
        /**
         * The class is abstract and is not instantiated here; it exists so that create can use
         * RenderType's protected state builders from inside that hierarchy.
         */
        private TriangleRenderType(String name, VertexFormat format, VertexFormat.Mode mode,
                int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                Runnable setupState, Runnable clearState) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
        }

        private static RenderType create(ResourceLocation texture) {
            // The texture path decides the state. A path containing glass selects its own shader
            // and transparency shard and enables sort on upload. A path ending in su27_body.png
            // keeps the default transparency but gets its own shader. Every other texture shares
            // the third shader.
            String fileName = texture.m_135815_();
            boolean glass = fileName.contains("glass");
            boolean solidAircraft = fileName.endsWith("su27_body.png");
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(glass ? RenderStateShard.f_173066_
                            : solidAircraft ? RenderStateShard.f_173112_
                            : RenderStateShard.f_173114_)
                    .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                    .m_110685_(glass ? RenderStateShard.f_110139_ : RenderStateShard.f_110134_)
                    .m_110661_(RenderStateShard.f_110110_)
                    .m_110671_(RenderStateShard.f_110152_)
                    .m_110677_(RenderStateShard.f_110154_)
                    .m_110691_(true);
            // The name includes the full texture location, so each texture gets a distinct type;
            // the buffer size is 256 and affects-crumbling is set.
            return RenderType.m_173215_("wartech_obj_triangles_" + texture,
                    DefaultVertexFormat.f_85812_, VertexFormat.Mode.TRIANGLES, 256, true,
                    glass, state);
        }
    }

    /**
     * Parses the resource line by line. Any failure lands in the catch, where it is logged and
     * yields an empty model with extent 1 and center 0. Failures include a missing resource, a
     * malformed number, or a face index past the vertices read so far.
     */
    private static LegacyObjModel load(ResourceLocation location) {
        try {
            Resource resource = Minecraft.m_91087_().m_91098_().m_213713_(location).orElseThrow(
                    () -> new IllegalStateException("Missing WarTech OBJ " + location));
            List<Vec3> positions = new ArrayList<>();
            List<Vec2> textures = new ArrayList<>();
            List<Vec3> normals = new ArrayList<>();
            // Index 0 in each list is a placeholder, so OBJ's one-based indices address the lists
            // directly. Texture 0 doubles as the fallback UV, and normal 0 is never selected by
            // write.
            positions.add(new Vec3(0.0F, 0.0F, 0.0F));
            textures.add(new Vec2(0.0F, 0.0F));
            normals.add(new Vec3(0.0F, 1.0F, 0.0F));
            FloatBuilder faces = new FloatBuilder(16 * 1024);
            Map<String, FloatBuilder> grouped = new LinkedHashMap<>();
            // Faces that come before any o or g line collect under default; that group is dropped
            // later if it stays empty.
            String currentGroup = "default";
            grouped.put(currentGroup, new FloatBuilder(2 * 1024));

            float minX = Float.POSITIVE_INFINITY;
            float minY = Float.POSITIVE_INFINITY;
            float minZ = Float.POSITIVE_INFINITY;
            float maxX = Float.NEGATIVE_INFINITY;
            float maxY = Float.NEGATIVE_INFINITY;
            float maxZ = Float.NEGATIVE_INFINITY;

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    resource.m_215507_(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.charAt(0) == '#') {
                        continue;
                    }
                    // Tokens are split on any run of whitespace; the switch ignores every keyword
                    // it does not handle.
                    String[] tokens = line.split("\\s+");
                    switch (tokens[0]) {
                        case "v" -> {
                            // Missing coordinates read as 0 through parse; every position widens
                            // the bounding box tracked below.
                            Vec3 position = new Vec3(parse(tokens, 1), parse(tokens, 2), parse(tokens, 3));
                            positions.add(position);
                            minX = Math.min(minX, position.x);
                            minY = Math.min(minY, position.y);
                            minZ = Math.min(minZ, position.z);
                            maxX = Math.max(maxX, position.x);
                            maxY = Math.max(maxY, position.y);
                            maxZ = Math.max(maxZ, position.z);
                        }
                        case "vt" -> textures.add(new Vec2(parse(tokens, 1), parse(tokens, 2)));
                        // Supplied normals are normalized on read; a zero-length one becomes
                        // straight up (0, 1, 0).
                        case "vn" -> normals.add(new Vec3(parse(tokens, 1), parse(tokens, 2),
                                parse(tokens, 3)).normalized());
                        case "o", "g" -> {
                            // A bare o or g goes back to default. A repeated name reuses the
                            // existing builder, so separate blocks with the same name merge into
                            // one group.
                            currentGroup = tokens.length > 1 ? tokens[1] : "default";
                            grouped.computeIfAbsent(currentGroup, ignored -> new FloatBuilder(2 * 1024));
                        }
                        // Each face is written to the whole-mesh builder and to the current
                        // group's builder together.
                        case "f" -> triangulate(tokens, positions, textures, normals, faces,
                                grouped.get(currentGroup));
                        default -> {
                            // Ignore MTL references, smoothing groups, and surface parameters.
                        }
                    }
                }
            }

            // Extent is the longest bounding-box side: a box of 4 by 2 by 1 gives 4.
            float dimension = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
            Map<String, float[]> groups = new LinkedHashMap<>();
            // Only groups that received faces are copied out, in file order from the linked map.
            grouped.forEach((name, builder) -> {
                if (builder.size() > 0) {
                    groups.put(name, builder.toArray());
                }
            });
            WarTechReforged.LOGGER.debug("Loaded WarTech model {} with {} rendered vertices",
                    location, faces.size() / 8);
            return new LegacyObjModel(faces.toArray(), groups, dimension,
                    (minX + maxX) * 0.5F, (minY + maxY) * 0.5F, (minZ + maxZ) * 0.5F);
        } catch (Exception exception) {
            WarTechReforged.LOGGER.error("Failed to read legacy WarTech OBJ {}", location, exception);
            return new LegacyObjModel(new float[0], Map.of(), 1.0F, 0.0F, 0.0F, 0.0F);
        }
    }

    /**
     * Triangulates as a fan around the first vertex: a face with vertices 1 2 3 4 becomes (1,2,3)
     * and (1,3,4), and faces with fewer than three vertices are skipped. Each triangle's fallback
     * normal is the normalized cross product of its two edges from the first vertex, so the
     * winding order sets its direction.
     */
    private static void triangulate(
            String[] tokens,
            List<Vec3> positions,
            List<Vec2> textures,
            List<Vec3> normals,
            FloatBuilder combined,
            FloatBuilder group
    ) {
        if (tokens.length < 4) {
            return;
        }
        // Indices resolve against the list sizes at this point, so negative indices count back
        // from the vertices already read.
        Index first = index(tokens[1], positions.size(), textures.size(), normals.size());
        for (int i = 2; i < tokens.length - 1; i++) {
            Index second = index(tokens[i], positions.size(), textures.size(), normals.size());
            Index third = index(tokens[i + 1], positions.size(), textures.size(), normals.size());
            Vec3 a = positions.get(first.position);
            Vec3 b = positions.get(second.position);
            Vec3 c = positions.get(third.position);
            Vec3 faceNormal = b.subtract(a).cross(c.subtract(a)).normalized();
            write(first, positions, textures, normals, faceNormal, combined, group);
            write(second, positions, textures, normals, faceNormal, combined, group);
            write(third, positions, textures, normals, faceNormal, combined, group);
        }
    }

    /**
     * Uses the referenced UV and normal only when the index is above 0 and in range. Otherwise it
     * writes the placeholder UV (0, 0) and the triangle's face normal. The same record goes to
     * every builder passed in.
     */
    private static void write(
            Index index,
            List<Vec3> positions,
            List<Vec2> textures,
            List<Vec3> normals,
            Vec3 faceNormal,
            FloatBuilder... groups
    ) {
        Vec3 position = positions.get(index.position);
        Vec2 uv = index.texture > 0 && index.texture < textures.size()
                ? textures.get(index.texture)
                : textures.get(0);
        Vec3 normal = index.normal > 0 && index.normal < normals.size()
                ? normals.get(index.normal)
                : faceNormal;
        for (FloatBuilder group : groups) {
            group.add(position.x, position.y, position.z, uv.x, uv.y, normal.x, normal.y, normal.z);
        }
    }

    /**
     * Splits with limit -1 so empty fields are kept: 3//2 gives position 3, texture 0 (none) and
     * normal 2, while a bare 3 gives only a position.
     */
    private static Index index(String token, int positionCount, int textureCount, int normalCount) {
        String[] parts = token.split("/", -1);
        int position = resolve(parts[0], positionCount);
        int texture = parts.length > 1 && !parts[1].isEmpty() ? resolve(parts[1], textureCount) : 0;
        int normal = parts.length > 2 && !parts[2].isEmpty() ? resolve(parts[2], normalCount) : 0;
        return new Index(position, texture, normal);
    }

    /**
     * Negative values count from the end. With the placeholder plus four positions, size is 5, so
     * -1 resolves to 4, the last position read.
     */
    private static int resolve(String raw, int size) {
        int value = Integer.parseInt(raw);
        return value < 0 ? size + value : value;
    }

    /**
     * Absent components default to 0 rather than throwing; a malformed number still throws and
     * fails the whole load.
     */
    private static float parse(String[] tokens, int index) {
        return index < tokens.length ? Float.parseFloat(tokens[index]) : 0.0F;
    }

    private record Index(int position, int texture, int normal) {}
    private record Vec2(float x, float y) {}
    private record Vec3(float x, float y, float z) {
        private Vec3 subtract(Vec3 other) {
            return new Vec3(x - other.x, y - other.y, z - other.z);
        }

        private Vec3 cross(Vec3 other) {
            return new Vec3(y * other.z - z * other.y,
                    z * other.x - x * other.z,
                    x * other.y - y * other.x);
        }

        /**
         * Lengths below 1e-7 map to straight up (0, 1, 0); this covers degenerate triangles and
         * zero normals.
         */
        private Vec3 normalized() {
            float length = (float) Math.sqrt(x * x + y * y + z * z);
            return length < 0.0000001F
                    ? new Vec3(0.0F, 1.0F, 0.0F)
                    : new Vec3(x / length, y / length, z / length);
        }
    }

    /**
     * Growable float array. add grows the storage to double its capacity or to the exact fit,
     * whichever is larger: from 2048 with 2044 used, adding 8 grows it to 4096. toArray copies
     * only the used part.
     */
    private static final class FloatBuilder {
        private float[] values;
        private int size;

        private FloatBuilder(int initialCapacity) {
            values = new float[initialCapacity];
        }

        private void add(float... additions) {
            if (size + additions.length > values.length) {
                float[] expanded = new float[Math.max(values.length * 2, size + additions.length)];
                System.arraycopy(values, 0, expanded, 0, size);
                values = expanded;
            }
            System.arraycopy(additions, 0, values, size, additions.length);
            size += additions.length;
        }

        private int size() {
            return size;
        }

        private float[] toArray() {
            float[] result = new float[size];
            System.arraycopy(values, 0, result, 0, size);
            return result;
        }
    }
}
