/*
 * Snapshots the OpenGL state that weapon drawing touches and puts it back afterwards. The
 * constructor reads the texture unit, shader program, matrix mode, enable flags, depth, blend and
 * alpha settings, brightness values, current colour, depth range, light-model ambient and front
 * and back materials. It then sets white colour and, for first person, its depth setup. restore
 * writes each saved value back, mostly through GlStateManager so its cache stays in step, and the
 * rest with raw GL calls. An instance must be built before the draw changes state and restored
 * after it.
 */
package com.calletec.wartecmod.port.client;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

final class WeaponRenderState {
    /**
     * Field initialisers run before the constructor body, so these reads see the state before the
     * constructor changes colour, depth or the active texture unit.
     */
    private final int active = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
    private final int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
    private final int mode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
    private final boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
    private final boolean mask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
    private final boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
    private final boolean alpha = GL11.glIsEnabled(GL11.GL_ALPHA_TEST);
    private final boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
    private final boolean lighting = GL11.glIsEnabled(GL11.GL_LIGHTING);
    private final boolean normalize = GL11.glIsEnabled(GL11.GL_NORMALIZE);
    private final boolean rescale = GL11.glIsEnabled(GL12.GL_RESCALE_NORMAL);
    private final boolean colorMaterial = GL11.glIsEnabled(GL11.GL_COLOR_MATERIAL);
    private final boolean fog = GL11.glIsEnabled(GL11.GL_FOG);
    private final int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
    private final int alphaFunc = GL11.glGetInteger(GL11.GL_ALPHA_TEST_FUNC);
    private final int src = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
    private final int dst = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
    private final int srcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
    private final int dstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
    private final float alphaRef = GL11.glGetFloat(GL11.GL_ALPHA_TEST_REF);
    private final float lightX = OpenGlHelper.lastBrightnessX;
    private final float lightY = OpenGlHelper.lastBrightnessY;
    /**
     * Each buffer holds 16 values so any vector query fits; colour and ambient use four, and depth
     * range uses two.
     */
    private final FloatBuffer color = BufferUtils.createFloatBuffer(16);
    private final DoubleBuffer range = BufferUtils.createDoubleBuffer(16);
    /**
     * Read only after unit 0 is selected, so this is unit 0's binding and enable flag, not those
     * of the caller's active unit.
     */
    private final int texture;
    private final boolean textured;
    private final int shade = GL11.glGetInteger(GL11.GL_SHADE_MODEL);
    private final boolean light0 = GL11.glIsEnabled(GL11.GL_LIGHT0);
    private final boolean light1 = GL11.glIsEnabled(GL11.GL_LIGHT1);
    private final FloatBuffer ambient = BufferUtils.createFloatBuffer(16);
    /**
     * Ten buffers are indexed face*5+k, with face 0 front and 1 back and k indexing MATERIAL; back
     * specular, for example, is 1*5+2 = 7.
     */
    private final FloatBuffer[] material = new FloatBuffer[10];
    private static final int[] MATERIAL = {GL11.GL_AMBIENT, GL11.GL_DIFFUSE, GL11.GL_SPECULAR, GL11.GL_EMISSION, GL11.GL_SHININESS};

    /**
     * The no-argument form applies the first-person setup.
     */
    WeaponRenderState() { this(true); }

    WeaponRenderState(boolean fps) {
        GL11.glGetFloat(GL11.GL_CURRENT_COLOR, color);
        GL11.glGetDouble(GL11.GL_DEPTH_RANGE, range);
        GL11.glGetFloat(GL11.GL_LIGHT_MODEL_AMBIENT, ambient);
        // Each query gets its own buffer because glGetMaterial writes into the buffer it is given.
        for (int face = 0; face < 2; face++) for (int k = 0; k < 5; k++) {
            FloatBuffer buffer = BufferUtils.createFloatBuffer(16);
            GL11.glGetMaterial(face == 0 ? GL11.GL_FRONT : GL11.GL_BACK, MATERIAL[k], buffer); material[face * 5 + k] = buffer;
        }
        GlStateManager.func_179138_g(GL13.GL_TEXTURE0);
        texture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        textured = GL11.glIsEnabled(GL11.GL_TEXTURE_2D);
        // Invalidate GlStateManager's cached colour before setting white.
        GlStateManager.func_179131_c(-1F, -1F, -1F, -1F); GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
        // First person draws into a narrow near depth slice without fog.
        if (fps) {
            GlStateManager.func_179106_n();
            GlStateManager.func_179143_c(GL11.GL_LEQUAL);
            // Weapon depths are squeezed into 0 to 0.1, below most depths of a scene drawn over 0
            // to 1, so with LEQUAL the weapon tends to pass depth tests against it.
            GL11.glDepthRange(0D, 0.1D);
        }
    }

    void restore() {
        GlStateManager.func_179103_j(shade);
        // Lights 0 and 1 go back to their saved enable states, and the materials are written back
        // using the same face*5+k index as the capture.
        if (light0) GlStateManager.func_179085_a(0); else GlStateManager.func_179122_b(0);
        if (light1) GlStateManager.func_179085_a(1); else GlStateManager.func_179122_b(1);
        GL11.glLightModel(GL11.GL_LIGHT_MODEL_AMBIENT, ambient);
        for (int face = 0; face < 2; face++) for (int k = 0; k < 5; k++) GL11.glMaterial(face == 0 ? GL11.GL_FRONT : GL11.GL_BACK, MATERIAL[k], material[face * 5 + k]);
        // Unit 0 is selected to rebind its texture and enable flag, and only then is the caller's
        // active unit restored, so later unit calls affect the unit the caller had.
        GL20.glUseProgram(program); GlStateManager.func_179138_g(GL13.GL_TEXTURE0); GlStateManager.func_179144_i(texture);
        if (textured) GlStateManager.func_179098_w(); else GlStateManager.func_179090_x();
        GlStateManager.func_179138_g(active); if (depth) GlStateManager.func_179126_j(); else GlStateManager.func_179097_i();
        // The saved depth-range pair undoes the 0 to 0.1 slice.
        GlStateManager.func_179132_a(mask); GlStateManager.func_179143_c(depthFunc); GL11.glDepthRange(range.get(0), range.get(1));
        if (blend) GlStateManager.func_179147_l(); else GlStateManager.func_179084_k();
        GlStateManager.func_179120_a(src, dst, srcAlpha, dstAlpha); if (alpha) GlStateManager.func_179141_d(); else GlStateManager.func_179118_c();
        GlStateManager.func_179092_a(alphaFunc, alphaRef); if (cull) GlStateManager.func_179089_o(); else GlStateManager.func_179129_p();
        if (lighting) GlStateManager.func_179145_e(); else GlStateManager.func_179140_f(); if (normalize) GlStateManager.func_179108_z(); else GlStateManager.func_179133_A();
        if (rescale) GlStateManager.func_179091_B(); else GlStateManager.func_179101_C(); if (colorMaterial) GlStateManager.func_179142_g(); else GlStateManager.func_179119_h();
        // The brightness values saved from OpenGlHelper are reapplied through func_77475_a on
        // field_77476_b.
        if (fog) GlStateManager.func_179127_m(); else GlStateManager.func_179106_n(); OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, lightX, lightY);
        // The same invalidate-then-set as in the constructor forces the saved colour through, and
        // the matrix mode is restored last.
        GlStateManager.func_179131_c(-1F, -1F, -1F, -1F); GlStateManager.func_179131_c(color.get(0), color.get(1), color.get(2), color.get(3)); GlStateManager.func_179128_n(mode);
    }
}
