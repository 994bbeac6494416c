/*
 * Loads an OBJ mesh and a JSON scene graph for one asset id from the mod's resources, keeps one
 * instance per id, and draws the scene's node tree with fixed-function OpenGL under a pose
 * supplied by the caller. Each render walks every root twice: the first pass draws parts that are
 * not blended and the second draws the blended ones. Each walk pushes and pops its own node
 * matrices from the pose, and a visibility predicate can prune nodes. Parts with morph data are
 * drawn vertex by vertex from weighted deltas instead of from their OBJ group.
 */
package com.calletec.wartecmod.port.client;

import com.google.gson.Gson;
import com.calletec.wartecmod.port.entity.AnimatedAssetScene;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** Driver for one authored modern-vehicle animation rig. */
final class AnimatedModernModel
{
    /**
     * Keyed by asset id. Entries persist until reload clears them, after which the next get parses
     * both files again.
     */
    private static final Map<String, AnimatedModernModel> CACHE = new HashMap<>();
    final AnimatedAssetScene scene;
    private final LegacyObjModel mesh;
    private final FloatBuffer matrix = BufferUtils.createFloatBuffer(16);

    /**
     * The id is the path stem for both the .obj and the .json resource. A missing JSON surfaces as
     * IllegalStateException, which leaves no entry in the cache when thrown inside
     * computeIfAbsent.
     */
    private AnimatedModernModel(String id)
    {
        String resource = "models/modern_animated/" + id;
        this.mesh = new LegacyObjModel(resource + ".obj");
        try (InputStreamReader stream = new InputStreamReader(
                Minecraft.func_71410_x().func_110442_L()
                        .func_110536_a(new ResourceLocation("wartecmod", resource + ".json")).func_110527_b(),
                StandardCharsets.UTF_8))
        {
            this.scene = new Gson().fromJson(stream, AnimatedAssetScene.class);
        }
        catch (IOException ex)
        {
            throw new IllegalStateException("Missing animated asset " + id, ex);
        }
    }

    static AnimatedModernModel get(String id)
    {
        return CACHE.computeIfAbsent(id, AnimatedModernModel::new);
    }

    static void reload()
    {
        CACHE.clear();
    }

    void render(AnimatedAssetScene.Pose pose, Predicate<String> visible)
    {
        for (int root : this.scene.roots) this.renderNode(root, pose, visible, false);
        for (int root : this.scene.roots) this.renderNode(root, pose, visible, true);
    }

    void renderAll()
    {
        this.render(this.scene.pose(), name -> true);
    }

    private void renderNode(int id, AnimatedAssetScene.Pose pose, Predicate<String> visible, boolean translucent)
    {
        AnimatedAssetScene.Node node = this.scene.nodes[id];
        // Returning before the push also skips the children, so hiding a node hides its whole
        // subtree.
        if (!visible.test(node.name)) return;
        GL11.glPushMatrix();
        matrix.clear();
        // flip sets the limit to the count just written and rewinds to zero, so glMultMatrix reads
        // the new values from the start.
        matrix.put(pose.matrix(id)).flip();
        GL11.glMultMatrix(matrix);
        if (node.mesh >= 0) for (AnimatedAssetScene.Part part : this.scene.meshes[node.mesh])
        {
            // Each pass keeps only the parts whose blend status matches it, so a visible part is
            // drawn in exactly one of the two passes.
            if ("BLEND".equals(part.alphaMode) != translucent) continue;
            // Pushing these attribute groups lets the pop at the end of the part undo the cull,
            // blend, depth-mask and alpha-test changes made below.
            GL11.glPushAttrib(GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);
            if (part.doubleSided) GL11.glDisable(GL11.GL_CULL_FACE);
            if ("BLEND".equals(part.alphaMode))
            {
                GL11.glEnable(GL11.GL_BLEND);
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                // Blended parts are depth-tested but write no depth, so translucent parts drawn
                // after them still show through.
                GL11.glDepthMask(false);
            }
            else
            {
                GL11.glDisable(GL11.GL_BLEND);
                GL11.glDepthMask(true);
            }
            // Only OPAQUE turns alpha testing off. Other non-BLEND modes keep whatever alpha-test
            // state was already active.
            if ("OPAQUE".equals(part.alphaMode)) GL11.glDisable(GL11.GL_ALPHA_TEST);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(
                    new ResourceLocation("wartecmod", part.texture));
            if (part.morph == null) this.mesh.renderPart(part.group);
            else renderMorph(part.morph, pose.weights[id]);
            GL11.glPopAttrib();
        }
        for (int child : node.children) this.renderNode(child, pose, visible, translucent);
        GL11.glPopMatrix();
    }

    /**
     * Each indexed vertex is rebuilt as its base value plus weighted target deltas. For example,
     * base y 1 with weight 0.5 and delta y 2 gives y 2. Targets beyond the shorter of weights and
     * positionDeltas are ignored.
     */
    private static void renderMorph(AnimatedAssetScene.Morph m, float[] weights)
    {
        GL11.glBegin(GL11.GL_TRIANGLES);
        for (int vertex : m.indices)
        {
            float[] p = m.positions[vertex], n = m.normals[vertex];
            float x = p[0], y = p[1], z = p[2], nx = n[0], ny = n[1], nz = n[2];
            for (int k = 0; k < Math.min(weights.length, m.positionDeltas.length); k++)
            {
                float w = weights[k];
                float[] dp = m.positionDeltas[k][vertex], dn = m.normalDeltas[k][vertex];
                x += w * dp[0];
                y += w * dp[1];
                z += w * dp[2];
                nx += w * dn[0];
                ny += w * dn[1];
                nz += w * dn[2];
            }
            // Flooring the squared length at 1e-10 keeps a normal whose deltas cancel to zero from
            // causing a division by zero.
            float length = (float) Math.sqrt(Math.max(1.0E-10D, nx * nx + ny * ny + nz * nz));
            GL11.glNormal3f(nx / length, ny / length, nz / length);
            GL11.glTexCoord2f(m.uvs[vertex][0], m.uvs[vertex][1]);
            GL11.glVertex3f(x, y, z);
        }
        GL11.glEnd();
    }
}
