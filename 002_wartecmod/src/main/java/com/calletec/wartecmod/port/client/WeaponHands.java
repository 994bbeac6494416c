/*
 * Draws the local player's first-person arms around a weapon frame. `hand` builds each hand's
 * world matrix, either from the authored pose's grip bones or by sampling keyframes from
 * `fps-hands.json` relative to the Root/SupportHandTarget bones. For sampled poses it blends over
 * 140 ms whenever the weapon id or clip changes. `render` then draws a palm box at each hand
 * matrix and stretches forearm and upper-arm boxes through wrist, elbow (from `WeaponArm.solve`)
 * and a fixed shoulder point, once for skin and once for the sleeve layer. The parsed rig and the
 * per-side blend state stay cached until `clear`.
 */
package com.calletec.wartecmod.port.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calletec.wartecmod.port.infantry.InfantryAnimation;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.infantry.WeaponArm;
import com.calletec.wartecmod.port.infantry.WeaponMotion;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelPlayer;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.entity.player.EnumPlayerModelParts;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public final class WeaponHands {
  private static JsonObject rig;

  private static final FloatBuffer matrix = BufferUtils.createFloatBuffer(16);

  /**
   * Per-side state, where index 0 is the right hand and 1 the left. This slot holds the "weapon
   * Id:clip" last seen for that side.
   */
  private static final String[] identities = new String[2];

  /**
   * `System.nanoTime` value at the moment the side's identity last changed, used as the blend
   * start time.
   */
  private static final long[] changed = new long[2];

  /**
   * Six-value pose (translation xyz, Euler xyz in degrees) last returned for the side. It becomes
   * the starting pose of the next blend.
   */
  private static final double[][] last = new double[2][];

  /**
   * Pose the side is blending from, or null when no blend is running.
   */
  private static final double[][] from = new double[2][];

  /**
   * Parses the rig on first use and caches it; an `IOException` becomes an
   * `IllegalStateException`. Each clip under "clips" holds "left"/"right" arrays of keyframes laid
   * out as [time, tx, ty, tz, rx, ry, rz].
   */
  private static JsonObject data() {
    if (rig == null) {
        try (Reader in = new InputStreamReader(Minecraft.func_71410_x().func_110442_L().
            func_110536_a(new ResourceLocation("wartecmod", "models/infantry/fps-hands.json")).
            func_110527_b(), StandardCharsets.UTF_8)) {
      rig = new JsonParser().parse(in).getAsJsonObject();
        } catch (IOException ex) {
      throw new IllegalStateException(ex);
    } }
    return rig;
  }

  /**
   * The next sampled `hand` call reloads the JSON. With `identities` null, it also starts a fresh
   * identity with no blend, because `last` is null too.
   */
  public static void clear() {
    rig = null;
    for (int i = 0; i < 2; i++) {
        identities[i] = null;
        last[i] = from[i] = null;
    }
  }

  /**
   * Authored frames take the grip bone's world matrix and apply a fixed rotation: a 90° turn about
   * Y composed with a per-side Euler offset. Entries 12 and 13 are translation x and y in this
   * column-major layout, and the nudge is applied to them. This path neither blends nor updates
   * `last`.
   */
  public static double[] hand(SmallarmsModel.Frame frame, boolean left) {
    if (frame.authored) {
        double[] grip = frame.pose.world[frame.pose.find(left
            ? "SupportHandTarget" : "Grip_R")];
        double[] q = InfantryAnimation.quat(new double[] { 0.0, 0.7071067811865476,
            0.0, 0.7071067811865476 }, rotation(125.0, left ? 18.0 : 8.0, left ? 27.0 : -25.0));
        double[] out = InfantryAnimation.mul(grip, InfantryAnimation.trs(new double[] { 0.0, 0.0, 0.0 }, q,
            new double[] { 1.0, 1.0, 1.0 }));
        out[13] -= left ? 0.025 : 0.008;
        out[12] -= left ? 0.008 : 0.0;
        return out;
    }
    JsonObject d = data();
    // An unknown clip name falls back to the "Idle" clip.
    JsonObject clip = d.getAsJsonObject("clips").has(frame.clip)
        ? d.getAsJsonObject("clips").getAsJsonObject(frame.clip)
        : d.getAsJsonObject("clips").getAsJsonObject("Idle");
    JsonArray frames = clip.getAsJsonArray(left ? "left" : "right");
    double[] value = sample(frames, frame.time);
    Minecraft mc = Minecraft.func_71410_x();
    int side = left ? 1 : 0;
    String identity = InfantryWeapons.view(mc.field_71439_g.func_184614_ca()).func_186857_a("Id")
            + ":" + frame.clip;
    long now = System.nanoTime();
    // Blend from the last pose when the weapon or clip changes
    if (!identity.equals(identities[side])) {
        from[side] = last[side] == null ? null : last[side].clone();
        identities[side] = identity;
        changed[side] = now;
    }
    if (from[side] != null) {
        // Blend time is 1.4e8 ns, which is 140 ms; for example, 70 ms after a change, the raw
        // fraction 0.5 goes through `quint` easing. Once the fraction reaches 1 the blend ends.
        double alpha = WeaponMotion.quint(Math.min(1.0, (now - changed[side]) / 1.4e8));
        for (int i = 0; i < 6; i++) {
            value[i] = from[side][i] + (value[i] - from[side][i]) * alpha;
        }
        if (alpha >= 1.0) {
            from[side] = null;
        }
    }
    // Stores a copy, so the caller cannot change the baseline of the next blend.
    last[side] = value.clone();
    double[] q = rotation(value[3], value[4], value[5]);
    double[] local = InfantryAnimation.trs(new double[] { value[0], value[1], value[2] },
        q, new double[] { 1.0, 1.0, 1.0 });
    // The left hand keeps only the sampled rotation plus a small fixed offset, anchored at
    // SupportHandTarget. Its sampled translation is ignored.
    if (left) {
        double[] offset = InfantryAnimation.trs(new double[] { -0.008, -0.004, 0.0 },
            q, new double[] { 1.0, 1.0, 1.0 });
        return InfantryAnimation.mul(frame.pose.world[
            frame.pose.find("SupportHandTarget")], offset);
    }
    return InfantryAnimation.mul(frame.pose.world[frame.pose.find("Root")], local);
  }

  /**
   * Scans forward to the last keyframe whose time is at most `time`, then eases toward the next
   * one. Before the first key the fraction clamps to 0; past the last key both ends are the same
   * key and dt = 0, so the last values hold. For example, with keys at 0 and 0.5 and time 0.25, a
   * fraction of 0.5 is passed to `quint`.
   */
  private static double[] sample(JsonArray frames, double time) {
    int a = 0;
    while (a + 1 < frames.size() && frames.get(a + 1).getAsJsonArray().get(0).getAsDouble() <= time) a++;
    JsonArray x = frames.get(a).getAsJsonArray();
    JsonArray y = frames.get(Math.min(a + 1, frames.size() - 1)).getAsJsonArray();
    double dt = y.get(0).getAsDouble() - x.get(0).getAsDouble();
    double f = dt <= 0.0 ? 0.0 : WeaponMotion.quint(WeaponMotion.clamp((time
            - x.get(0).getAsDouble()) / dt, 0.0, 1.0));
    double[] out = new double[6];
    for (int i = 0; i < 6; i++) {
        out[i] = x.get(i + 1).getAsDouble() + (y.get(i + 1).getAsDouble()
            - x.get(i + 1).getAsDouble()) * f;
    }
    return out;
  }

  /**
   * Converts Euler degrees to a quaternion [x, y, z, w] as the product of the X, Y and Z
   * half-angle axis quaternions, in that order.
   */
  private static double[] rotation(double x, double y, double z) {
    x = Math.toRadians(x) / 2.0;
    y = Math.toRadians(y) / 2.0;
    z = Math.toRadians(z) / 2.0;
    return InfantryAnimation.quat(InfantryAnimation.quat(new double[] { Math.sin(x),
        0.0, 0.0, Math.cos(x) }, new double[] { 0.0, Math.sin(y), 0.0, Math.cos(y) }),
        new double[] { 0.0, 0.0, Math.sin(z), Math.cos(z) });
  }

  /**
   * Reuses one static buffer, so calls must not overlap. The array is expected to hold 16
   * column-major values.
   */
  private static void matrix(double[] value) {
    matrix.clear();
    for (double v : value) matrix.put((float)v);
    matrix.flip();
    GL11.glMultMatrix(matrix);
  }

  /**
   * Builds an orthonormal basis with y along start→end, x as the hand's X axis with its component
   * along y removed, and z = x × y. The 6-pixel box is 0.375 units long at 1/16 scale, so it is
   * scaled by length/0.375 to span the bone. Bones shorter than 0.0001 are skipped.
   */
  private static void bone(ModelRenderer part, double[] start, double[] end, double[] wrist, double width) {
    double[] y = new double[] { end[0] - start[0], end[1] - start[1], end[2] - start[2] };
    double length = Math.sqrt(y[0] * y[0] + y[1] * y[1] + y[2] * y[2]);
    if (length < 0.0001) return;
    for (int i = 0; i < 3; i++) y[i] /= length;
    double dot = wrist[0] * y[0] + wrist[1] * y[1] + wrist[2] * y[2];
    double[] x = new double[] { wrist[0] - dot * y[0], wrist[1] - dot * y[1],
        wrist[2] - dot * y[2] };
    double n = Math.sqrt(x[0] * x[0] + x[1] * x[1] + x[2] * x[2]);
    // Fall back to a fixed axis when the wrist direction is parallel to the bone
    if (n < 0.001) {
        // Uses whichever world axis is not nearly parallel to the bone, X unless |y.x| ≥ 0.9. That
        // keeps the projected vector from collapsing to zero.
        double[] axis = Math.abs(y[0]) < 0.9 ? new double[] { 1.0, 0.0, 0.0 }
            : new double[] { 0.0, 0.0, 1.0 };
        dot = axis[0] * y[0] + axis[2] * y[2];
        x = new double[] { axis[0] - dot * y[0], -dot * y[1], axis[2] - dot * y[2] };
        n = Math.sqrt(x[0] * x[0] + x[1] * x[1] + x[2] * x[2]);
    }
    for (int i = 0; i < 3; i++) x[i] /= n;
    double[] z = new double[] { x[1] * y[2] - x[2] * y[1], x[2] * y[0] - x[0] * y[2],
        x[0] * y[1] - x[1] * y[0] };
    GlStateManager.func_179094_E();
    matrix(new double[] { x[0], x[1], x[2], 0.0, y[0], y[1], y[2], 0.0, z[0], z[1],
        z[2], 0.0, start[0], start[1], start[2], 1.0 });
    GlStateManager.func_179139_a(width, length / 0.375, width);
    part.func_78785_a(0.0625f);
    GlStateManager.func_179121_F();
  }

  public static void render(SmallarmsModel.Frame frame) {
  Minecraft mc = Minecraft.func_71410_x();
  // Nothing is drawn without a player or when the player is invisible.
  if (mc.field_71439_g == null || mc.field_71439_g.func_82150_aj()) return;
  GlStateManager.func_179131_c(-1.0f, -1.0f, -1.0f, -1.0f);
  GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
  GlStateManager.func_179129_p();
  mc.func_110434_K().func_110577_a(mc.field_71439_g.func_110306_p());
  GlStateManager.func_179098_w();
  GlStateManager.func_179141_d();
  // Standard GL constants: alpha test GL_GREATER 0.1, with blending SRC_ALPHA /
  // ONE_MINUS_SRC_ALPHA.
  GlStateManager.func_179092_a(516, 0.1f);
  GlStateManager.func_179147_l();
  GlStateManager.func_179112_b(770, 771);
  RenderHelper.func_74519_b();
  GlStateManager.func_179091_B();
  // Slim skins select the box set that is 3 pixels wide instead of 4.
  ModelRenderer[] skinParts = parts["slim".equals(mc.field_71439_g.func_175154_l()) ? 1 : 0];
  for (int side = 0; side < 2; side++) {
    boolean left = side == 1;
    double[] m = hand(frame, left);
    // The wrist sits 0.03375 units along the hand matrix's local Y axis, which is its second
    // column. The `m` passed later to `bone` supplies its first column, the hand's X axis, as the
    // twist reference.
    double[] wrist = new double[] { m[12] + m[4] * 0.03375, m[13] + m[5] * 0.03375,
        m[14] + m[6] * 0.03375 };
    // The shoulder is a fixed point in view space, placed farther out for the left arm.
    double[] shoulder = new double[] { left ? -0.46 : 0.12, -0.22, 0.37 };
    double[] elbow = WeaponArm.solve(shoulder, wrist, left);
    // Layer 1 is the sleeve overlay and is drawn only when the player has that sleeve enabled in
    // skin settings.
    for (int wear = 0; wear < 2; wear++) {
        if (wear == 1 && !mc.field_71439_g.func_175148_a(left
            ? EnumPlayerModelParts.LEFT_SLEEVE : EnumPlayerModelParts.RIGHT_SLEEVE)) continue;
        GlStateManager.func_179094_E();
        matrix(m);
        // Authored frames use 0.36 and sampled frames 0.42, the same width the forearm and
        // upper-arm boxes use.
        GlStateManager.func_179139_a(frame.authored ? 0.36 : 0.42, frame.authored
            ? 0.36 : 0.42, frame.authored ? 0.36 : 0.42);
        skinParts[side * 6 + wear * 3].func_78785_a(0.0625f);
        GlStateManager.func_179121_F();
        bone(skinParts[side * 6 + wear * 3 + 1], wrist, elbow, m, frame.authored
            ? 0.36 : 0.42);
        bone(skinParts[side * 6 + wear * 3 + 2], elbow, shoulder, m, frame.authored
            ? 0.36 : 0.42);
    }
  }
  GlStateManager.func_179101_C();
  GlStateManager.func_179084_k();
  GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
}

  /**
   * Indexed as [slim][side*6 + wear*3 + k], where k is 0 for the palm, 1 for the forearm and 2 for
   * the upper arm.
   */
  private static final ModelRenderer[][] parts = new ModelRenderer[2][12];
  // Palm, forearm and upper arm boxes per skin type, side and layer (skin or sleeve)
  static {
    for (int slim = 0; slim < 2; slim++) {
        ModelPlayer owner = new ModelPlayer(0.0f, slim == 1);
        int width = slim == 1 ? 3 : 4;
        for (int side = 0; side < 2; side++) for (int wear = 0; wear < 2; wear++) {
            // Texture origins follow the 64×64 player skin layout. The right arm uses u = 40 with
            // v = 16 for skin and 32 for sleeve; the left arm uses v = 48 with u = 32 for skin and
            // 48 for sleeve. Palm and forearm start 9 and 6 rows lower than the upper arm.
            int u = side == 1 ? wear == 1 ? 48 : 32 : 40;
            int v = side == 1 ? 48 : wear == 1 ? 32 : 16;
            // The sleeve box grows by 0.18 pixel so it sits just outside the skin box.
            float expand = wear == 1 ? 0.18f : 0.0f;
            ModelRenderer palm = new ModelRenderer(owner, u, v + 9);
            palm.func_78790_a(-width * 0.5f, -1.5f, -2.0f, width, 3, 4, expand);
            ModelRenderer forearm = new ModelRenderer(owner, u, v + 6);
            forearm.func_78790_a(-width * 0.5f, 0.0f, -2.0f, width, 6, 4, expand);
            ModelRenderer upper = new ModelRenderer(owner, u, v);
            upper.func_78790_a(-width * 0.5f, 0.0f, -2.0f, width, 6, 4, expand);
            parts[slim][side * 6 + wear * 3] = palm;
            parts[slim][side * 6 + wear * 3 + 1] = forearm;
            parts[slim][side * 6 + wear * 3 + 2] = upper;
        }
    }
  }
}
