/*
 * Draws an additive, untextured flash at the weapon's MuzzleSocket bone while the shot age is
 * between 0 and 1.15, fading as it ages. Length and radius depend on launcher, PM, suppressor and
 * RPK and vary with the shot count. GL state is captured in `WeaponRenderState` and restored in
 * `finally`.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryAttachments;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;

import java.nio.FloatBuffer;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.item.ItemStack;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public final class WeaponMuzzleFlash {
  public static void render(ItemStack stack, SmallarmsModel.Frame frame, double age) {
    if (age < 0.0 || age > 1.15) return;
    // The fade curve drops slower than linear; for example, age 0.575 gives 0.5^0.65 ≈ 0.64.
    double fade = Math.pow(Math.max(0.0, 1.0 - age / 1.15), 0.65);
    boolean quiet = InfantryAttachments.suppressed(stack);
    boolean rpk = stack.func_77973_b() == InfantryContent.RPK;
    int shot = InfantryWeapons.view(stack).func_74762_e("Shots");
    // Scale varies per shot: the low four bits of shot*37, divided by 65, added to 0.88, so 0.88
    // to about 1.11. For example, shot 1 gives 37 & 15 = 5, so 0.957.
    double variation = 0.88 + (double)(shot * 37 & 0xf) / 65.0;
    // Launcher is checked first, then PM, then suppressor, then RPK; anything else uses 0.115.
    double length = (Arsenal.launcher(stack) ? 0.25 : stack.func_77973_b() == InfantryContent.PM
        ? 0.065 : quiet ? 0.035 : rpk ? 0.145 : 0.115) * variation;
    double radius = (quiet ? 0.009 : 0.025) * variation;
    double[] m = frame.pose.world[frame.pose.find("MuzzleSocket")];
    FloatBuffer matrix = BufferUtils.createFloatBuffer(16);
    for (double v : m) matrix.put((float)v);
    matrix.flip();
    WeaponRenderState saved = new WeaponRenderState(false);
    GlStateManager.func_179094_E();
    try {
        GlStateManager.func_179103_j(7425);
        GL11.glMultMatrix(matrix);
        if (Arsenal.modern(stack)) GlStateManager.func_179114_b(90.0f, 0.0f, 1.0f, 0.0f);
        // A suppressed flash sits 0.164 units back along Z. Each shot also spins the flash by
        // shot*137 degrees about the barrel, so consecutive flashes differ.
        GlStateManager.func_179137_b(0.0, 0.0, quiet ? -0.164 : -0.008);
        GlStateManager.func_179114_b((float)(shot * 137 % 360), 0.0f, 0.0f, 1.0f);
        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179118_c();
        GlStateManager.func_179129_p();
        GlStateManager.func_179147_l();
        // Additive blending (SRC_ALPHA, ONE) with depth writes off lets the layers glow through
        // one another.
        GlStateManager.func_179112_b(770, 1);
        GlStateManager.func_179132_a(false);
        // Three triangle fans, each turned 60° from the last, form the petal sheets. Each fan's
        // centre is bright and its rim fully transparent, and the final rim vertex repeats the
        // first to close the fan.
        for (int sheet = 0; sheet < 3; sheet++) {
            GlStateManager.func_179094_E();
            GlStateManager.func_179114_b(sheet * 60, 0.0f, 0.0f, 1.0f);
            GL11.glBegin(6);
            GL11.glColor4d(1.0, 0.72, 0.3, 0.28 * fade);
            GL11.glVertex3d(0.0, 0.0, -length * 0.28);
            for (double[] p : new double[][] { { -radius * 0.22, 0.0 }, { -radius, -length * 0.33 },
                    { 0.0, -length }, { radius, -length * 0.33 }, { radius * 0.22, 0.0 }, { -radius * 0.22, 0.0 } }) {
                GL11.glColor4d(1.0, 0.32, 0.045, 0.0);
                GL11.glVertex3d(p[0], 0.0, p[1]);
            }
            GL11.glEnd();
            GlStateManager.func_179121_F();
        }
        // A triangle strip of 17 vertex pairs forms a cone around the muzzle: a bright inner ring
        // at the socket and a transparent wider ring 0.53 of the length forward. Pair 16 sits at
        // 2π, which closes the ring.
        GL11.glBegin(5);
        for (int i = 0; i <= 16; i++) {
            double a = i * Math.PI / 8.0;
            double c = Math.cos(a), s = Math.sin(a);
            GL11.glColor4d(1.0, 0.91, 0.6, 0.5 * fade);
            GL11.glVertex3d(c * radius * 0.18, s * radius * 0.18, 0.0);
            GL11.glColor4d(1.0, 0.55, 0.15, 0.0);
            GL11.glVertex3d(c * radius * 0.42, s * radius * 0.42, -length * 0.53);
        }
        GL11.glEnd();
    } finally {
        // Runs even if drawing throws, so the matrix stack and saved GL state are always restored.
        GlStateManager.func_179121_F();
        saved.restore();
    }
  }

  /**
   * Only the static `render` is used, so instances are not needed.
   */
  private WeaponMuzzleFlash() {
  }
}
