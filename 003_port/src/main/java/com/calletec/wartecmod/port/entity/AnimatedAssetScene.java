package com.calletec.wartecmod.port.entity;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A decoded model of one animated glTF asset: a node tree, meshes split into parts,
 * and named animation clips made of per-node tracks.
 */
public final class AnimatedAssetScene
{
    public static final class Node
    {
        public String name;
        /**
         * Indices into the scene's node array; a node should appear as a child of at most one
         * parent, since worldMatrix takes the first parent it finds.
         */
        public int[] children = new int[0];
        public float[] translation = {0.0f, 0.0f, 0.0f};
        /**
         * Quaternion in x, y, z, w order; the default is the identity rotation.
         */
        public float[] rotation = {0.0f, 0.0f, 0.0f, 1.0f};
        public float[] scale = {1.0f, 1.0f, 1.0f};
        /** Morph target weights. */
        public float[] weights = new float[0];
        /**
         * Index into meshes, or -1 when the node carries no geometry.
         */
        public int mesh = -1;
    }

    /** A textured primitive of a mesh. */
    public static final class Part
    {
        public String group;
        public String texture;
        public String alphaMode; // OPAQUE / MASK / BLEND
        public boolean doubleSided;
        public Morph morph;
    }

    /**
     * Morph-target geometry: the primitive's base positions, normals and texture
     * coordinates plus per-target deltas.
     */
    public static final class Morph
    {
        public float[][] positions; // [vertex][3]
        public float[][] normals;   // [vertex][3]
        public float[][] uvs;       // [vertex][2]
        public int[] indices;
        /**
         * One delta array per morph slot, added to positions scaled by the matching node weight.
         */
        public float[][][] positionDeltas; // [slot][vertex][3]
        public float[][][] normalDeltas;   // [slot][vertex][3]
    }

    /** One animation channel: keyframe times and values for one property of one node. */
    public static final class Track
    {
        public int node;
        /** translation | rotation | scale | weights */
        public String path;
        /**
         * Must be ascending and non-empty for the binary search and the first and last key checks
         * in sample.
         */
        public float[] times;
        /** [key][width] values. */
        public float[][] values;
        /**
         * When set, values hold at the lower key until the next key is reached.
         */
        public boolean step;

        /**
         * Samples the channel at one time: clamped to the first and last keys, step or
         * linear interpolation between keys, and normalized lerp along the shortest arc
         * for rotations.
         */
        public float[] sample(float timeSeconds)
        {
            // Before the first key, and at or after the last, the end value is held; clones keep
            // callers from altering stored keys.
            if (timeSeconds <= times[0])
            {
                return values[0].clone();
            }

            int last = times.length - 1;

            if (timeSeconds >= times[last])
            {
                return values[last].clone();
            }

            // An exact key hit returns that key's value directly; otherwise the negative result
            // encodes the insertion point.
            int found = java.util.Arrays.binarySearch(times, timeSeconds);

            if (found >= 0)
            {
                return values[found].clone();
            }

            // Insertion point is the first key after the time, so lower and upper bracket it; e.g.
            // times {0,1,2} at 1.5 gives -3, so upper 2 and lower 1, t 0.5.
            int upper = -found - 1;
            int lower = upper - 1;
            float t = step ? 0.0f
                : (timeSeconds - times[lower]) / (times[upper] - times[lower]);
            float[] a = values[lower];
            float[] b = values[upper];
            float[] out = new float[a.length];
            float sign = 1.0f;

            if ("rotation".equals(path))
            {
                float dot = 0.0f;

                for (int i = 0; i < 4; i++)
                {
                    dot += a[i] * b[i];
                }

                // q and -q are the same rotation; flipping b when the dot is negative makes the
                // lerp take the shorter of the two arcs.
                if (dot < 0.0f)
                {
                    sign = -1.0f; // shortest arc
                }
            }
            float length = 0.0f;

            for (int i = 0; i < a.length; i++)
            {
                out[i] = a[i] + (b[i] * sign - a[i]) * t;
                length += out[i] * out[i];
            }

            if ("rotation".equals(path))
            {
                // Lerped quaternions are shorter than unit length; the floor of 1e-12 avoids
                // dividing by zero when opposite keys cancel.
                float inverse = 1.0f / (float) Math.sqrt(Math.max(1.0e-12, length));

                for (int i = 0; i < 4; i++)
                {
                    out[i] *= inverse;
                }
            }
            return out;
        }
    }

