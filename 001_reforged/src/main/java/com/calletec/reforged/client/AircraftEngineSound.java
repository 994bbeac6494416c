/*
 * Plays a looping engine sound that follows one aircraft on the client, with volume and pitch tied
 * to its horizontal speed. The nested handler creates one instance when an aircraft vehicle joins
 * a client level and passes it to the sound manager. Each tick the instance moves to the entity
 * and eases volume and pitch toward speed-based targets. It stops once the entity is removed or
 * dead.
 */
package com.calletec.reforged.client;

import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.entity.WarVehicleEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class AircraftEngineSound extends AbstractTickableSoundInstance {
    private final WarVehicleEntity aircraft;
    private final boolean propeller;

    private AircraftEngineSound(WarVehicleEntity aircraft) {
        super(aircraft.getProfileId().equals("tu95_bear")
                        ? ModContent.AIRCRAFT_PROP_LOOP.get()
                        : ModContent.AIRCRAFT_JET_LOOP.get(),
                SoundSource.NEUTRAL, SoundInstance.m_235150_());
        this.aircraft = aircraft;
        this.propeller = aircraft.getProfileId().equals("tu95_bear");
        // The sound loops with no delay, and volume starts at zero so the engine fades in rather
        // than starting at full level.
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.0F;
        this.f_119574_ = propeller ? 0.86F : 0.92F;
        updatePosition();
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    @Override
    public boolean m_7767_() {
        return !aircraft.m_20067_();
    }

    @Override
    public void m_7788_() {
        // Stopping and returning here ends the loop as soon as the aircraft is removed or dead,
        // before any of its other state is read.
        if (aircraft.m_213877_() || !aircraft.m_6084_()) {
            m_119609_();
            return;
        }
        updatePosition();
        float speed = (float) aircraft.m_20184_().m_165924_();
        // Target volume rises with horizontal speed and is zero for an inactive or wrecked
        // aircraft. For example, a jet at speed 0.5 gives 0.28 + 0.5 × 0.86 = 0.71, which is
        // inside its 0.28 to 1.30 range.
        float targetVolume = aircraft.isActive() && !aircraft.isWreck()
                ? Mth.m_14036_(0.28F + speed * (propeller ? 0.72F : 0.86F), 0.28F, propeller ? 1.15F : 1.30F)
                : 0.0F;
        // Volume moves 8% of the remaining gap toward its target each tick and pitch below moves
        // 6%, so speed changes are smoothed rather than stepped.
        f_119573_ = Mth.m_14179_(0.08F, f_119573_, targetVolume);
        float targetPitch = propeller
                ? Mth.m_14036_(0.82F + speed * 0.16F, 0.82F, 1.02F)
                : Mth.m_14036_(0.88F + speed * 0.12F, 0.88F, 1.10F);
        f_119574_ = Mth.m_14179_(0.06F, f_119574_, targetPitch);
    }

    private void updatePosition() {
        f_119575_ = aircraft.m_20185_();
        f_119576_ = aircraft.m_20186_();
        f_119577_ = aircraft.m_20189_();
    }

    @Mod.EventBusSubscriber(modid = "wartecmod", value = Dist.CLIENT)
    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void onEntityJoin(EntityJoinLevelEvent event) {
            if (!event.getLevel().f_46443_ || !(event.getEntity() instanceof WarVehicleEntity vehicle)
                    || !vehicle.definition().isAircraft()) return;
            Minecraft.m_91087_().m_91106_().m_120367_(new AircraftEngineSound(vehicle));
        }
    }
}
