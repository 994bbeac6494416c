package com.calletec.wartecmod.port.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.opengl.GL11;

/**
 * A Wavefront OBJ under the wartecmod domain, drawn group by group in immediate mode into the
 * current matrix with the caller's texture and colour. Objects and groups ("o", "g") name the
 * parts; faces are fanned into triangles, negative indices count back from the end, texture v is
 * flipped, and a face without normals gets its own. A file that cannot be read is logged and
 * leaves the model empty.
 */
final class LegacyObjModel {
    /** Per group: triangles as 8 floats a vertex (x, y, z, u, v, nx, ny, nz). */
    private final Map<String, float[]> groups = new HashMap<>();

    LegacyObjModel(String path) {
        List<float[]> positions = new ArrayList<>(), uvs = new ArrayList<>(), normals = new ArrayList<>();
        Map<String, List<Float>> building = new HashMap<>();
        List<Float> current = building.computeIfAbsent("", k -> new ArrayList<>());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Minecraft.func_71410_x().func_110442_L()
                .func_110536_a(new ResourceLocation("wartecmod", path)).func_110527_b(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] t = line.trim().split("\\s+");
                switch (t[0]) {
                    case "v" -> positions.add(new float[] {Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
                    case "vt" -> uvs.add(new float[] {Float.parseFloat(t[1]), 1.0F - (t.length > 2 ? Float.parseFloat(t[2]) : 0.0F)});
                    case "vn" -> normals.add(new float[] {Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
                    case "o", "g" -> current = building.computeIfAbsent(t.length > 1 ? t[1] : "", k -> new ArrayList<>());
                    case "f" -> {
                        int n = t.length - 1;
                        float[][] corners = new float[n][];
                        boolean hasNormals = true;
                        for (int i = 0; i < n; i++) {
                            String[] idx = t[i + 1].split("/");
                            float[] c = new float[8];
                            System.arraycopy(positions.get(index(idx[0], positions.size())), 0, c, 0, 3);
                            if (idx.length > 1 && !idx[1].isEmpty()) System.arraycopy(uvs.get(index(idx[1], uvs.size())), 0, c, 3, 2);
                            if (idx.length > 2 && !idx[2].isEmpty()) System.arraycopy(normals.get(index(idx[2], normals.size())), 0, c, 5, 3);
                            else hasNormals = false;
                            corners[i] = c;
                        }
                        if (!hasNormals && n >= 3) {
                            float[] a = corners[0], b = corners[1], c = corners[2];
                            float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2], vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
                            float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
                            float length = (float) Math.sqrt(Math.max(1.0E-10D, nx * nx + ny * ny + nz * nz));
                            for (float[] corner : corners) { corner[5] = nx / length; corner[6] = ny / length; corner[7] = nz / length; }
                        }
                        for (int i = 1; i + 1 < n; i++)
                            for (float[] corner : new float[][] {corners[0], corners[i], corners[i + 1]})
                                for (float value : corner) current.add(value);
                    }
                    default -> { }
                }
            }
        } catch (IOException ex) {
            // As the 1.20.1 loader does: a missing or unreadable file is logged and draws nothing.
            LogManager.getLogger("wartecmod").error("Failed to read legacy WarTech OBJ {}", path, ex);
        }
        for (Map.Entry<String, List<Float>> e : building.entrySet()) {
            float[] data = new float[e.getValue().size()];
            for (int i = 0; i < data.length; i++) data[i] = e.getValue().get(i);
            groups.put(e.getKey(), data);
        }
    }

    /** OBJ indices start at 1; a negative one counts back from the last element read so far. */
    private static int index(String value, int size) {
        int i = Integer.parseInt(value);
        return i < 0 ? size + i : i - 1;
    }

    /** Draws the named part; a name the model lacks draws nothing. */
    void renderPart(String group) {
        float[] data = groups.get(group);
        if (data == null) return;
        GL11.glBegin(GL11.GL_TRIANGLES);
        for (int i = 0; i < data.length; i += 8) {
            GL11.glNormal3f(data[i + 5], data[i + 6], data[i + 7]);
            GL11.glTexCoord2f(data[i + 3], data[i + 4]);
            GL11.glVertex3f(data[i], data[i + 1], data[i + 2]);
        }
        GL11.glEnd();
    }
}
