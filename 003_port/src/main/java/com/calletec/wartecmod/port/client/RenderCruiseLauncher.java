/*
 * Draws the contents of a cruise launch point. The launcher's first slot is decoded into a build,
 * which is drawn as a cradle and then as the loaded missile. Both are turned to the block's
 * facing, and the missile is pitched steeply or shallowly depending on whether the block is a
 * rail. Lightmap coordinates and GL attributes are saved before drawing and restored afterwards,
 * so later renders see their own state.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.content.CruiseLaunchPointBlock;
import com.calletec.wartecmod.port.cruise.CruiseBuild;
import com.calletec.wartecmod.port.cruise.CruisePartDefinition;
import com.calletec.wartecmod.port.cruise.CruiseSlot;
import com.calletec.wartecmod.port.cruise.CruiseVisuals;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.Vec3d;

import org.lwjgl.opengl.GL11;

public final class RenderCruiseLauncher extends TileEntitySpecialRenderer<TileEntityCruiseLauncher>{
    @Override
    public void func_192841_a(TileEntityCruiseLauncher te,double x,double y,double z,float partial,int destroy,float alpha){
        // Nothing is drawn when the launcher inventory is empty, there is no world, or the block
        // at this position is no longer a launch point. That check also makes the cast on the next
        // line valid.
        if(te.func_191420_l()||te.func_145831_w()==null||!(te.func_145831_w().func_180495_p(te.func_174877_v()).func_177230_c() instanceof CruiseLaunchPointBlock))return;
        CruiseLaunchPointBlock block=(CruiseLaunchPointBlock)te.func_145831_w().func_180495_p(te.func_174877_v()).func_177230_c();
        // The build is decoded from slot 0 on every frame.
        CruiseBuild build=CruiseBuild.fromStack(te.func_70301_a(0));
        // S8000 builds are always shown with the launch booster attached
        if(build.isS8000())build.set(CruiseSlot.LAUNCH,CruisePartDefinition.LAUNCH_BOOSTER);
        // The previous lightmap coordinates are kept so they can be restored at the end.
        float savedX=OpenGlHelper.lastBrightnessX,savedY=OpenGlHelper.lastBrightnessY;
        // Light is sampled at the block above. The packed value holds block light in the low 16
        // bits and sky light in the high 16 bits, which is how it is split on the next line.
        int light=te.func_145831_w().func_175626_b(te.func_174877_v().func_177984_a(),0);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b,light&65535,light>>16);
        // Pushing every attribute lets the pop at the end undo the colour-material setup below.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glEnable(GL11.GL_COLOR_MATERIAL);
        GL11.glColorMaterial(GL11.GL_FRONT_AND_BACK,GL11.GL_AMBIENT_AND_DIFFUSE);
        GlStateManager.func_179131_c(1,1,1,1);
        GL11.glColor4f(1,1,1,1);
        GlStateManager.func_179094_E();
        // The origin moves to the horizontal centre of the block, at its bottom face.
        GlStateManager.func_179137_b(x+.5,y,z+.5);
        // A rotation about Y by the negated horizontal angle of the facing (0, 90, 180 or 270
        // degrees) turns the whole assembly.
        GlStateManager.func_179114_b(-te.func_145831_w().func_180495_p(te.func_174877_v()).func_177229_b(CruiseLaunchPointBlock.FACING).func_185119_l(),0,1,0);
        // The cradle is drawn in the facing-rotated frame, before the move to the launch origin.
        CruiseCradleRenderer.render(build);
        Vec3d origin=CruiseVisuals.launchOrigin(build);
        GlStateManager.func_179137_b(origin.field_72450_a,origin.field_72448_b,origin.field_72449_c);
        // The missile tilts -12 degrees about X on a rail and -65 degrees otherwise, around the
        // launch origin.
        GlStateManager.func_179114_b(block.isRail()?-12F:-65F,1,0,0);
        CruiseRenderer.renderLoaded(build);
        // Pops happen in reverse order of the pushes: matrix first, then attributes, then the
        // lightmap.
        GlStateManager.func_179121_F();
        GlStateManager.func_179131_c(1,1,1,1);
        GL11.glPopAttrib();
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b,savedX,savedY);
    }
}
