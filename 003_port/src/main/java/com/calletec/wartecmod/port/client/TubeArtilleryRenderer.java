/*
 * Draws tube artillery with fixed-function GL transforms for the placed gun, its item form and a
 * fired shell, taking model names from the TubeArtilleryProfile.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.AnimatedAssetScene;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechArtilleryProjectile;
import com.calletec.wartecmod.port.entity.TubeArtilleryGeometry;
import com.calletec.wartecmod.port.entity.TubeArtilleryProfile;

import org.lwjgl.opengl.GL11;

final class TubeArtilleryRenderer
{
    /**
     * Turns by chassis yaw, then pitch, before scaling, so the scale acts in the rotated frame. A
     * negative shotSeconds means no shot: the Fire clip is skipped and MuzzleFlash stays hidden.
     * The Projectile node is never drawn.
     */
    static void render(EntityTubeArtillery e, float chassisYaw, float chassisPitch, float partial)
    {
        GL11.glRotatef(-chassisYaw, 0,1,0);
        GL11.glRotatef(chassisPitch, 1,0,0);
        TubeArtilleryProfile p = e.tubeProfile();
        GL11.glScalef(p.scale, p.scale, p.scale);
        AnimatedModernModel model = AnimatedModernModel.get(p.model + "_animated");
        AnimatedAssetScene.Pose pose = TubeArtilleryGeometry.pose(
            p, e.gunYaw(partial), e.gunPitch(partial), e.shotSeconds(partial), e.getWheelTravel(partial));
        float recoil = e.shotSeconds(partial);
        if (recoil >= 0.0F)
        {
            pose.apply("Fire", recoil, node -> node.name.equals("MuzzleFlash"));
        }
        model.render(pose, node -> !node.equals("Projectile") && (recoil >= 0.0F || !node.equals("MuzzleFlash")));
    }

    /**
     * Passes -1 as the shot time so no firing pose is used, and hides both Projectile and
     * MuzzleFlash.
     */
    static void item(TubeArtilleryProfile p)
    {
        GL11.glRotatef(22.0F, 1,0,0); GL11.glRotatef(-48.0F, 0,1,0);
        GL11.glTranslatef(0, -0.16F, 0); GL11.glScalef(0.105F, 0.105F, 0.105F);
        AnimatedModernModel.get(p.model + "_animated").render(
            TubeArtilleryGeometry.pose(p, 0, 0, -1, 0), node -> !node.equals("Projectile") && !node.equals("MuzzleFlash"));
    }

    static void shell(EntityWarTechArtilleryProjectile e, float yaw, float pitch)
    {
        TubeArtilleryProfile p = e.tubeArtilleryProfile();
        // A projectile with no tube profile draws nothing.
        if (p == null) return;
        GL11.glRotatef(-yaw, 0,1,0); GL11.glRotatef(pitch, 1,0,0);
        GL11.glScalef(p.scale, p.scale, p.scale);
        AnimatedModernModel.get(p.model + "_shell").renderAll();
    }
}
