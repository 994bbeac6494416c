/*
 * Draws missile entities, their exhausts, item forms and launch vehicles with AnimatedModernModel,
 * and picks level-of-detail assets by squared distance from the view entity. Missiles whose modern
 * visual data is present go through renderFitted, which takes scale and unfold weights from that
 * tag. Other missiles go through renderBody, which plays a looping flight clip. Vehicles are posed
 * by ModernLaunchGeometry, hide missile nodes of empty slots, and for MLRS types draw a rocket at
 * each loaded launch socket. The entity paths push and pop their own matrices; the item paths
 * change the current matrix directly.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.AnimatedAssetScene;
import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityWarTechMissile;
import com.calletec.wartecmod.port.entity.ModernLaunchGeometry;
import com.calletec.wartecmod.port.entity.ModernMissileProfile;
import com.calletec.wartecmod.port.entity.ModernVehicleProfile;

import java.nio.FloatBuffer;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** Shared renderer for modern missile and launch vehicle models. */
final class ModernModelRenderer {
    private ModernModelRenderer() {
    }

    static void renderMissile(EntityWarTechMissile missile, ModernMissileProfile type, float yaw, float pitch,
                              float partial) {
        // This is compared against squared radii below. With no view entity it is 0, which selects
        // the nearest detail level.
        final double distance = Minecraft.func_71410_x().func_175606_aa() == null ? 0 : Minecraft.func_71410_x()
                .func_175606_aa().func_70068_e(missile);
        if (missile.hasModernVisual()) {
            final NBTTagCompound visual = missile.getModernVisual();
            // The fitted path only uses lod 1 or 2, switching to 2 beyond 192 blocks. The body
            // path also uses lod 0 within 64 blocks; at 100 blocks, 10000 is greater than 4096, so
            // it gets lod 1.
            renderFitted(type.model, visual, false, -yaw, pitch, missile.getModernAge() + partial,
                    distance > 192D * 192D ? 2 : 1, missile.isArmed());
            return;
        }
        renderBody(type, -yaw, pitch, missile.field_70173_aa + partial, distance > 192D * 192D ? 2 :
                distance > 64D * 64D ? 1 : 0);
        if (missile.isArmed()) {
            GL11.glPushMatrix();
            GL11.glRotatef(yaw, 0F, 1F, 0F);
            GL11.glRotatef(pitch, 1F, 0F, 0F);
            // renderBody receives -yaw and rotates by its negation, so the body and this exhaust
            // both turn by +yaw.
            renderNativeExhaust(type, missile.field_70173_aa + partial, type.ballistic);
            GL11.glPopMatrix();
        }
    }

    static void renderNativeExhaust(ModernMissileProfile type, float age, boolean rocket) {
        // MLRS rockets get a fixed exhaust at the tail, half the length behind the origin, with
        // radius .05 and length factor 1.2.
        if (type.isMlrs()) {
            CruiseExhaustRenderer.renderModern(new net.minecraft.util.math.Vec3d(0, 0, -type.length * .5),
                    .05, 1.2, age);
            return;
        }
        final AnimatedAssetScene scene = AnimatedModernModel.get(type.model + "_lod1").scene;
        final int socket = ModernLaunchGeometry.find(scene, "EngineExhaustSocket");
        // Elements 12 to 14 hold the translation of the socket's world matrix in the lod1 scene's
        // default pose. It is scaled by type.scale to match renderBody.
        final float[] matrix = scene.pose().worldMatrix(socket);
        final net.minecraft.util.math.Vec3d exhaust = new net.minecraft.util.math.Vec3d(matrix[12],
                matrix[13], matrix[14]).func_186678_a(type.scale);
        // The radius is .09 for FP5, .14 for FP7 and .045 otherwise. The length factor is 2.6 for
        // ballistic types, .9 for FP5 and .35 otherwise.
        final double radius = type == ModernMissileProfile.FP5 ? .09 : type == ModernMissileProfile.FP7 ? .14
                : .045;
        CruiseExhaustRenderer.renderModern(exhaust, radius, rocket ? 2.6 : type == ModernMissileProfile.FP5
                ? .9 : .35, age);
    }

