/*
 * Evaluates skeletal animation poses from JSON node and clip data. Pose holds per-node
 * translation, rotation quaternion (x, y, z, w) and scale from a node array, and derives parents
 * from each node's children list. sample writes interpolated or additive keyframe values into
 * those arrays. solve must then run before point, because point reads the cached world matrices.
 * Matrices are 16-element column-major arrays built by trs and combined with mul, and clipTime
 * turns game ticks into clip seconds for sampling.
 */
package com.calletec.wartecmod.port.infantry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

public final class InfantryAnimation {
    public static final class Pose {
        /**
         * Local channels are indexed like the JSON node array; sample may swap in new arrays.
         */
        public final double[][] t;
        public final double[][] r;
        public final double[][] s;
        /**
         * Cached world matrices stay null until solve fills them.
         */
        public final double[][] world;
        public final String[] names;
        public final int[] parent;

        public Pose(JsonArray nodes) {
            int count = nodes.size();
            t = new double[count][];
            r = new double[count][];
            s = new double[count][];
            world = new double[count][];
            names = new String[count];
            parent = new int[count];
            // Nodes never listed as a child keep -1 and act as roots.
            Arrays.fill(parent, -1);
            for (int index = 0; index < count; index++) {
                JsonObject node = nodes.get(index).getAsJsonObject();
                names[index] = node.get("name").getAsString();
                // Missing channels default to the identity: zero translation, unit quaternion
                // (0,0,0,1) and scale 1.
                t[index] = array(node, "translation", new double[3]);
                r[index] = array(node, "rotation", new double[] {0, 0, 0, 1});
                s[index] = array(node, "scale", new double[] {1, 1, 1});
                if (node.has("children"))
                    for (JsonElement child : node.getAsJsonArray("children"))
                        parent[child.getAsInt()] = index;
            }
        }

        public int find(String name) {
            for (int index = 0; index < names.length; index++)
                if (names[index].equals(name))
                    return index;
            return -1;
        }

        public void solve() {
            // Clearing first forces every matrix to be rebuilt from the current local values.
            for (int index = 0; index < world.length; index++)
                world[index] = null;
            for (int index = 0; index < world.length; index++)
                solve(index);
        }

        private double[] solve(int index) {
            if (world[index] == null) {
                double[] local = trs(t[index], r[index], s[index]);
                // Memoised recursion computes each parent's world matrix once and reuses it, with
                // world = parent world × local. A cycle in children would recurse without end.
                world[index] = parent[index] < 0 ? local : mul(solve(parent[index]), local);
            }
            return world[index];
        }

        public double[] point(String name) {
            int index = find(name);
            if (index < 0) throw new IllegalArgumentException(name);
            double[] matrix = world[index];
            // Elements 12 to 14 are the translation column. solve must have filled world first,
            // otherwise the matrix is null.
            return new double[] {matrix[12], matrix[13], matrix[14]};
        }
    }

    public static double[] array(JsonObject object, String name, double[] fallback) {
        // The fallback is cloned so callers can change the result without altering the shared
        // default.
        if (!object.has(name)) return fallback.clone();
        return array(object.getAsJsonArray(name));
    }

    private static double[] array(JsonArray array) {
        double[] values = new double[array.size()];
        for (int index = 0; index < values.length; index++) values[index] = array.get(index).getAsDouble();
        return values;
    }

    public static void sample(Pose pose, JsonObject clip, double time, boolean additive) {
        if (clip == null) return;
        for (JsonElement trackElement : clip.getAsJsonArray("tracks")) {
            JsonObject track = trackElement.getAsJsonObject();
            int node = track.get("node").getAsInt();
            String path = track.get("path").getAsString();
            JsonArray times = track.getAsJsonArray("times");
            JsonArray values = track.getAsJsonArray("values");
            // Binary search for the last keyframe at or before the sample time.
            int low = 0;
            int high = times.size() - 1;
            while (low < high) {
                // Rounding mid up makes low = mid always progress. Example: times [0, 0.5, 1] at
                // time 0.7 end with low 1, next 2 and fraction 0.4. A time before the first key
                // leaves low at 0, with fraction clamped to 0.
                int mid = (low + high + 1) / 2;
                if (times.get(mid).getAsDouble() <= time) low = mid;
                else high = mid - 1;
            }
            // At the last keyframe, next equals low, span is 0 and the value is held.
            int next = Math.min(low + 1, times.size() - 1);
            double span = times.get(next).getAsDouble() - times.get(low).getAsDouble();
            double fraction = span <= 0 ? 0 : Math.max(0, Math.min(1,
                    (time - times.get(low).getAsDouble()) / span));
            // Fresh arrays are parsed on each sample, so assigning them to the pose below shares
            // nothing with the JSON.
            double[] previous = array(values.get(low).getAsJsonArray());
            double[] target = array(values.get(next).getAsJsonArray());
            if (path.equals("rotation")) {
                target = slerp(previous, target, fraction);
            } else {
                for (int index = 0; index < target.length; index++)
                    target[index] = previous[index]
                            + (target[index] - previous[index]) * fraction;
            }
            if (additive) {
                // Additive clips apply the delta from their first keyframe.
                double[] base = array(values.get(0).getAsJsonArray());
                if (path.equals("translation")) {
                    for (int index = 0; index < 3; index++) pose.t[node][index] += target[index] - base[index];
                } else if (path.equals("rotation")) {
                    // The pose rotation is multiplied by conjugate(base) × target, which for unit
                    // quaternions is the rotation from the first keyframe to the sampled one.
                    pose.r[node] = quat(pose.r[node], quat(new double[] {
                            -base[0], -base[1], -base[2], base[3]}, target));
                } else if (path.equals("scale")) {
                    // Scale does not accumulate: any component that moved more than 1e-5 from the
                    // first keyframe overwrites the pose value.
                    for (int index = 0; index < 3; index++)
                        if (Math.abs(target[index] - base[index]) > 1.0e-5)
                            pose.s[node][index] = target[index];
                }
            } else if (path.equals("translation")) pose.t[node] = target;
            else if (path.equals("rotation")) pose.r[node] = target;
            else if (path.equals("scale")) pose.s[node] = target;
        }
    }

