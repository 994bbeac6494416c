/*
 * Loads a launcher vehicle's OBJ mesh and JSON scene graph once per resource name and draws the
 * node tree with fixed-function OpenGL. render gets a pose from TelLaunchGeometry for deployment
 * and launch progress, then walks the tree. During the walk a bitmask hides missiles, wheel nodes
 * get roll and steering rotations, and an exhaust is drawn on the firing missile once ignition is
 * reached. Driving and exhaust state live in instance fields read during that walk, so
 * setDrivingPose must come before the render it should affect. renderDetached draws only the
 * missile subtree, for flight after separation.
 */
package com.calletec.wartecmod.port.client;

import com.google.gson.Gson;
import com.calletec.wartecmod.port.entity.AnimatedAssetScene;
import com.calletec.wartecmod.port.entity.StrategicSystemProfile;
import com.calletec.wartecmod.port.entity.TelLaunchGeometry;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Rendering driver for one animated TEL asset.
 */
final class AnimatedStrategicModel
{
    /**
     * One instance per resource name, kept until reload clears the map.
     */
    private static final Map<String,AnimatedStrategicModel> CACHE = new HashMap<>();
    private final AnimatedAssetScene scene;
    private final LegacyObjModel mesh;
    private final FloatBuffer matrix = BufferUtils.createFloatBuffer(16);
    /**
     * Ticks since ignition plus one, or zero for no exhaust. renderContents reads it together with
     * exhaustNode, which serves as a name prefix.
     */
    private float exhaustAge;
    private String exhaustNode;
    /**
     * This field and the two below are built on the first renderDetached call and reused on every
     * later call.
     */
    private AnimatedAssetScene.Pose detachedPose;
    private int detachedNode;
    private float[] detachedTransform;
    private float wheelAngle;
    private float steeringAngle;

    /**
     * Sets the wheel roll from the travelled distance (wheel radius 0.12 times the scale) and the front-wheel
     * steering angle; both are reset after the next render.
     */
    void setDrivingPose(double signedDistance, double steeringFraction, float scale)
    {
        // Distance divided by radius gives the roll in radians, which the next line converts to
        // degrees. At scale 1, a distance of 0.12 is one radian, about 57.3 degrees.
        double turns = signedDistance / (scale * 0.12D);
        this.wheelAngle = (float) (turns * 180.0D / Math.PI);
        // A fraction of 1 gives 32 degrees and a fraction of -1 gives -32.
        this.steeringAngle = (float) (steeringFraction * 32.0D);
    }

    private AnimatedStrategicModel(String resource)
    {
        String base = "models/strategic_animated/" + resource;
        this.mesh = new LegacyObjModel(base + ".obj");
        try (InputStreamReader stream = new InputStreamReader(
                Minecraft.func_71410_x().func_110442_L()
                        .func_110536_a(new ResourceLocation("wartecmod", base + ".json"))
                        .func_110527_b(), StandardCharsets.UTF_8))
        {
            this.scene = new Gson().fromJson(stream, AnimatedAssetScene.class);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Missing animated asset " + resource, e);
        }
    }

    static AnimatedStrategicModel get(String resource)
    {
        return CACHE.computeIfAbsent(resource, AnimatedStrategicModel::new);
    }

    static void reload()
    {
        CACHE.clear();
    }

    void render(StrategicSystemProfile system, float deployment, int missileMask, float launch, int selected)
    {
        // At the ignition tick itself the age is 1, so the exhaust appears on that frame rather
        // than one frame later.
        this.exhaustAge = launch >= system.getIgnitionTick()
                ? launch - system.getIgnitionTick() + 1f : 0f;
        // Tactical systems fire the right missile when selected is 1 and the left one otherwise.
        // Other systems match any node whose name starts with Missile.
        this.exhaustNode = system.isTactical() ? selected == 1 ? "Missile_R" : "Missile_L"
                : "Missile";
        AnimatedAssetScene.Pose pose = TelLaunchGeometry.pose(this.scene, system, deployment, launch, selected);
        for (int root : this.scene.roots) this.renderNode(root, pose, missileMask);
        this.steeringAngle = 0f;
        this.wheelAngle = 0f;
    }

