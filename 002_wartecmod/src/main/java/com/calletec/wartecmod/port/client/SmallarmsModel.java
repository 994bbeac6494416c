/*
 * Loads a weapon model by key from a JSON resource under models/infantry/imported, compiles every
 * mesh primitive into a GL display list, sets up filtering on its material textures, and caches
 * the result per key through named(), which get() chooses from the item. frame() turns the item's
 * NBT action state into a solved Pose wrapped in a Frame, or hands off to ArsenalAnimation when
 * the JSON has "arsenal". render() then walks the nodes, applies each mesh node's world matrix and
 * calls its lists under the right material. The constructor and clear() issue GL calls, so they
 * need a current GL context; clear() also resets SmallarmsMaterial and WeaponHands.
 */
package com.calletec.wartecmod.port.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/**
 * A weapon model loaded from an exported JSON file (with optional binary geometry), compiled into
 * immediate-mode display lists.
 */
public final class SmallarmsModel {
    /**
     * Keyed by the model key given to named(); an entry stays until clear() deletes its display
     * lists.
     */
    private static final Map<String, SmallarmsModel> cache = new HashMap<>();
    final JsonObject data;
    final JsonArray nodes, materials;
    final JsonObject animations;
    /**
     * Indexed as [mesh][primitive]; materialIds and extents use the same shape, so index j means
     * the same primitive in all three.
     */
    final int[][] lists;
    final int[][] materialIds;
    /**
     * An "extent" of 1.0 is used when the primitive has none; render() drops primitives below
     * 0.018 for distant arsenal models.
     */
    final float[][] extents;
    /**
     * A single 16-float buffer that every render() call reuses to pass each node's world matrix to
     * GL.
     */
    private static final java.nio.FloatBuffer m = org.lwjgl.BufferUtils.createFloatBuffer(16);
    /**
     * Insertion order lets inventoryFrame() evict the oldest key once 64 entries exist.
     */
    private final LinkedHashMap<String, Frame> guiFrames = new LinkedHashMap<>();
    public final String key;
    /**
     * Remains all zeros unless the model JSON has "arsenal".
     */
    final double[] gripOffset = new double[3];
    /**
     * Read by render() for every instance; when it is set, arsenal models skip their small
     * primitives.
     */
    public static boolean distant;