    static void renderBody(ModernMissileProfile type, float yaw, float pitch, float age, int lod) {
        GL11.glPushMatrix();
        GL11.glRotatef(-yaw, 0F, 1F, 0F);
        GL11.glRotatef(pitch, 1F, 0F, 0F);
        // MLRS models are turned 90 degrees about X and shifted by half their length to match the
        // tail exhaust placed in renderNativeExhaust.
        if (type.isMlrs()) {
            GL11.glRotatef(90F, 1F, 0F, 0F);
            GL11.glTranslated(0, -type.length * .5, 0);
        }
        GL11.glScaled(type.scale, type.scale, type.scale);
        final AnimatedModernModel model = AnimatedModernModel.get(type.model + "_lod" + lod);
        final AnimatedAssetScene.Pose pose = model.scene.pose();
        final String clip = type == ModernMissileProfile.FP7 ? "Flight_Roll" : "Flight_Idle";
        // The clip time is age in seconds wrapped at 6; 130 ticks gives 6.5, which becomes 0.5.
        pose.apply(clip, (age / 20F) % 6F, node -> true);
        model.render(pose, name -> true);
        GL11.glPopMatrix();
    }

    static void renderItem(ModernMissileProfile type) {
        GL11.glRotatef(24F, 1F, 0F, 0F);
        GL11.glRotatef(-55F, 0F, 1F, 0F);
        // Scales the body so its length becomes 0.8 units; a length of 4 gives factor 0.2, applied
        // before renderBody's own type.scale.
        final double factor = .8 / type.length;
        GL11.glScaled(factor, factor, factor);
        renderBody(type, 0F, 0F, 0F, 1);
    }

    static void renderFittedInterceptor(EntityWarTechMissile missile, float yaw, float pitch, float partial) {
        final NBTTagCompound visual = missile.getModernVisual();
        final float age = missile.getModernAge() + partial;
        renderFitted("interceptor", visual, true, -yaw, pitch, age, 0, missile.isArmed());
    }

    /**
     * The model's local Y axis is aligned with flight and stretched by the tag's ScaleX, ScaleY
     * and ScaleZ. Interceptors stay uncentred and load the base name without a lod suffix; others
     * are shifted back by half their Y scale.
     */
    private static void renderFitted(String base, NBTTagCompound visual, boolean interceptor, float yaw,
                                     float pitch, float age, int lod, boolean rigged) {
        GL11.glPushMatrix();
        GL11.glRotatef(-yaw, 0F, 1F, 0F);
        GL11.glRotatef(pitch, 1F, 0F, 0F);
        GL11.glRotatef(90F, 1F, 0F, 0F);
        final double sx = visual.func_74760_g("ScaleX"), sy = visual.func_74760_g("ScaleY"),
                sz = visual.func_74760_g("ScaleZ");
        if (!interceptor) GL11.glTranslated(0, -sy * .5, 0);
        GL11.glScaled(sx, sy, sz);
        final AnimatedModernModel model = AnimatedModernModel.get(interceptor ? base : base + "_lod" + lod);
        final AnimatedAssetScene.Pose pose = model.scene.pose();
        // Without a curve, the first weight ramps from 0 to 1 over six ticks after ExitTicks; with
        // ExitTicks 10 and age 13 it is 0.5.
        float defaultWeight = MathHelper.func_76131_a((age - visual.func_74762_e("ExitTicks")) / 6F, 0F, 1F);
        // Tag type 5 selects float entries. Entries are read one per whole tick and interpolated
        // linearly, and the last value holds once age passes the end. For [0, .4, 1] at age 1.25:
        // start 1, end 2, fraction .25, weight .4 + .6*.25 = .55.
        final NBTTagList curve = visual.func_150295_c("UnfoldCurve", 5);
        if (curve.func_74745_c() > 0) {
            final int start = MathHelper.func_76125_a((int) age, 0, curve.func_74745_c() - 1);
            final int end = Math.min(start + 1, curve.func_74745_c() - 1);
            final float fraction = Math.min(1F, age - (float) start);
            defaultWeight = curve.func_150308_e(start) + (curve.func_150308_e(end) - curve.func_150308_e(start)) * fraction;
        }
        // The weight is written into the first weight slot of every entry that has weights,
        // overriding whatever the pose held.
        for (int i = 0; i < pose.weights.length; i++) if (pose.weights[i].length > 0) pose.weights[i][0] = defaultWeight;
        model.render(pose, name -> true);
        GL11.glPushMatrix();
        GL11.glTranslatef(0, interceptor ? -.5F : 0F, 0);
        GL11.glRotatef(-90F, 1F, 0F, 0F);
        // Undoes the 90 degree turn and the non-uniform scale so the exhaust is not stretched.
        // Because of the turn, Y and Z swap, which is why the order is 1/sx, 1/sz, 1/sy.
        GL11.glScaled(1 / sx, 1 / sz, 1 / sy);
        // The radius is sx*.045 but at least .035, so sx 2 gives .09. Interceptors were shifted
        // -.5 first and get length factor 1.4.
        if (rigged) CruiseExhaustRenderer.renderModern(net.minecraft.util.math.Vec3d.field_186680_a,
                Math.max(.035, sx * .045), interceptor ? 1.4 : 1.2, age);
        GL11.glPopMatrix();
        GL11.glPopMatrix();
    }

