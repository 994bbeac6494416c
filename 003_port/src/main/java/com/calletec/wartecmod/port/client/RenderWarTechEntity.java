/*
 * Draws the mod's entities by choosing a model driver from the entity's runtime type. The cab-view
 * check comes first and returns before any matrix push. Every other case draws inside one push/pop
 * pair that is translated to the entity's position, so the rotations and scales applied in a
 * branch end with this entity. Ground vehicles are split further by subtype or by profile.
 * Missiles, strategic missiles, artillery shells and silo interceptors each have their own branch.
 * An entity that matches no branch leaves only the empty push/pop pair.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntitySiloInterceptor;
import com.calletec.wartecmod.port.entity.EntityStrategicMissile;
import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechArtilleryProjectile;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.EntityWarTechMissile;
import com.calletec.wartecmod.port.entity.ModernMissileProfile;
import com.calletec.wartecmod.port.entity.StrategicSystemProfile;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * The mod's vehicles, missiles, interceptors and shells, each drawn by its model driver at the
 * entity's place. Ground vehicles take the hull's own smoothed yaw and pitch; flying bodies their
 * interpolated rotation. An entity with no model of its own in this port draws nothing.
 */
public final class RenderWarTechEntity extends Render<Entity> {
    public RenderWarTechEntity(RenderManager manager) {
        super(manager);
    }

    @Override
    protected ResourceLocation func_110775_a(Entity entity) {
        // Every driver binds the textures of its own parts.
        return null;
    }

    @Override
    public void func_76986_a(Entity entity, double x, double y, double z, float entityYaw, float partial) {
        // Interpolates between the previous and current yaw by the partial tick; for example, a
        // previous yaw of 10, a current yaw of 20 and a partial of 0.25 give 12.5.
        float yaw = entity.field_70126_B + (entity.field_70177_z - entity.field_70126_B) * partial;
        // The interpolated yaw and pitch are used only by the flying bodies below, while ground
        // vehicles use visualYaw and visualPitch.
        float pitch = entity.field_70127_C + (entity.field_70125_A - entity.field_70127_C) * partial;
        // Seen from its own cab, a vehicle is drawn as the procedural cockpit instead.
        if (entity instanceof EntityWarTechGroundVehicle && VehicleCockpitCamera.inside((EntityWarTechGroundVehicle) entity)) {
            EntityWarTechGroundVehicle v = (EntityWarTechGroundVehicle) entity;
            // The cockpit is given x, y and z directly, because this return comes before the push
            // below.
            VehicleCockpitModel.render(v, x, y, z, v.visualYaw(partial), v.visualPitch(partial));
            return;
        }
        // The push comes before the translate, so the final pop undoes both the translate and any
        // rotation or scale applied by a branch.
        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        if (entity instanceof EntityWarTechGroundVehicle) {
            EntityWarTechGroundVehicle v = (EntityWarTechGroundVehicle) entity;
            // The modern driver receives yaw and pitch as arguments, and this branch applies no
            // rotation before calling it.
            if (v instanceof EntityModernVehicle) ModernModelRenderer.renderVehicle((EntityModernVehicle) v, v.visualYaw(partial), v.visualPitch(partial), partial);
            else if (v instanceof EntityStrategicTel) {
                EntityStrategicTel tel = (EntityStrategicTel) v;
                StrategicSystemProfile system = tel.getStrategicSystem();
                // Yaw is negated for the rotation about Y, and pitch is applied about X after it,
                // so the hull tilts within its already-turned frame.
                GL11.glRotatef(-v.visualYaw(partial), 0.0F, 1.0F, 0.0F);
                GL11.glRotatef(v.visualPitch(partial), 1.0F, 0.0F, 0.0F);
                // The scale is uniform and comes after the rotations, so it acts along the model's
                // own axes.
                GL11.glScalef(system.getModelScale(), system.getModelScale(), system.getModelScale());
                // The TEL uses the model keyed by the system id plus "_missile", the same key the
                // flying strategic missile uses below.
                AnimatedStrategicModel model = AnimatedStrategicModel.get(system.getId() + "_missile");
                model.setDrivingPose(v.getWheelTravel(partial), v.getSteeringState(), system.getModelScale());
                // Erection progress is passed as a fraction; for example, a progress of 50 becomes
                // 0.5.
                model.render(system, tel.getErectionProgress() / 100.0F, tel.getMissileMask(), tel.getAnimatedLaunch(partial), tel.getLaunchSlot());
            }
            else if (v instanceof EntityTubeArtillery) TubeArtilleryRenderer.render((EntityTubeArtillery) v, v.visualYaw(partial), v.visualPitch(partial), partial);
            else if (v.getProfile() == WarTechEntityProfile.MOBILE_AIR_DEFENSE) {
                GL11.glRotatef(-v.visualYaw(partial), 0.0F, 1.0F, 0.0F);
                GL11.glRotatef(v.visualPitch(partial), 1.0F, 0.0F, 0.0F);
                // A Tor selects variant 0, and every other mobile air-defence vehicle selects
                // variant 1.
                ShoradRenderer.render(v.isTor() ? 0 : 1, v, partial);
            }
        } else if (entity instanceof EntityWarTechMissile) {
            EntityWarTechMissile missile = (EntityWarTechMissile) entity;
            ModernMissileProfile type = ModernMissileProfile.of(missile.getMissileProfile());
            // A modern visual tag with Interceptor set takes precedence over the profile type.
            // Without that tag, a missile with no profile type draws nothing.
            if (missile.hasModernVisual() && missile.getModernVisual().func_74767_n("Interceptor")) ModernModelRenderer.renderFittedInterceptor(missile, yaw, pitch, partial);
            else if (type != null) ModernModelRenderer.renderMissile(missile, type, yaw, pitch, partial);
        } else if (entity instanceof EntityStrategicMissile) {
            // The flying missile is the TEL scene's missile node, turned to its flight path.
            StrategicSystemProfile system = ((EntityStrategicMissile) entity).getStrategicSystem();
            GL11.glRotatef(-yaw, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(pitch, 1.0F, 0.0F, 0.0F);
            GL11.glScalef(system.getModelScale(), system.getModelScale(), system.getModelScale());
            // Animation time is the tick count plus the partial tick, so it advances smoothly
            // between ticks.
            AnimatedStrategicModel.get(system.getId() + "_missile").renderDetached(system, entity.field_70173_aa + partial,
                    StrategicLaunchEffects.burning(entity), ((EntityStrategicMissile) entity).isReentryVehicle());
        } else if (entity instanceof EntityWarTechArtilleryProjectile) {
            // The shell receives yaw and pitch unapplied, because this branch rotates nothing
            // itself.
            TubeArtilleryRenderer.shell((EntityWarTechArtilleryProjectile) entity, yaw, pitch);
        } else if (entity instanceof EntitySiloInterceptor) {
            GL11.glRotatef(-yaw, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(pitch, 1.0F, 0.0F, 0.0F);
            // The interceptor model is drawn after the same negated-yaw and pitch rotations used
            // for the strategic missile.
            SiloInterceptorModel.render();
        }
        // Matches the push above on every path that reaches it.
        GL11.glPopMatrix();
    }
}