    public Node[] nodes;
    public int[] roots;
    /** Parts indexed by mesh id. */
    public Part[][] meshes;
    public Map<String, Track[]> clips;

    /** A fresh mutable pose initialized from the nodes' own transforms. */
    public Pose pose()
    {
        return new Pose(this);
    }

    /**
     * Mutable per-node translation, rotation, scale and weights. Clips applied later
     * overwrite the channels written by earlier ones.
     */
    public static final class Pose
    {
        private final AnimatedAssetScene scene;
        public final float[][] translation;
        public final float[][] rotation;
        public final float[][] scale;
        public final float[][] weights;

        /**
         * Copies each node's rest transform so that applying clips never alters the scene's own
         * nodes.
         */
        Pose(AnimatedAssetScene scene)
        {
            this.scene = scene;
            int count = scene.nodes.length;
            translation = new float[count][];
            rotation = new float[count][];
            scale = new float[count][];
            weights = new float[count][];

            for (int i = 0; i < count; i++)
            {
                translation[i] = scene.nodes[i].translation.clone();
                rotation[i] = scene.nodes[i].rotation.clone();
                scale[i] = scene.nodes[i].scale.clone();
                weights[i] = scene.nodes[i].weights.clone();
            }
        }

        /**
         * Samples one clip at the given time and writes its channels into the pose.
         * Channels on nodes the filter rejects are ignored.
         */
        public void apply(String clip, float timeSeconds, Predicate<Node> accepts)
        {
            Track[] tracks = scene.clips.get(clip);

            // An unknown clip name leaves the pose unchanged.
            if (tracks == null)
            {
                return;
            }

            for (Track track : tracks)
            {
                if (!accepts.test(scene.nodes[track.node]))
                {
                    continue;
                }

                float[] sampled = track.sample(timeSeconds);

                if ("translation".equals(track.path))
                {
                    // The sampled array is fresh, so storing it by reference does not share state
                    // with the track.
                    translation[track.node] = sampled;
                }
                else if ("rotation".equals(track.path))
                {
                    rotation[track.node] = sampled;
                }
                else if ("scale".equals(track.path))
                {
                    scale[track.node] = sampled;
                }
                else if ("weights".equals(track.path))
                {
                    weights[track.node] = sampled;
                }
            }
        }

        /** Composes one node's TRS into its column-major local matrix. */
        public float[] matrix(int node)
        {
            return compose(translation[node], rotation[node], scale[node]);
        }

        /** Resolves a node's world matrix by multiplying in the matrices of its parents. */
        public float[] worldMatrix(int node)
        {
            float[] local = matrix(node);

            for (int parent = 0; parent < scene.nodes.length; parent++)
            {
                for (int child : scene.nodes[parent].children)
                {
                    if (child == node)
                    {
                        return AnimatedAssetScene.multiply(worldMatrix(parent), local);
                    }
                }
            }
            return local;
        }
    }

    /** Column-major TRS composition (glTF convention): translation * rotation * scale. */
    public static float[] compose(float[] t, float[] r, float[] s)
    {
        float x = r[0];
        float y = r[1];
        float z = r[2];
        float w = r[3];
        return new float[] {
            (1.0f - 2.0f * y * y - 2.0f * z * z) * s[0], (2.0f * x * y + 2.0f * z * w) * s[0], (2.0f * x * z - 2.0f * y * w) * s[0], 0.0f,
            (2.0f * x * y - 2.0f * z * w) * s[1], (1.0f - 2.0f * x * x - 2.0f * z * z) * s[1], (2.0f * y * z + 2.0f * x * w) * s[1], 0.0f,
            (2.0f * x * z + 2.0f * y * w) * s[2], (2.0f * y * z - 2.0f * x * w) * s[2], (1.0f - 2.0f * x * x - 2.0f * y * y) * s[2], 0.0f,
            t[0], t[1], t[2], 1.0f
        };
    }

    /** Column-major 4x4 product (result = a * b). */
    public static float[] multiply(float[] a, float[] b)
    {
        float[] out = new float[16];

        for (int c = 0; c < 4; c++)
        {
            for (int r = 0; r < 4; r++)
            {
                float sum = 0.0f;

                for (int k = 0; k < 4; k++)
                {
                    // Column-major indexing: element (row r, column c) is at c * 4 + r.
                    sum += a[k * 4 + r] * b[c * 4 + k];
                }

                out[c * 4 + r] = sum;
            }
        }
        return out;
    }
}
