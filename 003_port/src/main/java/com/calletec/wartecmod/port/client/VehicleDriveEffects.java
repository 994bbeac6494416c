/*
 * Keeps one looping engine sound for each running vehicle near the camera, driven by the client
 * tick at its end phase. Each tick first drops entries whose vehicle stopped running, left the
 * current world or moved past 96 blocks. It then scans the world's entities for running vehicles
 * within 80 blocks that have no sound yet, up to 32 at a time. Each sound updates its own levels
 * and position from the vehicle's speed and stops itself once the vehicle stops running.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.VehicleChassisProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.MovingSound;
import net.minecraft.entity.Entity;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/** Client-only looping engine sound for moving vehicles near the camera. */
public final class VehicleDriveEffects {
    private final Map<EntityWarTechGroundVehicle, Engine> engines = new HashMap<>();

    @SubscribeEvent
    public void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        Entity camera = mc.func_175606_aa();
        // Entries are removed through the iterator so the map can shrink during the loop.
        Iterator<Map.Entry<EntityWarTechGroundVehicle, Engine>> it = engines.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<EntityWarTechGroundVehicle, Engine> entry = it.next();
            if (mc.field_71441_e == null || camera == null || !running(entry.getKey())
                    || entry.getKey().field_70170_p != mc.field_71441_e || camera.func_70068_e(entry.getKey()) > 96 * 96) {
                entry.getValue().stop();
                it.remove();
            }
        }
        if (mc.field_71441_e == null || camera == null) return;
        for (Entity entity : mc.field_71441_e.field_72996_f) {
            if (!(entity instanceof EntityWarTechGroundVehicle) || engines.size() >= 32) continue;
            EntityWarTechGroundVehicle vehicle = (EntityWarTechGroundVehicle) entity;
            // The start radius (80) is smaller than the keep radius (96), so a vehicle hovering
            // near the edge does not restart its loop every tick.
            if (!running(vehicle) || camera.func_70068_e(vehicle) > 80 * 80 || engines.containsKey(vehicle)) continue;
            SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("hbm", "block.engine"));
            // A vanilla sound is used when the named engine sound is absent from the registry.
            if (sound == null) sound = SoundEvents.field_187782_ds;
            Engine engine = new Engine(vehicle, sound);
            engines.put(vehicle, engine);
            mc.func_147118_V().func_147682_a(engine);
        }
    }

    private static boolean running(EntityWarTechGroundVehicle v) {
        return !v.field_70128_L && !v.isDeployed() && VehicleChassisProfile.isDrivable(v.getProfile())
                && (v.func_184207_aI() || Math.abs(v.getDriveSpeed()) > 0.01);
    }

    private static final class Engine extends MovingSound {
        private final EntityWarTechGroundVehicle vehicle;
        Engine(EntityWarTechGroundVehicle vehicle, SoundEvent sound) {
            super(sound, SoundCategory.NEUTRAL);
            // Running the update once here gives the sound its levels and position before it first
            // plays.
            this.vehicle = vehicle; field_147659_g = true; field_147665_h = 0; func_73660_a();
        }
        void stop() { field_147668_j = true; }
        public void func_73660_a() {
            if (!running(vehicle) || Minecraft.func_71410_x().field_71441_e != vehicle.field_70170_p) { stop(); return; }
            // With power p in 0..1, the next two levels range from 0.68 to 1.08 and from 0.12 to
            // 0.36; at p = 0.5 they are 0.88 and 0.24.
            double power = Math.min(1.0, Math.abs(vehicle.getDriveSpeed()) / VehicleChassisProfile.of(vehicle).forwardSpeed);
            field_147663_c = 0.68F + (float) power * 0.40F;
            field_147662_b = 0.12F + (float) power * 0.24F;
            field_147660_d = (float) vehicle.field_70165_t; field_147661_e = (float) vehicle.field_70163_u; field_147658_f = (float) vehicle.field_70161_v;
        }
    }
}
