/*
 * Draws a cruise-missile launch point and any missile loaded into it. The missile build is read
 * from the tile's first slot, and the cradle is drawn in the block's facing frame. The missile is
 * then drawn from the build's launch origin, tilted by an angle that depends on whether the block
 * is a rail. Lightmap coordinates and all GL attributes are saved before drawing and restored at
 * the end.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.content.CruiseLaunchPointBlock;
import com.calletec.wartecmod.port.cruise.CruiseBuild;
import com.calletec.wartecmod.port.cruise.CruisePartDefinition;
import com.calletec.wartecmod.port.cruise.CruiseSlot;
import com.calletec.wartecmod.port.cruise.CruiseVisuals;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;

import net.minecraft.block.properties.IProperty;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.Vec3d;

import org.lwjgl.opengl.GL11;

public final class RenderCruiseLauncher extends TileEntitySpecialRenderer<TileEntityCruiseLauncher> {
    public void func_192841_a(TileEntityCruiseLauncher tile, double x, double y, double z, float partial, int destroy, float alpha) {
        // Nothing is drawn when the tile is empty or has no world, or when the block at its
        // position is not a launch point, which the cast below relies on.
        if (tile.func_191420_l() || tile.func_145831_w() == null) return;
        if (!(tile.func_145831_w().func_180495_p(tile.func_174877_v()).func_177230_c() instanceof CruiseLaunchPointBlock)) return;
        CruiseLaunchPointBlock block = (CruiseLaunchPointBlock) tile.func_145831_w().func_180495_p(tile.func_174877_v()).func_177230_c();
        CruiseBuild build = CruiseBuild.fromStack(tile.func_70301_a(0));
        // S8000 builds are shown with a launch booster in the launch slot, whatever part the stack
        // holds.
        if (build.isS8000()) build.set(CruiseSlot.LAUNCH, CruisePartDefinition.LAUNCH_BOOSTER);
        float lx = OpenGlHelper.lastBrightnessX;
        float ly = OpenGlHelper.lastBrightnessY;
        int light = tile.func_145831_w().func_175626_b(tile.func_174877_v().func_177984_a(), 0);
        // The combined light value holds block light in the low 16 bits and sky light in the high
        // bits; these become the two lightmap coordinates, and the coordinates saved above are put
        // back at the end.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light & 0xFFFF, light >> 16);
        // Saving every attribute keeps the colour-material setup below from leaking into later
        // rendering; it is popped at the end.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glEnable(GL11.GL_COLOR_MATERIAL);
        GL11.glColorMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE);
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x + 0.5D, y, z + 0.5D);
        // Turns about the vertical axis by the negative of the facing's horizontal angle so the
        // model lines up with the block's FACING.
        GlStateManager.func_179114_b(-((EnumFacing) tile.func_145831_w().func_180495_p(tile.func_174877_v()).func_177229_b((IProperty) CruiseLaunchPointBlock.FACING)).func_185119_l(), 0.0F, 1.0F, 0.0F);
        CruiseCradleRenderer.render(build);
        Vec3d origin = CruiseVisuals.launchOrigin(build);
        GlStateManager.func_179137_b(origin.field_72450_a, origin.field_72448_b, origin.field_72449_c);
        // Pitch about the x axis is -12 degrees on a rail and -65 otherwise.
        GlStateManager.func_179114_b((float) (block.isRail() ? -12 : -65), 1.0F, 0.0F, 0.0F);
        CruiseRenderer.renderLoaded(build);
        GlStateManager.func_179121_F();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glPopAttrib();
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, lx, ly);
    }
}
