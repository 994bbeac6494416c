/*
 * Draws the silo interceptor from an OBJ model that is loaded once. One texture is bound, then
 * four named parts are drawn, each with its own colour multiplier. Colour is reset to white at the
 * end so later drawing is not tinted.
 */
package com.calletec.wartecmod.port.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

final class SiloInterceptorModel {
    private static final LegacyObjModel MODEL=new LegacyObjModel("models/strategic_animated/silo_interceptor.obj");

    static void render(){
        Minecraft.func_71410_x().func_110434_K().func_110577_a(
            new ResourceLocation("wartecmod","textures/models/strategic_animated/oreshnik_missile_0.png"));
        GL11.glColor4f(0.80F,0.90F,1F,1F);MODEL.renderPart("body");
        GL11.glColor4f(0.08F,0.90F,1F,1F);MODEL.renderPart("cyan");
        GL11.glColor4f(0.95F,0.98F,1F,1F);MODEL.renderPart("white");
        GL11.glColor4f(1F,1F,1F,1F);MODEL.renderPart("dark");
        GlStateManager.func_179131_c(1,1,1,1);
    }
}
