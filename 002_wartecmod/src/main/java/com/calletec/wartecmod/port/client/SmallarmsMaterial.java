/*
 * Draws small-arms models with a GLSL 1.20 material shader that combines the base color on unit 0
 * with a tangent-space normal map on unit 2 and an ORM map on unit 3. begin() builds the program
 * on first use, binds both extra maps, sets the uniforms and reports whether the shader is active.
 * The caller must pass that result to end(), which unbinds the program and restores the unit 2 and
 * 3 bindings and the previously active unit. All state is static and shared, so calls must be
 * paired and not nested. A failure keeps begin() returning false until clear() resets it.
 */
package com.calletec.wartecmod.port.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.util.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GLContext;

final class SmallarmsMaterial {
    /**
     * A negative value means the program is not built yet; clear() puts it back to -1.
     */
    private static int program = -1;
    /**
     * Once set, begin() takes the fallback path on every call instead of retrying the compile each
     * frame.
     */
    private static boolean failed;
    // Texture bindings and active unit saved by begin() and restored by end()
    private static int previousUnit2Texture, previousUnit3Texture, activeTexture;

    /**
     * Throws with up to 4096 characters of the info log on a compile error, which begin() catches
     * and logs.
     */
    private static int shader(int type, String source) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, source);
        GL20.glCompileShader(id);
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            throw new IllegalStateException(GL20.glGetShaderInfoLog(id, 4096));
        }
        return id;
    }

    static boolean begin(String normal, String orm) {
        if (!InfantrySettings.materialMaps || failed || normal == null || orm == null) return false;
        // Declines when another program is already bound, so it never replaces a shader the caller
        // set.
        if (!GLContext.getCapabilities().OpenGL20 || GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM) != 0) return false;
        try {
            if (program < 0) {
                // The tangent comes from texture coordinate set 7, and its w component gives the
                // sign of the bitangent.
                final int vs = shader(GL20.GL_VERTEX_SHADER,
                    "#version 120\n"
                        + "varying vec2 uv;varying vec3 N,T,P;varying float handed;"
                        + "void main(){uv=gl_MultiTexCoord0.xy;N=normalize(gl_NormalMatrix*gl_Normal);"
                        + "T=normalize(gl_NormalMatrix*gl_MultiTexCoord7.xyz);handed=gl_MultiTexCoord7.w;"
                        + "P=(gl_ModelViewMatrix*gl_Vertex).xyz;gl_Position=ftransform();}");
                // Base color is linearized with gamma 2.2. ORM green is roughness, floored at
                // 0.20, blue is metalness, and red is occlusion, floored at 0.40. Light comes from
                // a fixed view-space direction, and the result is gamma-encoded again.
                final int fs = shader(GL20.GL_FRAGMENT_SHADER,
                    "#version 120\n"
                        + "uniform sampler2D baseMap,normalMap,ormMap;uniform float light;"
                        + "varying vec2 uv;varying vec3 N,T,P;varying float handed;"
                        + "void main(){vec4 tex=texture2D(baseMap,uv);vec3 albedo=pow(max(tex.rgb,vec3(0.0)),vec3(2.2));"
                        + "vec3 n=normalize(N);vec3 t=normalize(T-n*dot(n,T));vec3 b=cross(n,t)*handed;"
                        + "vec3 m=texture2D(normalMap,uv).xyz*2.0-1.0;n=normalize(mat3(t,b,n)*m);"
                        + "vec3 orm=texture2D(ormMap,uv).rgb;float rough=clamp(orm.g,0.20,1.0),metal=orm.b;"
                        + "vec3 l=normalize(vec3(-0.5,0.8,0.7)),v=normalize(-P),h=normalize(l+v);"
                        + "float nl=max(dot(n,l),0.0),nv=max(dot(n,v),0.0),nh=max(dot(n,h),0.0);"
                        + "vec3 f0=mix(vec3(0.04),albedo,metal);vec3 fres=f0+(1.0-f0)*pow(1.0-nv,5.0);"
                        + "float hemi=0.6+0.4*max(n.y,0.0);float gloss=pow(nh,mix(110.0,6.0,rough))*(1.0-rough)*nl;"
                        + "vec3 diffuse=albedo*(0.70+0.65*nl+0.15*hemi)*max(0.40,orm.r);"
                        + "vec3 reflection=fres*(0.18*hemi*(1.0-rough*0.55)+gloss*2.0);"
                        + "vec3 color=(diffuse+reflection)*light;gl_FragColor=vec4(pow(max(color,vec3(0.0)),vec3(1.0/2.2)),tex.a);}");
                program = GL20.glCreateProgram();
                GL20.glAttachShader(program, vs);
                GL20.glAttachShader(program, fs);
                GL20.glLinkProgram(program);
                // The linked program keeps the shaders, so they can be flagged for deletion now.
                GL20.glDeleteShader(vs);
                GL20.glDeleteShader(fs);
                if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
                    throw new IllegalStateException(GL20.glGetProgramInfoLog(program, 4096));
                }
            }
            // Saved so end() can reactivate the unit that was current before this call.
            activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
            GlStateManager.func_179138_g(GL13.GL_TEXTURE2);
            previousUnit2Texture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(new ResourceLocation(normal));
            GlStateManager.func_179138_g(GL13.GL_TEXTURE3);
            previousUnit3Texture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(new ResourceLocation(orm));
            // Leaves unit 0 active so that the model's own texture binding feeds baseMap.
            GlStateManager.func_179138_g(GL13.GL_TEXTURE0);
            GL20.glUseProgram(program);
            GL20.glUniform1i(GL20.glGetUniformLocation(program, "baseMap"), 0);
            GL20.glUniform1i(GL20.glGetUniformLocation(program, "normalMap"), 2);
            GL20.glUniform1i(GL20.glGetUniformLocation(program, "ormMap"), 3);
            // Scales by the larger lightmap coordinate out of 240. For example, 240 gives 1.0, 120
            // gives 0.775 and 0 gives 0.55.
            GL20.glUniform1f(GL20.glGetUniformLocation(program, "light"),
                0.55F + 0.45F * Math.min(1F, Math.max(OpenGlHelper.lastBrightnessX, OpenGlHelper.lastBrightnessY) / 240F));
            return true;
        } catch (RuntimeException ex) {
            failed = true;
            LogManager.getLogger("wartecmod").warn("Small-arms material shader unavailable; using base-color fallback", ex);
            return false;
        }
    }

    /**
     * A false value means begin() changed nothing, so there is nothing to restore.
     */
    static void end(boolean used) {
        if (!used) return;
        GL20.glUseProgram(0);
        GlStateManager.func_179138_g(GL13.GL_TEXTURE2); GlStateManager.func_179144_i(previousUnit2Texture);
        GlStateManager.func_179138_g(GL13.GL_TEXTURE3); GlStateManager.func_179144_i(previousUnit3Texture);
        GlStateManager.func_179138_g(activeTexture);
    }

    /**
     * Drops the program and clears the failure flag, so the next begin() rebuilds the shaders and
     * tries again.
     */
    static void clear() {
        if (program > 0) GL20.glDeleteProgram(program);
        program = -1;
        failed = false;
    }
}
