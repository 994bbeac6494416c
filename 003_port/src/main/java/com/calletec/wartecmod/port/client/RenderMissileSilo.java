/*
 * Renders a missile silo from its starter tile only. Once the structure is built, the deck trim is
 * drawn at the anchor's height. A missile is drawn only when slot 0 holds one and no live entity
 * carries the silo's launch id. The missile is placed above the block, scaled by the strategic
 * system's model scale, and drawn either with the fixed interceptor model or with the system's
 * animated model.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.StrategicSystemProfile;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.entity.Entity;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public final class RenderMissileSilo extends TileEntitySpecialRenderer<TileEntityMissileSilo>{
    @Override
    public boolean func_188185_a(TileEntityMissileSilo te){
        // Only the starter tile is flagged here, matching the early return in the render method.
        return te.isStarter();
    }

    @Override
    public void func_192841_a(TileEntityMissileSilo te,double x,double y,double z,float partial,int destroy,float alpha){
        if(!te.isStarter())return;
        if(te.builtStructure&&te.anchor!=null)
            SiloSurfaceTrim.render(x+.5,y+te.anchor.func_177956_o()-te.func_174877_v().func_177956_o()+1.002,z+.5);
        // With an empty slot, only the trim is drawn.
        if(te.func_70301_a(0).func_190926_b())return;
        // Hide the loaded missile while its launched entity is still alive
        if(te.getLaunchId()!=null)
            for(Entity e:te.func_145831_w().field_72996_f)if(!e.field_70128_L&&e.func_110124_au().equals(te.getLaunchId()))return;
        float lastX=OpenGlHelper.lastBrightnessX,lastY=OpenGlHelper.lastBrightnessY;
        int light=te.func_145831_w().func_175626_b(te.func_174877_v().func_177984_a(),0);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b,light&65535,light>>16);
        // The rescale-normal state is recorded so it is switched off afterwards only if it was off
        // before.
        boolean rescaleWasEnabled=GL11.glIsEnabled(GL12.GL_RESCALE_NORMAL);
        GlStateManager.func_179091_B();
        GlStateManager.func_179094_E();
        // The model origin sits 1.5 blocks above the tile's base, centred on the block.
        GlStateManager.func_179137_b(x+.5,y+1.5,z+.5);
        GlStateManager.func_179131_c(1,1,1,1);
        StrategicSystemProfile system=te.system();
        float scale=system.getModelScale();
        GlStateManager.func_179152_a(scale,scale,scale);
        // Defense missiles always use the interceptor model. Others look up the animated model
        // named by the system id plus "_missile".
        if(te.isDefenseMissile())SiloInterceptorModel.render();
        else AnimatedStrategicModel.get(system.getId()+"_missile").renderAll();
        GlStateManager.func_179121_F();
        if(!rescaleWasEnabled)GlStateManager.func_179101_C();
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b,lastX,lastY);
        GlStateManager.func_179131_c(1,1,1,1);
    }
}