    private SmallarmsModel(String key) {
        this.key = key;
        // For example, key "ak74_m_art_v4" reads
        // wartecmod:models/infantry/imported/ak74_m_art_v4.json. A read failure becomes
        // IllegalStateException, so named() caches nothing for that key.
        try (Reader reader = new InputStreamReader(Minecraft.func_71410_x().func_110442_L().func_110536_a(new net.minecraft.util.ResourceLocation("wartecmod", "models/infantry/imported/" + key + ".json")).func_110527_b(), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) { throw new IllegalStateException("Cannot load " + key, e); }
        // Stays null without "binary"; compile() reads it only for primitives that carry an
        // "offset", and those need the binary file.
        byte[] geometry = null;
        if (data.has("binary")) {
            try (InputStream stream = Minecraft.func_71410_x().func_110442_L().func_110536_a(new net.minecraft.util.ResourceLocation(data.get("binary").getAsString())).func_110527_b()) { geometry = org.apache.commons.io.IOUtils.toByteArray(stream); } catch (IOException e) { throw new IllegalStateException(e); }
        }
        nodes = data.getAsJsonArray("nodes");
        materials = data.getAsJsonArray("materials");
        animations = data.getAsJsonObject("animations");
        JsonArray meshes = data.getAsJsonArray("meshes");
        lists = new int[meshes.size()][]; materialIds = new int[meshes.size()][]; extents = new float[meshes.size()][];
        for (int m = 0; m < meshes.size(); m++) {
            JsonArray primitives = meshes.get(m).getAsJsonArray();
            lists[m] = new int[primitives.size()]; materialIds[m] = new int[primitives.size()]; extents[m] = new float[primitives.size()];
            for (int j = 0; j < primitives.size(); j++) {
                JsonObject p = primitives.get(j).getAsJsonObject();
                // Index into the "materials" array, resolved during render().
                materialIds[m][j] = p.get("material").getAsInt();
                extents[m][j] = p.has("extent") ? p.get("extent").getAsFloat() : 1.0F;
                lists[m][j] = compile(p, geometry);
            }
        }
        // Binding each material texture below changes the 2D binding, so the previous one is saved
        // here and restored afterwards.
        int old = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        // Build mipmaps and set filtering for every material texture; pixel-style models keep nearest magnification.
        for (JsonElement e : materials) {
            JsonObject m = e.getAsJsonObject();
            for (String map : new String[]{ "base", "normal", "orm" }) {
                if (m.has(map)) {
                    Minecraft.func_71410_x().func_110434_K().func_110577_a(new net.minecraft.util.ResourceLocation(m.get(map).getAsString()));
                    // Mipmap levels are generated only on GL 3.0. Otherwise a non-mipmap
                    // minification filter is set, because a mipmap filter on a texture without
                    // levels would leave it incomplete.
                    if (org.lwjgl.opengl.GLContext.getCapabilities().OpenGL30) {
                        org.lwjgl.opengl.GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
                        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, data.has("pixel_style") ? GL11.GL_NEAREST_MIPMAP_LINEAR : GL11.GL_LINEAR_MIPMAP_LINEAR);
                    } else {
                        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
                    }
                    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, data.has("pixel_style") ? GL11.GL_NEAREST : GL11.GL_LINEAR);
                }
            }
        }
        GlStateManager.func_179144_i(old);
        if (data.has("arsenal")) {
            // The grip point is read from the bind pose (no clip sampled), so the offset depends
            // only on the model file.
            com.calletec.wartecmod.port.infantry.InfantryAnimation.Pose bind = new com.calletec.wartecmod.port.infantry.InfantryAnimation.Pose(nodes);
            bind.solve();
            double[] grip = bind.point("Grip_R");
            // Offset that moves the bind-pose right grip onto the fixed hand point.
            gripOffset[0] = 0.012 - grip[0]; gripOffset[1] = -0.075 - grip[1]; gripOffset[2] = 0.112 - grip[2];
        }
        InfantryMesh.prepareCase();
    }

    /**
     * Returns one display list of GL_TRIANGLES. The binary path treats each vertex as 48 bytes: 12
     * little-endian floats holding position, normal, UV and four extra values. Its 4-byte indices
     * follow straight after the vertex block. For example, offset 0 and vertexCount 100 put the
     * indices at byte 4800, and index 5 reads its vertex row at byte 240.
     */
    private static int compile(JsonObject p, byte[] g) {
        if (p.has("offset")) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(g).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            int offset = p.get("offset").getAsInt(), v = p.get("vertexCount").getAsInt(), count = p.get("indexCount").getAsInt(), indices = offset + v * 48;
            int id = GL11.glGenLists(1);
            GL11.glNewList(id, GL11.GL_COMPILE);
            GL11.glBegin(GL11.GL_TRIANGLES);
            // Each index emits one vertex, so indexCount must be a multiple of three for whole
            // triangles.
            for (int at = 0; at < count; at++) {
                int row = offset + b.getInt(indices + at * 4) * 48;
                // Normal and texture coordinates are set before glVertex3f, because the vertex
                // call takes the current attributes.
                GL11.glNormal3f(b.getFloat(row + 12), b.getFloat(row + 16), b.getFloat(row + 20));
                GL11.glTexCoord2f(b.getFloat(row + 24), b.getFloat(row + 28));
                // The four extra floats go to texture unit 7, and only when GL 2.0 is available.
                if (org.lwjgl.opengl.GLContext.getCapabilities().OpenGL20) GL13.glMultiTexCoord4f(GL13.GL_TEXTURE7, b.getFloat(row + 32), b.getFloat(row + 36), b.getFloat(row + 40), b.getFloat(row + 44));
                GL11.glVertex3f(b.getFloat(row), b.getFloat(row + 4), b.getFloat(row + 8));
            }
            GL11.glEnd();
            GL11.glEndList();
            return id;
        }
        int id = GL11.glGenLists(1);
        GL11.glNewList(id, GL11.GL_COMPILE);
        // The JSON path uses the same layout: 12 floats per vertex in a flat array, with indices
        // read three at a time.
        JsonArray v = p.getAsJsonArray("vertices");
        JsonArray indices = p.getAsJsonArray("indices");
        GL11.glBegin(GL11.GL_TRIANGLES);
        for (int at = 0; at < indices.size(); at += 3) for (int k = 0; k < 3; k++) {
            // For example, index 3 starts at element 36.
            int i = indices.get(at + k).getAsInt() * 12;
            GL11.glNormal3f(v.get(i + 3).getAsFloat(), v.get(i + 4).getAsFloat(), v.get(i + 5).getAsFloat());
            GL11.glTexCoord2f(v.get(i + 6).getAsFloat(), v.get(i + 7).getAsFloat());
            if (org.lwjgl.opengl.GLContext.getCapabilities().OpenGL20) GL13.glMultiTexCoord4f(GL13.GL_TEXTURE7, v.get(i + 8).getAsFloat(), v.get(i + 9).getAsFloat(), v.get(i + 10).getAsFloat(), v.get(i + 11).getAsFloat());
            GL11.glVertex3f(v.get(i).getAsFloat(), v.get(i + 1).getAsFloat(), v.get(i + 2).getAsFloat());
        }
        GL11.glEnd();
        GL11.glEndList();
        return id;
    }

    /**
     * Modern arsenal guns load "<Arsenal.key>_139". The RPK uses its LOD file when distant is
     * true, and every other gun falls back to "ak74_m_art_v4".
     */
    public static SmallarmsModel get(ItemStack gun, boolean distant) {
        return com.calletec.wartecmod.port.infantry.Arsenal.modern(gun)
            ? named(com.calletec.wartecmod.port.infantry.Arsenal.key(gun) + "_139")
            : gun.func_77973_b() == com.calletec.wartecmod.port.infantry.InfantryContent.RPK ? named(distant ? "rpk_art_v3_lod" : "rpk_art_v3") : named("ak74_m_art_v4");
    }
    /**
     * Always the full-detail variant.
     */
    public static SmallarmsModel first(ItemStack gun) { return get(gun, false); }
    /**
     * Builds the model on the first request. If the constructor throws, nothing is stored, and the
     * next call tries again.
     */
    private static SmallarmsModel named(String key) {
        SmallarmsModel m = cache.get(key);
        if (m == null) { m = new SmallarmsModel(key); cache.put(key, m); }
        return m;
    }
    public static void clear() {
        // The display list ids can only be reached through cached models, so they are deleted
        // before the cache is emptied.
        for (SmallarmsModel m : cache.values()) for (int[] group : m.lists) for (int id : group) GL11.glDeleteLists(id, 1);
        cache.clear();
        SmallarmsMaterial.clear();
        WeaponHands.clear();
    }

    /** Snapshot posed to a render frame time. */
    public static final class Frame {
        public final com.calletec.wartecmod.port.infantry.InfantryAnimation.Pose pose;
        public final String clip;
        public final double time;
        public final boolean authored;
        /**
         * Frames made with this constructor have authored set to false.
         */
        Frame(com.calletec.wartecmod.port.infantry.InfantryAnimation.Pose pose, String clip, double time) { this(pose, clip, time, false); }
        Frame(com.calletec.wartecmod.port.infantry.InfantryAnimation.Pose pose, String clip, double time, boolean authored) { this.pose = pose; this.clip = clip; this.time = time; this.authored = authored; }
        /**
         * Reads the named point from the pose; frame() solves the pose before building a Frame.
         */
        public net.minecraft.util.math.Vec3d socket(String name) { double[] p = pose.point(name); return new net.minecraft.util.math.Vec3d(p[0], p[1], p[2]); }
    }

    private JsonObject clip(String name) {
        // Returns null when the model has no clip of that name.
        return animations.has(name) ? animations.getAsJsonObject(name) : null;
    }

    /** Static inventory pose, memoized by display state. */
    public Frame inventoryFrame(ItemStack gun) {
        // The key covers every display state that changes the static pose. The "arsenal:" prefix
        // keeps it apart from the other key format, which shares the same guiFrames map.
        if (com.calletec.wartecmod.port.infantry.Arsenal.modern(gun)) {
            String authored = "arsenal:" + (com.calletec.wartecmod.port.infantry.InfantryWeapons.ammunition(gun) > 0) + ":" + com.calletec.wartecmod.port.infantry.InfantryWeapons.loaded(gun).func_190926_b()
                + ":" + com.calletec.wartecmod.port.infantry.InfantryWeapons.view(gun).func_74767_n("Bipod") + ":" + com.calletec.wartecmod.port.infantry.InfantryWeapons.view(gun).func_74767_n("NoStock")
                + ":" + com.calletec.wartecmod.port.infantry.InfantryWeapons.view(gun).func_74762_e("Optic") + ":" + com.calletec.wartecmod.port.infantry.InfantryWeapons.view(gun).func_74767_n("Foregrip");
            Frame cached = guiFrames.get(authored);
            // Built with partial 0 and no animation. Once 64 entries exist, the first-inserted key
            // is removed before the new one goes in, so the map never holds more than 64.
            if (cached == null) { cached = frame(gun, 0, false, false); if (guiFrames.size() >= 64) guiFrames.remove(guiFrames.keySet().iterator().next()); guiFrames.put(authored, cached); }
            return cached;
        }
        NBTTagCompound n = com.calletec.wartecmod.port.infantry.InfantryWeapons.view(gun);
        // Key fields: Auto, Foregrip, NoStock, Optic, Suppressor, Bipod, and whether the Magazine
        // count is positive.
        String key = n.func_74767_n("Auto") + ":" + n.func_74767_n("Foregrip") + ":" + n.func_74767_n("NoStock") + ":" + n.func_74762_e("Optic") + ":" + n.func_74767_n("Suppressor") + ":" + n.func_74767_n("Bipod") + ":" + (n.func_74775_l("Magazine").func_74771_c("Count") > 0);
        Frame value = guiFrames.get(key);
        if (value == null) { value = frame(gun, 0, false, false); if (guiFrames.size() >= 64) guiFrames.remove(guiFrames.keySet().iterator().next()); guiFrames.put(key, value); }
        return value;
    }

    public Frame frame(ItemStack gun, float partial, boolean animate) {
        return frame(gun, partial, animate, false);
    }

    public Frame frame(ItemStack gun, float partial, boolean animate, boolean fps) {
        if (data.has("arsenal")) return ArsenalAnimation.frame(this, gun, partial, animate, fps);
        NBTTagCompound n = com.calletec.wartecmod.port.infantry.InfantryWeapons.view(gun);
        // Current world time in ticks, plus the partial tick; it is 0 when no world is loaded.
        double now = Minecraft.func_71410_x().field_71441_e == null ? 0 : Minecraft.func_71410_x().field_71441_e.func_82737_E() + partial;
        // Ticks since ActionStart, clamped to [0, Duration]. For example, Duration 40, ActionStart
        // 100 and now 150.5 give 50.5, which is clamped to 40.
        double tick = Math.max(0, Math.min(n.func_74762_e("Duration"), now - n.func_74763_f("ActionStart")));
        String action = animate ? n.func_74779_i("Action") : "";
        // Picks the clip from the action; an unknown action or no action plays Idle.
        String name = action.equals("reload") ? (n.func_74767_n("EmptyReload") ? "ReloadEmpty" : "ReloadTactical")
            : action.equals("charge") ? "BoltCycle" : action.equals("inspect") ? "Inspect" : action.equals("draw") ? "Equip"
            : action.equals("bipod") ? (n.func_74767_n("Bipod") ? "BipodUnfold" : "BipodFold") : "Idle";
        // Converts ticks into clip seconds. Idle loops over 2 s of world time, inspect maps 64
        // ticks onto 4 s, and draw maps 12 ticks onto 0.8 s (tick 6 gives 0.4). Other actions go
        // through clipTime.
        double time = action.isEmpty() ? now / 20 % 2 : action.equals("inspect") ? tick / 64 * 4 : action.equals("draw") ? tick / 12 * 0.8
            : com.calletec.wartecmod.port.infantry.InfantryAnimation.clipTime(action, tick, n.func_74767_n("EmptyReload"));
        // Only while idle: for 7 ticks after a dry fire, DryFire replaces Idle, with the age
        // converted to seconds.
        if (animate && action.isEmpty() && SmallarmsSound.dryAge(gun, partial) < 7) { name = "DryFire"; time = SmallarmsSound.dryAge(gun, partial) / 20; }
        com.calletec.wartecmod.port.infantry.InfantryAnimation.Pose pose = new com.calletec.wartecmod.port.infantry.InfantryAnimation.Pose(nodes);
        com.calletec.wartecmod.port.infantry.InfantryAnimation.sample(pose, clip(name), time, false);
        double age = InfantryClient.shotAge(gun, partial);
        // The Fire clip is layered on for 1.9 ticks in first person and 8 ticks otherwise. In
        // first person, 1.9 ticks span 0.4 s of the clip, so age 0.95 samples 0.2.
        if (animate && age >= 0 && age < (fps ? 1.9 : 8) && action.isEmpty()) {
            int root = pose.find("Root"), hand = pose.find("SupportHandTarget");
            double[] rt = pose.t[root].clone(), rr = pose.r[root].clone(), ht = pose.t[hand].clone(), hr = pose.r[hand].clone();
            com.calletec.wartecmod.port.infantry.InfantryAnimation.sample(pose, clip("Fire"), fps ? age / 1.9 * 0.4 : age / 20, true);
            // In first person, Root and SupportHandTarget go back to their pre-fire transforms, so
            // the fire clip cannot move them.
            if (fps) { pose.t[root] = rt; pose.r[root] = rr; pose.t[hand] = ht; pose.r[hand] = hr; }
        }
        // Zero scale hides these nodes; render() also skips meshes under Case* and MuzzleFlash
        // nodes.
        for (String hidden : new String[]{ "Case", "Case_2", "Case_3", "MuzzleFlash" }) {
            int i = pose.find(hidden); if (i >= 0) pose.s[i] = new double[3];
        }
        // Outside a reload, the spare ReloadMagazine is always hidden, and the Magazine is hidden
        // only when nothing is loaded.
        if (com.calletec.wartecmod.port.infantry.InfantryContent.weapon(gun) && !action.equals("reload")) {
            if (com.calletec.wartecmod.port.infantry.InfantryWeapons.loaded(gun).func_190926_b()) pose.s[pose.find("Magazine")] = new double[3];
            pose.s[pose.find("ReloadMagazine")] = new double[3];
        }
        // Outside the bipod action, the fold or unfold pose sampled at 1.8 holds the legs in their
        // current state.
        if (!action.equals("bipod") && pose.find("Bipod_L") >= 0) com.calletec.wartecmod.port.infantry.InfantryAnimation.sample(pose, clip(n.func_74767_n("Bipod") ? "BipodUnfoldPose" : "BipodFoldPose"), 1.8, false);
        int selector = pose.find("Selector");
        double modeAge = InfantrySoundAge(gun, partial, animate);
        // For 14 ticks after a selector change, SelectorCycle is sampled on a separate pose (from
        // 0 if Auto, 0.7 if not, plus the age in seconds). Only the selector rotation is copied
        // across.
        if (modeAge < 14) {
            com.calletec.wartecmod.port.infantry.InfantryAnimation.Pose lever = new com.calletec.wartecmod.port.infantry.InfantryAnimation.Pose(nodes);
            com.calletec.wartecmod.port.infantry.InfantryAnimation.sample(lever, clip("SelectorCycle"), (n.func_74767_n("Auto") ? 0 : 0.7) + modeAge / 20, false);
            pose.r[selector] = lever.r[selector];
        } else {
            // When settled, Auto composes a rotation about X whose half-angle is a; semi composes
            // the identity.
            double a = n.func_74767_n("Auto") ? Math.asin(-0.17410808801651) : 0;
            pose.r[selector] = com.calletec.wartecmod.port.infantry.InfantryAnimation.quat(pose.r[selector], new double[]{ Math.sin(a), 0, 0, Math.cos(a) });
        }
        // Hides every node named Stock, not just the first one.
        if (!com.calletec.wartecmod.port.infantry.InfantryAttachments.stock(gun)) for (int i = 0; i < pose.names.length; i++) if (pose.names[i].equals("Stock")) pose.s[i] = new double[3];
        // A foregrip lowers the idle support hand by 0.05 in Y.
        if (com.calletec.wartecmod.port.infantry.InfantryAttachments.grip(gun) && action.isEmpty()) { int hand = pose.find("SupportHandTarget"); if (hand >= 0) pose.t[hand][1] -= 0.05; }
        // All local t/r/s edits come before solve(); render() and socket() read the solved result.
        pose.solve();
        return new Frame(pose, name, time);
    }

    /**
     * Returns 100 when not animating, so frame() takes the static selector branch.
     */
    private static double InfantrySoundAge(ItemStack gun, float partial, boolean animate) {
        return animate ? Math.max(0, SmallarmsSound.selectorAge(gun, partial)) : 100;
    }

    /** Draws the model's meshes, or only those under the named node when one is given. */
    public void render(Frame f, boolean firstPerson, String only) {
        // glColor4f changes the current colour for each primitive, so CURRENT_BIT is saved here,
        // popped at the end, and then forced back to white.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT);
        for (int i = 0; i < nodes.size(); i++) {
            JsonObject node = nodes.get(i).getAsJsonObject();
            if (!node.has("mesh")) continue;
            String parent = f.pose.parent[i] >= 0 ? f.pose.names[f.pose.parent[i]] : "";
            if (only != null) {
                boolean contains = false;
                // Walks from the node up through its ancestors, including the node itself, until
                // the parent index is negative.
                for (int a = i; a >= 0; a = f.pose.parent[a]) if (f.pose.names[a].equals(only)) { contains = true; break; }
                if (!contains) continue;
            } else if (parent.startsWith("Case") || parent.equals("MuzzleFlash")) continue;
            double[] world = f.pose.world[i];
            // Adds up the absolute values of the first two columns of the column-major
            // rotation/scale block. A node hidden through zero scale, or under a zero-scaled
            // ancestor, gives 0 and is skipped.
            double scale = Math.abs(world[0]) + Math.abs(world[1]) + Math.abs(world[2]) + Math.abs(world[4]) + Math.abs(world[5]) + Math.abs(world[6]);
            if (scale < 1.0E-5) continue;
            // The node matrix is pushed here and popped after its primitives, so nodes do not add
            // up each other's transforms.
            m.clear(); for (double v : world) m.put((float) v); m.flip(); GlStateManager.func_179094_E(); GL11.glMultMatrix(m);
            int mesh = node.get("mesh").getAsInt();
            for (int j = 0; j < lists[mesh].length; j++) {
                if (distant && data.has("arsenal") && extents[mesh][j] < 0.018F) continue;
                JsonObject mat = materials.get(materialIds[mesh][j]).getAsJsonObject();
                boolean textured = mat.has("base");
                // Untextured materials turn texturing off; it is turned back on after the loop.
                if (textured) { GlStateManager.func_179098_w(); Minecraft.func_71410_x().func_110434_K().func_110577_a(new net.minecraft.util.ResourceLocation(mat.get("base").getAsString())); }
                else GlStateManager.func_179090_x();
                JsonArray color = mat.getAsJsonArray("color");
                GL11.glColor4f(color.get(0).getAsFloat(), color.get(1).getAsFloat(), color.get(2).getAsFloat(), color.get(3).getAsFloat());
                // The normal/ORM shader is tried only for textured materials; end() always
                // receives the result.
                boolean shader = textured && SmallarmsMaterial.begin(mat.has("normal") ? mat.get("normal").getAsString() : null, mat.has("orm") ? mat.get("orm").getAsString() : null);
                GL11.glCallList(lists[mesh][j]);
                SmallarmsMaterial.end(shader);
            }
            GlStateManager.func_179121_F();
        }
        GlStateManager.func_179098_w();
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1, 1, 1, 1);
    }
}