    static void renderVehicle(EntityModernVehicle vehicle, float yaw, float pitch, float partial) {
        final ModernVehicleProfile type = vehicle.modernProfile();
        final double distance = Minecraft.func_71410_x().func_175606_aa() == null ? 0 : Minecraft.func_71410_x()
                .func_175606_aa().func_70068_e(vehicle);
        // GRAD and HIMARS always use lod 0. Others use lod 0 within 48 blocks, 1 up to 160 and 2
        // beyond. BUK_M3 and OSA then drop back from 2 to lod 1 for the asset.
        final int lod = type == ModernVehicleProfile.GRAD || type == ModernVehicleProfile.HIMARS ? 0
                : distance > 160D * 160D ? 2 : distance > 48D * 48D ? 1 : 0;
        final int assetLod = lod == 2 && (type == ModernVehicleProfile.BUK_M3 || type == ModernVehicleProfile.OSA) ? 1 : lod;
        GL11.glPushMatrix();
        GL11.glRotatef(-yaw, 0F, 1F, 0F);
        GL11.glRotatef(pitch, 1F, 0F, 0F);
        GL11.glScalef(type.scale, type.scale, type.scale);
        final AnimatedModernModel model = AnimatedModernModel.get(type.model + "_lod" + assetLod);
        final AnimatedAssetScene.Pose pose = ModernLaunchGeometry.pose(model.scene, type,
                vehicle.getDeployment(), vehicle.getTurretYaw(partial), vehicle.getCapSlot(),
                vehicle.getCapSeconds(partial), vehicle.field_70173_aa + partial,
                vehicle.getWheelTravel(partial), vehicle.getSteeringState());
        // A node named Missile_03 is shown only if slot 2 is loaded. Missile_ names with a
        // non-numeric suffix stay visible.
        model.render(pose, name -> {
            if (name.startsWith("Missile_")) {
                try {
                    return vehicle.isLoaded(Integer.parseInt(name.substring(8)) - 1);
                } catch (NumberFormatException ignored) {
                    return true;
                }
            }
            return true;
        });
        // MLRS rockets are drawn at sockets LaunchSocket_01 onward for each loaded slot. The
        // socket's world matrix goes through a buffer that is flipped so glMultMatrix reads from
        // its start.
        if (type.isMlrs()) for (int slot = 0; slot < type.slots; slot++) if (vehicle.isLoaded(slot)) {
            final float[] world = pose.worldMatrix(ModernLaunchGeometry.find(model.scene,
                    String.format(Locale.ROOT, "LaunchSocket_%02d", slot + 1)));
            final FloatBuffer buffer = BufferUtils.createFloatBuffer(16);
            buffer.put(world).flip();
            final float[] scale = ModernLaunchGeometry.rocketScale(type, slot);
            GL11.glPushMatrix();
            GL11.glMultMatrix(buffer);
            // Dividing by type.scale cancels the vehicle scale applied above, so the rocket gets
            // its absolute rocketScale size, shifted back by its full Y length. The rocket uses
            // lod 2 beyond 96 blocks and lod 1 otherwise.
            GL11.glTranslated(0, -scale[1] / type.scale, 0);
            GL11.glScaled(scale[0] / type.scale, scale[1] / type.scale, scale[2] / type.scale);
            AnimatedModernModel.get("mlrs_rocket_lod" + (distance > 96D * 96D ? 2 : 1)).renderAll();
            GL11.glPopMatrix();
        }
        GL11.glPopMatrix();
    }

    static void renderVehicleItem(ModernVehicleProfile type) {
        GL11.glRotatef(22F, 1F, 0F, 0F);
        GL11.glRotatef(-55F, 0F, 1F, 0F);
        GL11.glTranslated(0, -.17, 0);
        GL11.glScaled(.085, .085, .085);
        // Uses the same fixed lod 0 as renderVehicle for GRAD and HIMARS, and lod 1 for others.
        final AnimatedModernModel model = AnimatedModernModel.get(type.model + "_lod"
                + (type == ModernVehicleProfile.GRAD || type == ModernVehicleProfile.HIMARS ? 0 : 1));
        model.renderAll();
    }
}
