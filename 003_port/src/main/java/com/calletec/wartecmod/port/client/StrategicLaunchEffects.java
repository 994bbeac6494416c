/*
 * Drives client-side launch effects for strategic and war-tech missiles through repeated calls to
 * tick with the client world. burning decides, for each entity type, whether a motor is firing.
 * Both tick and each Motor use burning, so smoke and engine sound start and stop together. tick
 * first spawns cold-ejection clouds, then smoke and an engine sound for each burning entity in
 * range, then stops sounds whose entity stopped burning, moved away or changed world. Two weak
 * maps keep state between calls and are emptied whenever the world passed in changes.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.content.MissileProfile;
import com.calletec.wartecmod.port.cruise.CruiseVisuals;
import com.calletec.wartecmod.port.entity.EntityStrategicMissile;
import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.entity.EntityWarTechMissile;
import com.calletec.wartecmod.port.entity.ModernMissileProfile;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.MovingSound;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

final class StrategicLaunchEffects
{
    /**
     * Holds one engine sound per entity, so a burning missile gets its sound only once; the weak
     * keys let an entity that is no longer referenced drop out by itself.
     */
    private static final Map<Entity, Motor> motors = new WeakHashMap<Entity, Motor>();
    /**
     * Last age or tick value at which a cold-ejection cloud was spawned for each entity, so the
     * same value never spawns a second cloud.
     */
    private static final Map<Entity, Integer> ejections = new WeakHashMap<Entity, Integer>();
    /**
     * World seen by the previous tick call; a different world stops every motor and empties both
     * maps.
     */
    private static World currentWorld;

    private StrategicLaunchEffects()
    {
    }

    /**
     * Answers by type: a launcher vehicle burns between its ignition and separation ticks, a
     * strategic missile while it is none of falling debris, re-entry vehicle or cold silo stage,
     * and a war-tech missile when its profile qualifies, it is armed and its flight stage is not
     * 3; any other entity never burns.
     */
    static boolean burning(Entity entity)
    {
        // An entity with field_70128_L set never burns, whatever its type.
        if (entity.field_70128_L)
        {
            return false;
        }
        if (entity instanceof EntityStrategicTel)
        {
            EntityStrategicTel missile = (EntityStrategicTel) entity;
            // The range is half-open: with ignition 20 and separation 60, ages 20 to 59 burn and
            // age 60 does not.
            return missile.getLaunchTicks() >= missile.getStrategicSystem().getIgnitionTick()
                    && missile.getLaunchTicks() < missile.getStrategicSystem().getSeparationTick();
        }
        if (entity instanceof EntityStrategicMissile)
        {
            EntityStrategicMissile missile = (EntityStrategicMissile) entity;
            return !missile.isFallingDebris() && !missile.isReentryVehicle() && !missile.isSiloCold();
        }
        // The three profile checks are grouped, so any one of them qualifies, but the armed check
        // and the stage check must both hold as well.
        return entity instanceof EntityWarTechMissile
                && (((EntityWarTechMissile) entity).getMissileProfile() == MissileProfile.ISKANDER
                || ModernMissileProfile.of(((EntityWarTechMissile) entity).getMissileProfile()) != null
                || ((EntityWarTechMissile) entity).hasModernVisual())
                && ((EntityWarTechMissile) entity).isArmed()
                && ((EntityWarTechMissile) entity).getFlightStage() != 3;
    }

    static void tick(World world)
    {
        if (world != currentWorld)
        {
            for (Motor motor : motors.values())
            {
                motor.stop();
            }
            motors.clear();
            ejections.clear();
            currentWorld = world;
        }
        // Without a view entity nothing is spawned and no motor is pruned on this call, though a
        // world change above has already taken effect.
        Entity viewpoint = Minecraft.func_71410_x().func_175606_aa();
        if (viewpoint == null)
        {
            return;
        }
        for (Entity entity : world.field_72996_f)
        {
            if (entity instanceof EntityStrategicTel && !entity.field_70128_L)
            {
                EntityStrategicTel missile = (EntityStrategicTel) entity;
                int age = missile.getLaunchTicks();
                // Despite the variable's name this is the ejection tick: non-tactical launchers
                // spawn one cloud for each of five ages starting there, so an ejection tick of 10
                // gives clouds at ages 10 to 14.
                int ignition = missile.getStrategicSystem().getEjectionTick();
                if (!missile.getStrategicSystem().isTactical() && age >= ignition && age < ignition + 5
                        && !Objects.equals(ejections.get(entity), Integer.valueOf(age)))
                {
                    CruiseEffects.coldEjectionCloud(entity, missile.getEjectionCloudPosition());
                    ejections.put(entity, Integer.valueOf(age));
                }
                else if (age == 0)
                {
                    // A launcher back at age 0 loses its record, so a later launch that reaches
                    // the stored age is not suppressed.
                    ejections.remove(entity);
                }
            }
        }
        for (Entity entity : world.field_72996_f)
        {
            if (entity instanceof EntityStrategicMissile && !entity.field_70128_L)
            {
                EntityStrategicMissile missile = (EntityStrategicMissile) entity;
                // A cold silo stage gets a cloud on every fifth value of field_70173_aa, at its
                // own x and z just above the silo roof; the stored value prevents a repeat while
                // that count has not moved.
                if (missile.isSiloCold() && missile.field_70173_aa % 5 == 0
                        && !Objects.equals(ejections.get(entity), Integer.valueOf(missile.field_70173_aa)))
                {
                    CruiseEffects.coldEjectionCloud(entity,
                            new Vec3d(entity.field_70165_t, missile.getSiloRoof() + 1.0D, entity.field_70161_v));
                    ejections.put(entity, Integer.valueOf(missile.field_70173_aa));
                }
            }
        }
        for (Entity entity : world.field_72996_f)
        {
            // The start threshold of 192 squared is below the stop threshold of 224 squared
            // further down, so a motor near the edge is not started and stopped on alternate
            // calls.
            if (burning(entity) && viewpoint.func_70068_e(entity) < 192.0D * 192.0D)
            {
                if (!motors.containsKey(entity))
                {
                    SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(
                            new ResourceLocation("wartecmod", "weapon.cruisemissileengine"));
                    // If the sound is not found, no motor is made and the lookup is tried again on
                    // the next call.
                    if (sound != null)
                    {
                        Motor motor = new Motor(entity, sound);
                        motors.put(entity, motor);
                        Minecraft.func_71410_x().func_147118_V().func_147682_a(motor);
                    }
                }
                // Every war-tech missile and any launcher with a tactical system count as tactical
                // and get smoke size 6.0 instead of 9.5.
                boolean tactical = entity instanceof EntityWarTechMissile
                        || entity instanceof EntityStrategicTel
                        && ((EntityStrategicTel) entity).getStrategicSystem().isTactical();
                Vec3d thrustDirection = new Vec3d(entity.field_70159_w, entity.field_70181_x, entity.field_70179_y);
                Vec3d origin;
                boolean launchPlume = false;
                if (entity instanceof EntityStrategicTel)
                {
                    EntityStrategicTel missile = (EntityStrategicTel) entity;
                    origin = missile.getLaunchPosition(missile.getLaunchSlot(), missile.getAnimatedLaunch(1.0F));
                    // Exhaust from the launcher vehicle always points straight up.
                    thrustDirection = new Vec3d(0.0D, 1.0D, 0.0D);
                    launchPlume = true;
                }
                else
                {
                    origin = entity.func_174791_d();
                    // A near-zero motion vector (func_189985_c under 0.000001) falls back to
                    // straight up, so the smoke never gets a zero direction.
                    thrustDirection = thrustDirection.func_189985_c() < 0.000001D
                            ? new Vec3d(0.0D, 1.0D, 0.0D) : thrustDirection.func_72432_b();
                    if (entity instanceof EntityWarTechMissile)
                    {
                        EntityWarTechMissile missile = (EntityWarTechMissile) entity;
                        ModernMissileProfile modern = ModernMissileProfile.of(missile.getMissileProfile());
                        if (missile.hasModernVisual())
                        {
                            // The nozzle sits half the visual length behind the centre.
                            origin = origin.func_178788_d(thrustDirection.func_186678_a(
                                    missile.getModernVisual().func_74760_g("ScaleY") * 0.5D));
                        }
                        else if (modern != null)
                        {
                            // FP5 uses a fixed model-space nozzle offset; other modern profiles
                            // put the nozzle on the rear axis at 0.4975 of the length, so length
                            // 10 gives z = -4.975, which worldOffset turns by the negated yaw and
                            // the pitch.
                            Vec3d nozzle = modern == ModernMissileProfile.FP5 ? new Vec3d(0.0D, 0.46D, -3.48D)
                                    : new Vec3d(0.0D, 0.0D, -modern.length * 0.4975D);
                            origin = origin.func_178787_e(CruiseVisuals.worldOffset(nozzle,
                                    -missile.field_70177_z, missile.field_70125_A));
                        }
                    }
                }
                CruiseEffects.heavyRocketSmoke(entity, origin, thrustDirection, tactical ? 6.0F : 9.5F, launchPlume);
            }
        }
        // Runs after spawning, so motors started on this call are checked too; iterator.remove
        // drops entries without breaking the loop.
        Iterator<Map.Entry<Entity, Motor>> iterator = motors.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<Entity, Motor> entry = iterator.next();
            if (!burning(entry.getKey()) || viewpoint.func_70068_e(entry.getKey()) > 224.0D * 224.0D
                    || entry.getKey().field_70170_p != world)
            {
                entry.getValue().stop();
                iterator.remove();
            }
        }
    }

    /**
     * Engine sound bound to one entity: each update copies the entity's coordinates into the sound
     * position, and stops the sound once the entity no longer burns or is in a different world
     * from field_71441_e.
     */
    private static final class Motor extends MovingSound
    {
        private final Entity source;

        Motor(Entity source, SoundEvent sound)
        {
            super(sound, SoundCategory.PLAYERS);
            this.source = source;
            this.field_147659_g = true;
            this.field_147665_h = 0;
            // Silo-launched strategic missiles get 7.0 and 0.48 for these two settings; every
            // other source gets 5.0 and 0.6.
            this.field_147662_b = source instanceof EntityStrategicMissile
                    && ((EntityStrategicMissile) source).isSiloLaunch() ? 7.0F : 5.0F;
            this.field_147663_c = source instanceof EntityStrategicMissile
                    && ((EntityStrategicMissile) source).isSiloLaunch() ? 0.48F : 0.6F;
            // Runs the update below once, so the position comes from the source before tick hands
            // the sound on.
            func_73660_a();
        }

        void stop()
        {
            // Nothing here clears this flag, so a stopped motor is not reused; after tick removes
            // its entry, a fresh motor is made if the entity burns again.
            this.field_147668_j = true;
        }

        @Override
        public void func_73660_a()
        {
            if (!burning(source) || Minecraft.func_71410_x().field_71441_e != source.field_70170_p)
            {
                stop();
                return;
            }
            this.field_147660_d = (float) source.field_70165_t;
            this.field_147661_e = (float) source.field_70163_u;
            this.field_147658_f = (float) source.field_70161_v;
        }
    }
}