    /** Renders only the detached missile, with its translation removed. */
    void renderDetached(StrategicSystemProfile system, float separationAge, boolean burning, boolean reentry)
    {
        if (this.detachedPose == null)
        {
            this.detachedNode = TelLaunchGeometry.missileNode(this.scene, system, 0);
            // The reference pose is full deployment at the separation tick, with missile index 0.
            this.detachedPose = TelLaunchGeometry.pose(this.scene, system, 1f,
                    system.getSeparationTick(), 0);
            this.detachedTransform = this.detachedPose.worldMatrix(this.detachedNode);
            // Entries 12 to 14 of a column-major OpenGL matrix hold the translation. Zeroing them
            // keeps the missile's rotation and scale at separation and leaves its position to the
            // caller's matrix.
            this.detachedTransform[14] = 0f;
            this.detachedTransform[13] = 0f;
            this.detachedTransform[12] = 0f;
        }
        GL11.glPushMatrix();
        this.matrix.clear();
        this.matrix.put(this.detachedTransform).flip();
        GL11.glMultMatrix(this.matrix);
        // A zero age suppresses the launch exhaust in renderContents, so only the flight exhaust
        // below is drawn when burning is true.
        this.exhaustAge = 0f;
        // Starting at renderContents skips the node's own pose matrix and mask check, because the
        // world matrix above already places it. Mask 3 lets every missile child through.
        this.renderContents(this.detachedNode, this.detachedPose, 3);
        if (burning) CruiseExhaustRenderer.renderStrategic(separationAge, reentry);
        GL11.glPopMatrix();
    }

    void renderAll()
    {
        this.exhaustAge = 0f;
        AnimatedAssetScene.Pose pose = this.scene.pose();
        for (int root : this.scene.roots) this.renderNode(root, pose, 3);
    }

    private void renderNode(int id, AnimatedAssetScene.Pose pose, int missileMask)
    {
        AnimatedAssetScene.Node node = this.scene.nodes[id];
        // Bit 2 covers names starting with Missile_R and bit 1 covers every other Missile name.
        // For example, mask 2 hides Missile_L and Missile but keeps Missile_R.
        if (node.name.startsWith("Missile"))
        {
            int bit = node.name.startsWith("Missile_R") ? 2 : 1;
            if ((missileMask & bit) == 0) return;
        }
        GL11.glPushMatrix();
        this.matrix.clear();
        this.matrix.put(pose.matrix(id)).flip();
        GL11.glMultMatrix(this.matrix);
        if (node.name.startsWith("Wheel_"))
        {
            // Nodes with _01_ or _02_ in the name are steered about Y before rolling about X, so
            // the roll happens around the steered axle.
            if (node.name.contains("_01_") || node.name.contains("_02_"))
            {
                GL11.glRotatef(this.steeringAngle, 0.0F, 1.0F, 0.0F);
            }
            GL11.glRotatef(this.wheelAngle, 1.0F, 0.0F, 0.0F);
        }
        this.renderContents(id, pose, missileMask);
        GL11.glPopMatrix();
    }

    private void renderContents(int id, AnimatedAssetScene.Pose pose, int missileMask)
    {
        AnimatedAssetScene.Node node = this.scene.nodes[id];
        if (node.mesh >= 0)
        {
            for (AnimatedAssetScene.Part part : this.scene.meshes[node.mesh])
            {
                Minecraft.func_71410_x().func_110434_K().func_110577_a(
                        new ResourceLocation("wartecmod", part.texture));
                this.mesh.renderPart(part.group);
            }
        }
        // The age test comes first, so exhaustNode is never read while it is still null before the
        // first render.
        if (this.exhaustAge > 0f && node.name.startsWith(this.exhaustNode))
        {
            CruiseExhaustRenderer.renderStrategic(this.exhaustAge, false);
        }
        for (int child : node.children) this.renderNode(child, pose, missileMask);
    }
}
