/*
 * Draws the Tor or Pantsir air-defence vehicle models from one rig each. Type 0 selects Tor and
 * any other value Pantsir. A pose is built from the vehicle's deployment, turret yaw and pitch,
 * radar, slot, cap, wheel travel and steering. With no vehicle every input is neutral, with slot
 * -1. All nodes are rendered. While a Pantsir's guns fire, additive yellow tracer lines are added
 * along both barrels, animated by entity age.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.AnimatedAssetScene;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.ModernLaunchGeometry;
import com.calletec.wartecmod.port.entity.ShoradGeometry;
import com.calletec.wartecmod.port.entity.VehicleDimensions;

import net.minecraft.util.math.Vec3d;

import org.lwjgl.opengl.GL11;

final class ShoradRenderer {
    private ShoradRenderer(){}

    static void render(int type,EntityWarTechGroundVehicle vehicle,float partial){
        boolean tor=type==0;
        AnimatedModernModel model=AnimatedModernModel.get((tor?"tor_m1":"pantsir_s2")+"_rig");
        AnimatedAssetScene.Pose pose=ShoradGeometry.pose(model.scene,tor,
            vehicle==null?0F:vehicle.getShoradDeployment(partial),
            vehicle==null?0F:vehicle.getShoradYaw(partial),
            vehicle==null?0F:vehicle.getShoradPitch(partial),
            vehicle==null?0F:vehicle.getShoradRadar(partial),
            vehicle==null?-1:vehicle.getShoradSlot(),
            vehicle==null?0F:vehicle.getShoradCap(partial),
            vehicle==null?0D:vehicle.getWheelTravel(partial)/VehicleDimensions.scale(vehicle.getProfile()),
            vehicle==null?0D:vehicle.getSteeringState());
        // The filter accepts every node, so the full rig is drawn.
        model.render(pose,name->true);
        // Time is the entity's tick age plus the partial tick, so tracer motion is smooth between
        // ticks.
        if(!tor&&vehicle!=null&&vehicle.isPantsirGunsFiring())tracers(model.scene,pose,vehicle.field_70173_aa+partial);
    }

    // Additive tracer streaks along both gun barrels plus a short muzzle flash line
    private static void tracers(AnimatedAssetScene scene,AnimatedAssetScene.Pose pose,float time){
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_BLEND);
        // SRC_ALPHA with ONE adds colour on top of what is already drawn, so streaks brighten the
        // scene and never darken it.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA,GL11.GL_ONE);
        GL11.glLineWidth(2.6F);
        GL11.glColor4f(1F,0.84F,0.28F,0.92F);
        GL11.glBegin(GL11.GL_LINES);
        for(int side:new int[]{-1,1}){
            // The world matrix is read in column-major layout: elements 12 to 14 are the muzzle
            // position, and elements 8 to 10 are its local Z axis, normalized below as the firing
            // direction.
            float[] m=pose.worldMatrix(ModernLaunchGeometry.find(scene,"GunMuzzle_"+side));
            Vec3d muzzle=new Vec3d(m[12],m[13],m[14]);
            Vec3d dir=new Vec3d(m[8],m[9],m[10]).func_72432_b();
            for(int i=0;i<6;i++){
                // Precedence makes this (time*0.72)%1, a phase in [0,1). Six 4-unit streaks start
                // 12 units apart from 3 + phase*12. For example, time 10 gives phase 0.2, so
                // streaks start at 5.4, 17.4 and so on up to 65.4, and they wrap back every 12
                // units.
                double a=3D+(i+time*0.72%1D)*12D;
                Vec3d p=muzzle.func_178787_e(dir.func_186678_a(a));
                Vec3d q=muzzle.func_178787_e(dir.func_186678_a(a+4D));
                GL11.glVertex3d(p.field_72450_a,p.field_72448_b,p.field_72449_c);
                GL11.glVertex3d(q.field_72450_a,q.field_72448_b,q.field_72449_c);
            }
            // The muzzle flash is a single 0.28-unit segment starting at the muzzle.
            Vec3d flash=muzzle.func_178787_e(dir.func_186678_a(0.28));
            GL11.glVertex3d(muzzle.field_72450_a,muzzle.field_72448_b,muzzle.field_72449_c);
            GL11.glVertex3d(flash.field_72450_a,flash.field_72448_b,flash.field_72449_c);
        }
        GL11.glEnd();
        // The attribute pop restores texture, lighting, blend mode, line width and colour.
        GL11.glPopAttrib();
    }
}