    public static double[] slerp(double[] first, double[] second, double amount) {
        double dot = 0;
        for (int index = 0; index < 4; index++) dot += first[index] * second[index];
        // Flipping the second quaternion when the dot is negative takes the shorter arc. Clamping
        // to 1 keeps acos defined.
        double sign = dot < 0 ? -1 : 1;
        dot = Math.min(1, Math.abs(dot));
        double from = 1 - amount;
        double to = amount;
        // Nearly parallel quaternions fall back to linear weights to avoid dividing by a tiny
        // sine. The result is renormalised either way.
        if (dot < 0.9995) {
            double angle = Math.acos(dot);
            from = Math.sin((1 - amount) * angle) / Math.sin(angle);
            to = Math.sin(amount * angle) / Math.sin(angle);
        }
        double[] out = new double[4];
        double length = 0;
        for (int index = 0; index < 4; index++) {
            out[index] = first[index] * from + second[index] * to * sign;
            length += out[index] * out[index];
        }
        for (int index = 0; index < 4; index++) out[index] /= Math.sqrt(length);
        return out;
    }

    /**
     * This is the Hamilton product first × second, with the scalar part stored last.
     */
    public static double[] quat(double[] first, double[] second) {
        return new double[] {
                first[3] * second[0] + first[0] * second[3] + first[1] * second[2] - first[2] * second[1],
                first[3] * second[1] - first[0] * second[2] + first[1] * second[3] + first[2] * second[0],
                first[3] * second[2] + first[0] * second[1] - first[1] * second[0] + first[2] * second[3],
                first[3] * second[3] - first[0] * second[0] - first[1] * second[1] - first[2] * second[2]
        };
    }

    /**
     * Builds a column-major rotation matrix from the unit quaternion, scales each column by the
     * matching scale axis, and puts the translation in the last column, giving T × R × S.
     */
    public static double[] trs(double[] translation, double[] rotation, double[] scale) {
        double x = rotation[0], y = rotation[1], z = rotation[2], w = rotation[3];
        return new double[] {
                (1 - 2 * y * y - 2 * z * z) * scale[0], (2 * x * y + 2 * z * w) * scale[0],
                (2 * x * z - 2 * y * w) * scale[0], 0, (2 * x * y - 2 * z * w) * scale[1],
                (1 - 2 * x * x - 2 * z * z) * scale[1], (2 * y * z + 2 * x * w) * scale[1], 0,
                (2 * x * z + 2 * y * w) * scale[2], (2 * y * z - 2 * x * w) * scale[2],
                (1 - 2 * x * x - 2 * y * y) * scale[2], 0, translation[0], translation[1],
                translation[2], 1
        };
    }

    /**
     * Column-major product first × second; element (row, column) sits at column * 4 + row.
     */
    public static double[] mul(double[] first, double[] second) {
        double[] out = new double[16];
        for (int column = 0; column < 4; column++) for (int row = 0; row < 4; row++)
            for (int index = 0; index < 4; index++)
                out[column * 4 + row] += first[index * 4 + row] * second[column * 4 + index];
        return out;
    }

    public static double clipTime(String animation, double tick, boolean emptyMagazine) {
        if (animation.equals("reload")) {
            // Piecewise mapping from reload ticks to clip seconds.
            double[] ticks = emptyMagazine ? new double[] {0, 12, 30, 48, 60}
                    : new double[] {0, 12, 30, 44};
            double[] seconds = emptyMagazine ? new double[] {0, 0.6, 2.1, 3.18, 3.8}
                    : new double[] {0, 0.6, 2.1, 3.0};
            // Interpolation is linear within each segment. Ticks below 0 clamp to 0 seconds, and
            // ticks past the last key return the final second. Example: an empty reload at tick 39
            // is halfway from 30 to 48, giving 2.1 + 0.5 × 1.08 = 2.64 seconds.
            for (int index = 1; index < ticks.length; index++)
                if (tick <= ticks[index]) return seconds[index - 1]
                        + (seconds[index] - seconds[index - 1])
                        * Math.max(0, (tick - ticks[index - 1]) / (ticks[index] - ticks[index - 1]));
            return seconds[seconds.length - 1];
        }
        // Other animations run at 20 ticks per second.
        return tick / 20D;
    }
}
