/*
 * Computes where an infantry weapon and the arms holding it sit relative to the body. A client
 * tick handler moves each tracked garrison NPC's carry value towards 1 while it is alert and
 * towards 0 otherwise; readiness interpolates that value for the frame, and the constructor blends
 * between a lowered carry pose and an aimed pose by it. point, transform and elbow then place
 * weapon points, keyframed parts and elbow joints in that frame.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.infantry.InfantryAttachments;
import com.calletec.wartecmod.port.infantry.WeaponMotion;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/** Arm and weapon pose for infantry rendering. */
@Mod.EventBusSubscriber(modid = "wartecmod", value = Side.CLIENT)
public final class InfantryPose {
    /** Carry-to-ready blend of one NPC for the previous and current tick. */
    private static final class Carry { float previous,current; Carry(boolean alert){previous=current=alert?1:0;} }
    /**
     * Weak keys let entries vanish with their entities; tick also prunes ones no longer in the
     * client world.
     */
    private static final Map<EntityLivingBase,Carry> carry=new WeakHashMap<>();
    /**
     * Casts without a check, so only garrison NPCs may be passed; alert means aiming or one of the
     * three combat status strings.
     */
    private static boolean alert(EntityLivingBase e){String s=((EntityGarrisonNpc)e).status(); return ((EntityGarrisonNpc)e).weaponAiming()||s.equals("contact")||s.equals("lost_contact")||s.equals("suppressed");}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e){
        if(e.phase!=TickEvent.Phase.END)return; Minecraft mc=Minecraft.func_71410_x();
        // Leaving the world drops all state; otherwise entries whose entity has field_70128_L set
        // or whose field_70170_p differs from mc.field_71441_e are removed.
        if(mc.field_71441_e==null){carry.clear();return;}
        carry.entrySet().removeIf(en->{EntityLivingBase n=en.getKey();
            if(n.field_70128_L||n.field_70170_p!=mc.field_71441_e)return true;
            Carry c=en.getValue(); c.previous=c.current;
            float target=alert(n)?1:0;
            // Rises 0.16 per tick and falls 0.1, clamped to 0..1, so readying from 0 takes 7 ticks
            // and lowering from 1 takes 10.
            c.current=Math.max(0,Math.min(1,c.current+(target>c.current?0.16F:target<c.current?-0.1F:0)));
            return false;});
    }

    /** Eased 0..1 weapon readiness; always 1 for entities that are not garrison NPCs. */
    public static float readiness(EntityLivingBase e,float partial){
        if(!(e instanceof EntityGarrisonNpc))return 1;
        // A newly seen NPC starts at its current alert state, so it does not blend in on its first
        // render.
        Carry c=carry.computeIfAbsent(e,n->new Carry(alert(n)));
        return (float)WeaponMotion.quint(c.previous+(c.current-c.previous)*Math.max(0F,Math.min(1F,partial)));
    }

    public final Vec3d origin; public final double yaw, pitch, roll, twist;
    public InfantryPose(EntityLivingBase e,float yaw,float pitch){
        // For an aiming NPC the passed yaw and pitch are replaced by its weapon aim relative to
        // the interpolated body angle.
        if(e instanceof EntityGarrisonNpc&&((EntityGarrisonNpc)e).weaponAiming()){EntityGarrisonNpc n=(EntityGarrisonNpc)e;
            float partial=Minecraft.func_71410_x().func_184121_ak();
            float body=e.field_70760_ar+MathHelper.func_76142_g(e.field_70761_aq-e.field_70760_ar)*partial;
            float aim=e.field_70758_at+MathHelper.func_76142_g(n.weaponYaw()-e.field_70758_at)*partial;
            yaw=MathHelper.func_76142_g(aim-body);
            pitch=e.field_70127_C+(n.weaponPitch()-e.field_70127_C)*partial;}
        double s=readiness(e,Minecraft.func_71410_x().func_184121_ak()),low=1-s;
        // With readiness s, yaw is clamped to plus or minus 55 degrees and pitch to 65, both
        // scaled by s, and the lowered share adds 70 degrees of pitch, -28 of roll and 90 of
        // twist.
        this.yaw=Math.toRadians(Math.max(-55F,Math.min(55F,yaw))*s); this.pitch=Math.toRadians(Math.max(-65F,Math.min(65F,pitch))*s+70*low);
        // Aim height is 0.12 for an NPC whose held item has an optic, 0.08 for other NPCs and 0.2
        // otherwise; the origin runs from (-0.12, 0.40, -0.24) at s 0 to (-0.18, height, -0.40) at
        // s 1, and func_70093_af adds 0.12 to y.
        this.roll=Math.toRadians(-28*low); this.twist=Math.toRadians(90*low); double aiming=e instanceof EntityGarrisonNpc?InfantryAttachments.optic(e.func_184614_ca())>0?0.12:0.08:0.2;
        this.origin=new Vec3d(-0.18*s-0.12*low,aiming*s+0.40*low+(e.func_70093_af()?0.12:0),-0.40*s-0.24*low);
    }

    /** Maps a weapon-local point into this pose's frame. */
    public Vec3d point(Vec3d p){
        // The twist turn also negates x and y, so at twist 0 a point (x, y, z) becomes (-x, -y, z)
        // and at 90 degrees (y, -x, z), before pitch, yaw, roll and the origin offset.
        double c=Math.cos(twist), si=Math.sin(twist);
        Vec3d q=new Vec3d(-p.field_72450_a*c+p.field_72448_b*si,-p.field_72450_a*si-p.field_72448_b*c,p.field_72449_c).func_178789_a((float)-pitch).func_178785_b((float)yaw);
        double cr=Math.cos(roll),sr=Math.sin(roll); return origin.func_72441_c(q.field_72450_a*cr-q.field_72448_b*sr,q.field_72450_a*sr+q.field_72448_b*cr,q.field_72449_c);
    }

    /** Applies a keyframe pose (Z, Y and X rotations, then translation) to a local point. */
    public static Vec3d transform(double[] pose,Vec3d local){
        // Degrees in: Z by pose[5] first, then Y by pose[4], then X by pose[3] with its sign
        // flipped, then the translation.
        double role=Math.toRadians(pose[5]),cr=Math.cos(role),sr=Math.sin(role);
        local=new Vec3d(local.field_72450_a*cr-local.field_72448_b*sr,local.field_72450_a*sr+local.field_72448_b*cr,local.field_72449_c);
        local=local.func_178785_b((float)Math.toRadians(pose[4])).func_178789_a((float)-Math.toRadians(pose[3]));
        return local.func_72441_c(pose[0],pose[1],pose[2]);
    }

    /** Two-bone IK: places the elbow between shoulder and hand, bent towards a side-dependent pole. */
    public static Vec3d elbow(Vec3d shoulder,Vec3d hand,boolean left,double upper){
        // Both bones are taken as length upper, and the reach is clamped just below twice that so
        // the side offset stays real; upper 0.3 with the hand 0.4 away puts the elbow 0.2 along
        // the line and about 0.224 off it.
        Vec3d to=hand.func_178788_d(shoulder); double d=Math.max(0.001,Math.min(upper*1.995,to.func_72433_c()));
        Vec3d axis=to.func_72432_b(),hint=new Vec3d(left?0.65:-0.65,0.90,0.20);
        // The hint loses its component along the shoulder-hand axis and is normalised, giving a
        // bend direction at right angles to the arm line.
        Vec3d bend=hint.func_178788_d(axis.func_186678_a(hint.func_72430_b(axis))).func_72432_b(); double side=Math.sqrt(Math.max(0,upper*upper-d*d*0.25));
        return shoulder.func_178787_e(axis.func_186678_a(d*0.5)).func_178787_e(bend.func_186678_a(side));
    }
}
