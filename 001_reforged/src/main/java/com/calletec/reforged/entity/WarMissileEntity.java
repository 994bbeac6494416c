package com.calletec.reforged.entity;

import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.content.WarTechCatalog;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A missile, bomb or orbital payload of one catalog profile. It keeps its launch velocity through
 * the boost, then steers toward its target entity or block at the catalog speed and detonates there
 * with the profile's blast; an interceptor destroys the target it reaches instead.
 */
public class WarMissileEntity extends Entity {
    public static final int STAGE_BOOST = 1;
    public static final int STAGE_CRUISE = 2;

    private static final EntityDataAccessor<Integer> FLIGHT_STAGE = SynchedEntityData.m_135353_(WarMissileEntity.class,
            EntityDataSerializers.f_135028_);

    private final String profileId;
    @Nullable
    private BlockPos target;
    /** Not saved: an entity target does not outlive a reload, and the missile flies on to its target block. */
    @Nullable
    private Entity targetEntity;
    private String ownerTeam = "";
    private int flightTicks;

    public WarMissileEntity(EntityType<? extends WarMissileEntity> type, Level level, String profileId) {
        super(type, level);
        this.profileId = profileId;
    }

    public WarTechCatalog.MissileDef definition() {
        return WarTechCatalog.missile(profileId);
    }

    public void setTarget(BlockPos target) {
        this.target = target.m_7949_();
    }

    public void setTargetEntity(Entity target) {
        this.targetEntity = target;
    }

    /** A decoy takes the seeker off its entity target and onto the decoy point. */
    public void divertTo(BlockPos decoy) {
        this.targetEntity = null;
        this.target = decoy.m_7949_();
    }

    public void setOwnerTeam(String ownerTeam) {
        this.ownerTeam = ownerTeam == null ? "" : ownerTeam;
    }

    public String getOwnerTeam() {
        return ownerTeam;
    }

    /** Synced so the client renderer can swap booster and cruise parts. */
    public int getFlightStage() {
        return this.f_19804_.m_135370_(FLIGHT_STAGE);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(FLIGHT_STAGE, STAGE_BOOST);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        WarTechCatalog.MissileDef definition = definition();
        flightTicks++;
        if (targetEntity != null && !targetEntity.m_6084_()) {
            // An interceptor whose target is gone has nothing left to hit and breaks up.
            targetEntity = null;
            if (definition.isInterceptor()) {
                m_146870_();
                return;
            }
        }
        // Bombs and kinetic rods have no motor. Interceptors burn 5 ticks, everything else 20.
        boolean boost = !definition.isBomb() && flightTicks <= (definition.isInterceptor() ? 5 : 20);
        this.f_19804_.m_135381_(FLIGHT_STAGE, boost ? STAGE_BOOST : STAGE_CRUISE);
        Vec3 aim = targetEntity != null ? targetEntity.m_20182_().m_82520_(0.0, 0.5, 0.0) : target != null ? Vec3.m_82512_(target) : null;
        Vec3 motion = m_20184_();
        if (aim != null && m_20182_().m_82554_(aim) <= Math.max(targetEntity != null ? 3.0 : 1.5, motion.m_82553_())) {
            m_146884_(aim);
            detonate(level, definition, targetEntity);
            return;
        }
        if (boost) {
            // The motor speeds the missile up along its launch direction toward the catalog speed.
            motion = motion.m_82541_().m_82490_(Math.min(definition.speed(), motion.m_82553_() + 0.08));
            // Released in the ground (under a ground vehicle), it climbs straight out of the terrain
            // it leaves from instead of striking it, and boosts on upward.
            if (m_20186_() < level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, m_146903_(), m_146907_())) {
                motion = new Vec3(0.0, motion.m_82553_(), 0.0);
            }
        } else if (aim != null) {
            // Guidance blends the velocity toward the aim point; interceptors turn hardest, bombs least.
            double agility = definition.isInterceptor() ? 0.35 : definition.isBomb() ? 0.08 : 0.2;
            Vec3 desired = aim.m_82546_(m_20182_()).m_82541_().m_82490_(definition.speed());
            motion = motion.m_82490_(1.0 - agility).m_82549_(desired.m_82490_(agility));
        } else {
            motion = motion.m_82520_(0.0, -0.05, 0.0);
        }
        m_20256_(motion);
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        if (horizontal > 1.0E-4) m_146922_((float) (Mth.m_14136_(motion.f_82481_, motion.f_82479_) * 57.2957763671875) - 90F);
        m_146926_((float) -(Mth.m_14136_(motion.f_82480_, horizontal) * 57.2957763671875));
        m_6478_(MoverType.SELF, motion);
        if (!definition.isBomb() && flightTicks % 20 == 1) {
            level.m_5594_(null, m_20183_(), ModContent.MISSILE_ENGINE.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        // Hitting terrain sets it off, and so does running out of fuel: twice the ticks its range
        // takes at its speed.
        double fuelTicks = Math.max(200.0, 2.0 * definition.range() / Math.max(0.1, definition.speed()));
        if (f_19862_ || f_19863_ || flightTicks > fuelTicks) {
            detonate(level, definition, null);
        }
    }

    private void detonate(ServerLevel level, WarTechCatalog.MissileDef definition, @Nullable Entity struck) {
        level.m_5594_(null, m_20183_(), ModContent.IMPACT.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
        if (definition.isInterceptor()) {
            // Interceptors kill what they reach instead of blasting the area.
            if (struck instanceof WarMissileEntity missile) missile.m_146870_();
            else if (struck != null) struck.m_6469_(m_269291_().m_269264_(), 1000.0F);
        } else if (definition.effect().equals("emp")) {
            // A pulse breaks no blocks but drains every vehicle within twice the blast.
            level.m_254849_(this, m_20185_(), m_20186_(), m_20189_(), definition.blast(), Level.ExplosionInteraction.NONE);
            level.m_6443_(WarVehicleEntity.class, m_20191_().m_82400_(definition.blast() * 2.0), vehicle -> true)
                    .forEach(vehicle -> vehicle.drainEnergy(vehicle.getEnergy()));
        } else {
            level.m_254849_(this, m_20185_(), m_20186_(), m_20189_(), definition.blast(), Level.ExplosionInteraction.TNT);
        }
        m_146870_();
    }

    /** Any hit, such as the Pantsir gun, brings the missile down. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().f_46443_) return false;
        m_146870_();
        return true;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        target = tag.m_128441_("Target") ? BlockPos.m_122022_(tag.m_128454_("Target")) : null;
        ownerTeam = tag.m_128461_("OwnerTeam");
        flightTicks = tag.m_128451_("FlightTicks");
        this.f_19804_.m_135381_(FLIGHT_STAGE, tag.m_128441_("FlightStage") ? tag.m_128451_("FlightStage") : STAGE_BOOST);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128359_("Profile", profileId);
        if (target != null) tag.m_128356_("Target", target.m_121878_());
        tag.m_128359_("OwnerTeam", ownerTeam);
        tag.m_128405_("FlightTicks", flightTicks);
        tag.m_128405_("FlightStage", getFlightStage());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
