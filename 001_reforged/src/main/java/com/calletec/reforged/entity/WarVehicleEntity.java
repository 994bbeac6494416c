/*
 * Runs one entity type that is, depending on its catalog profile, a drivable ground vehicle, a
 * stationary sensor or air-defence system, or an aircraft that flies target missions on autopilot
 * or under remote control, and that also serves as a 17-slot container with a menu. Each tick
 * first updates phase counters and chunk tickets, then refills energy, then hands off to ground
 * driving or aircraft flight; every 20 ticks it also runs sensors and air defence. Aircraft
 * missions move through the PHASE_ constants kept in synced data: takeoff, outbound, attack,
 * return, landing and back to idle, and lethal damage turns the aircraft into a falling wreck.
 * Visible state lives in synced entity data, while home, avoidance, stuck and remote-input state
 * are server fields, part of which is saved to NBT. An aircraft mission needs a target, a loaded
 * compatible weapon and enough energy before startMission succeeds.
 */
package com.calletec.reforged.entity;

import com.calletec.reforged.compat.HbmCompat;
import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.content.WarTechCatalog;
import com.calletec.reforged.item.MissileItem;
import com.calletec.reforged.item.WarToolItem;
import com.calletec.reforged.menu.WarVehicleMenu;
import com.calletec.reforged.runtime.WarTechFactions;
import com.calletec.reforged.runtime.WarTechTrackingService;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.network.NetworkHooks;

/**
 * Slots 0 to 15 hold payloads and slot 16 holds the battery. Weapon release, firstLoadedWeapon and
 * payload counts scan only the payload range. Interceptor launching and the crash drop go through
 * the whole list.
 */
public class WarVehicleEntity extends Entity implements Container, MenuProvider {

    public static final int PAYLOAD_SLOTS = 16;

    public static final int BATTERY_SLOT = 16;

    public static final int INVENTORY_SIZE = PAYLOAD_SLOTS + 1;

    /**
     * Gates the autopilot, the 20-tick systems and chunk forcing. drainEnergy clears it when
     * energy reaches zero, and a completed automatic landing clears it too.
     */
    private static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData.m_135353_(WarVehicleEntity.class,

            EntityDataSerializers.f_135035_);

    /**
     * Set only for non-aircraft that toggleActive switches on. While it is true, ground driving
     * ignores rider and remote input.
     */
    private static final EntityDataAccessor<Boolean> DEPLOYED = SynchedEntityData.m_135353_(WarVehicleEntity.class,

            EntityDataSerializers.f_135035_);

    /**
     * Once set, each tick runs only the wreck logic, damage is ignored, passengers are refused and
     * interaction allows only salvage.
     */
    private static final EntityDataAccessor<Boolean> WRECK = SynchedEntityData.m_135353_(WarVehicleEntity.class,

            EntityDataSerializers.f_135035_);

    /**
     * Stored energy: charging clamps it to definition().energy() and drainEnergy floors it at
     * zero.
     */
    private static final EntityDataAccessor<Integer> ENERGY = SynchedEntityData.m_135353_(WarVehicleEntity.class,

            EntityDataSerializers.f_135028_);

    /**
     * Hit points that start at 160 and that hurt lowers with no lower bound; reaching zero or less
     * makes the vehicle a wreck.
     */
    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.m_135353_(WarVehicleEntity.class,

            EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<String> OWNER_TEAM = SynchedEntityData.m_135353_(WarVehicleEntity.class,

            EntityDataSerializers.f_135030_);

    /**
     * Mission target block. It is stored as an Optional because synced data cannot hold null, and
     * getTarget turns empty back into null.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> TARGET = SynchedEntityData.m_135353_(WarVehicleEntity.class,

            EntityDataSerializers.f_135039_);

    /**
     * Visual body attitude in degrees. Suspension and flight attitude write it, and the client
     * interpolates it against the value kept from the previous tick.
     */
    private static final EntityDataAccessor<Float> BODY_ROLL = SynchedEntityData.m_135353_(WarVehicleEntity.class,

            EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Float> BODY_PITCH = SynchedEntityData.m_135353_(WarVehicleEntity.class,

            EntityDataSerializers.f_135029_);

    /**
     * Holds one of the PHASE_ constants. Synced, so the client also resets phaseTicks when it
     * changes.
     */
    private static final EntityDataAccessor<Integer> MISSION_PHASE = SynchedEntityData.m_135353_(WarVehicleEntity.class,

            EntityDataSerializers.f_135028_);

    /**
     * Contact count from the latest sensor sweep or air-defence check, shown in statusLine.
     */
    private static final EntityDataAccessor<Integer> CONTACTS = SynchedEntityData.m_135353_(WarVehicleEntity.class,

            EntityDataSerializers.f_135028_);

    /**
     * Holds one of the ATTACK_ constants, chosen in startMission from the first loaded weapon. It
     * sets attack altitude, ingress and release ranges, and pull-up.
     */
    private static final EntityDataAccessor<Integer> ATTACK_MODE = SynchedEntityData.m_135353_(WarVehicleEntity.class,

            EntityDataSerializers.f_135028_);

    /**
     * Latched true once the landing approach point is reached or 100 landing ticks pass; it
     * switches on the touchdown waypoint, the flare and the relaxed altitude floor.
     */
    private static final EntityDataAccessor<Boolean> LANDING_FINAL = SynchedEntityData.m_135353_(WarVehicleEntity.class,
            EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> LANDING_GEAR_DOWN = SynchedEntityData.m_135353_(WarVehicleEntity.class,
            EntityDataSerializers.f_135035_);

    /**
     * True while a controlled ground vehicle has throttle above 0.01 in either direction.
     */
    private static final EntityDataAccessor<Boolean> DRIVE_INPUT = SynchedEntityData.m_135353_(WarVehicleEntity.class,
            EntityDataSerializers.f_135035_);

    /**
     * The kind says which launch animation to play, and the serial goes up by one for each event.
     * Two releases of the same kind in a row still change the serial, so each one shows up as a
     * new event.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_EVENT_KIND = SynchedEntityData.m_135353_(WarVehicleEntity.class,
            EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> ANIMATION_EVENT_SERIAL = SynchedEntityData.m_135353_(WarVehicleEntity.class,
            EntityDataSerializers.f_135028_);

    /**
     * The order matters: tickAircraft picks home as its destination for any phase >= PHASE_RETURN,
     * so RETURN, LANDING and CRASH must stay numerically above ATTACK.
     */
    public static final int PHASE_IDLE = 0;

    public static final int PHASE_TAKEOFF = 1;

    public static final int PHASE_OUTBOUND = 2;

    public static final int PHASE_ATTACK = 3;

    public static final int PHASE_RETURN = 4;

    public static final int PHASE_LANDING = 5;

    public static final int PHASE_CRASH = 6;

    public static final int ANIMATION_NONE = 0;

    public static final int ANIMATION_BOMB = 1;

    public static final int ANIMATION_MISSILE = 2;

    /**
     * Values stored in ATTACK_MODE; ATTACK_NONE means no mission has chosen a weapon yet.
     */
    private static final int ATTACK_NONE = 0;

    private static final int ATTACK_BOMB = 1;

    private static final int ATTACK_MISSILE = 2;

    /**
     * Key into WarTechCatalog. definition() looks it up again on every call, and the same string
     * picks per-model timing and sounds in several places.
     */
    private final String profileId;

    private final NonNullList<ItemStack> inventory = NonNullList.m_122780_(INVENTORY_SIZE, ItemStack.f_41583_);

    /**
     * Block form of the home point, tested for null to decide whether home must still be recorded.
     * It is also the fallback destination when homePosition is missing.
     */
    private @Nullable BlockPos home;

    /**
     * Exact position recorded together with home. Landing and completeAutomaticLanding prefer it
     * to the block centre.
     */
    private @Nullable Vec3 homePosition;

    private boolean returningHome;

    private boolean dropsReleased;

    /**
     * Game time before which air defence may not fire again; it is set after each engagement.
     */
    private long nextDefenseShot;

    /**
     * Game time before which fireSelectedWeapon refuses to fire; it is set after each successful
     * manual shot.
     */
    private long nextManualShot;

    /**
     * UUID of the player flying or driving remotely. Only that player's inputs and end request are
     * accepted, and while it is set with energy left the autopilot is bypassed.
     */
    private @Nullable UUID remoteController;

    /**
     * Game time of the last accepted remote input. The tick zeroes the movement inputs once it is
     * more than 20 ticks old.
     */
    private long lastRemoteInput;

    /**
     * Remote axes, each clamped to -1..1 when received. They persist between packets until the
     * timeout clears them.
     */
    private float remoteForward;

    private float remoteStrafe;

    private float remoteVertical;

    /**
     * Heading and pitch commanded under remote flight. They seed from the current rotation when
     * control begins and also aim manual shots that have no target.
     */
    private float remoteYaw;

    private float remotePitch;

    /**
     * Roll and pitch from the end of the previous tick, the start values for render interpolation.
     */
    private float previousBodyRoll;

    private float previousBodyPitch;

    /**
     * Smoothed wheel angle in -1..1. It eases toward the steer input and sets yawVelocity together
     * with speed.
     */
    private float steeringAngle;

    /**
     * Ground turning rate in degrees per tick. It is applied to yaw and also leans the body roll.
     */
    private float yawVelocity;

    /**
     * Wreck yaw rate in degrees per tick, where zero means not chosen yet. hurt picks 2.6 to 4.8
     * in a random direction, and tickWreck falls back to 2.8.
     */
    private float crashSpin;

    /**
     * Yaw at the moment home was recorded. It defines the runway direction for the landing
     * approach and is restored on touchdown.
     */
    private float homeHeading;

    /**
     * Phase seen on the previous tick. A change resets phaseTicks, which every phase timer depends
     * on.
     */
    private int lastMissionPhase = PHASE_IDLE;

    private int phaseTicks;

    /**
     * Guards the crash payload so drops, debris and explosion happen at most once; ground vehicles
     * set it on death.
     */
    private boolean crashResolved;

    /**
     * Centre chunk of the forced 3x3 square. Integer.MIN_VALUE in X means no tickets are held;
     * both coordinates are set and cleared together.
     */
    private int forcedChunkX = Integer.MIN_VALUE;

    private int forcedChunkZ = Integer.MIN_VALUE;

    /**
     * Temporary steering point that overrides the mission waypoint while avoidanceTicks lasts.
     * Terrain avoidance, stuck recovery and water recovery set it.
     */
    private @Nullable Vec3 avoidanceWaypoint;

    private int avoidanceTicks;

    /**
     * Altitude floor from the last terrain scan, reused while safetyFloorTicks counts down.
     */
    private double cachedSafetyFloor;

    private int safetyFloorTicks;

    /**
     * Shared by autopilot stuck recovery and landing rollout. Both raise it on blocked movement
     * and let it decay when free.
     */
    private int stuckTicks;

    /**
     * Set once touchdown conditions are met. From then on tickAircraft taxis toward home instead
     * of flying until completeAutomaticLanding clears it.
     */
    private boolean landingRollout;

    /**
     * Aircraft get a step-up height of 0.6 and ground vehicles 1.25, so ground vehicles climb full
     * blocks while driving.
     */
    public WarVehicleEntity(EntityType<? extends WarVehicleEntity> type, Level level, String profileId) {

        super(type, level);

        this.profileId = profileId;

        this.m_274367_(WarTechCatalog.vehicle(profileId).isAircraft() ? 0.6F : 1.25F);

    }

    /**
     * Looks the profile up in the catalog on every call rather than caching the result.
     */
    public WarTechCatalog.VehicleDef definition() {

        return WarTechCatalog.vehicle(profileId);

    }

    public String getProfileId() {

        return profileId;

    }

    /**
     * Registers every synced value with its default; landing gear starts down and health starts at
     * 160.
     */
    @Override
    protected void m_8097_() {

        this.f_19804_.m_135372_(ACTIVE, false);

        this.f_19804_.m_135372_(DEPLOYED, false);

        this.f_19804_.m_135372_(WRECK, false);

        this.f_19804_.m_135372_(ENERGY, 0);

        this.f_19804_.m_135372_(HEALTH, 160.0F);

        this.f_19804_.m_135372_(OWNER_TEAM, "");

        this.f_19804_.m_135372_(TARGET, Optional.empty());

        this.f_19804_.m_135372_(BODY_ROLL, 0.0F);

        this.f_19804_.m_135372_(BODY_PITCH, 0.0F);

        this.f_19804_.m_135372_(MISSION_PHASE, PHASE_IDLE);

        this.f_19804_.m_135372_(CONTACTS, 0);

        this.f_19804_.m_135372_(ATTACK_MODE, ATTACK_NONE);

        this.f_19804_.m_135372_(LANDING_FINAL, false);

        this.f_19804_.m_135372_(LANDING_GEAR_DOWN, true);

        this.f_19804_.m_135372_(DRIVE_INPUT, false);

        this.f_19804_.m_135372_(ANIMATION_EVENT_KIND, ANIMATION_NONE);

        this.f_19804_.m_135372_(ANIMATION_EVENT_SERIAL, 0);

    }

    /**
     * Null is stored as an empty string because the synced string slot cannot hold null.
     */
    public void setOwnerTeam(String team) {

        this.f_19804_.m_135381_(OWNER_TEAM, team == null ? "" : team);

    }

    public String getOwnerTeam() {

        return this.f_19804_.m_135370_(OWNER_TEAM);

    }

    public int getEnergy() {

        return this.f_19804_.m_135370_(ENERGY);

    }

    public float getVehicleHealth() {

        return this.f_19804_.m_135370_(HEALTH);

    }

    public boolean isActive() {

        return this.f_19804_.m_135370_(ACTIVE);

    }

    public boolean isDeployed() {

        return this.f_19804_.m_135370_(DEPLOYED);

    }

    public int getLastContacts() {

        return this.f_19804_.m_135370_(CONTACTS);

    }

    public boolean isWreck() {

        return this.f_19804_.m_135370_(WRECK);

    }

    /**
     * Linear blend by partialTick from the previous tick's roll to the current one; with previous
     * 10, current 20 and partialTick 0.5 the result is 15.
     */
    public float getVisualRoll(float partialTick) {

        return Mth.m_14179_(partialTick, previousBodyRoll, this.f_19804_.m_135370_(BODY_ROLL));

    }

    public float getBodyPitch(float partialTick) {

        return Mth.m_14179_(partialTick, previousBodyPitch, this.f_19804_.m_135370_(BODY_PITCH));

    }

    public int getMissionPhase() {

        return this.f_19804_.m_135370_(MISSION_PHASE);

    }

    public int getPhaseTicks() {

        return phaseTicks;

    }

    public boolean isLandingGearDown() {

        return this.f_19804_.m_135370_(LANDING_GEAR_DOWN);

    }

    public boolean hasDriveInput() {

        return this.f_19804_.m_135370_(DRIVE_INPUT);

    }

    public int getAnimationEventKind() {

        return this.f_19804_.m_135370_(ANIMATION_EVENT_KIND);

    }

    public int getAnimationEventSerial() {

        return this.f_19804_.m_135370_(ANIMATION_EVENT_SERIAL);

    }

    /**
     * True exactly while a forced-chunk square is held, because releasing resets the X coordinate
     * to the sentinel.
     */
    public boolean isKeepingMissionChunksLoaded() {

        return forcedChunkX != Integer.MIN_VALUE;

    }

    /**
     * Converts the phase into a label for status text. PHASE_IDLE and any unknown value fall to
     * the default, which reports the ACTIVE flag instead.
     */
    public String getMissionPhaseName() {

        return switch (getMissionPhase()) {

            case PHASE_TAKEOFF -> "TAKEOFF / CLIMB";

            case PHASE_OUTBOUND -> "OUTBOUND";

            case PHASE_ATTACK -> "WEAPONS RELEASE";

            case PHASE_RETURN -> "RETURNING TO BASE";

            case PHASE_LANDING -> "LANDING APPROACH";

            case PHASE_CRASH -> "SHOT DOWN";

            default -> isActive() ? "ACTIVE" : "STANDBY";

        };

    }

    public String getAttackModeName() {

        return switch (this.f_19804_.m_135370_(ATTACK_MODE)) {

            case ATTACK_BOMB -> "BOMB RUN";

            case ATTACK_MISSILE -> "MISSILE STRIKE";

            default -> "NONE";

        };

    }

    /**
     * Flips ACTIVE and sets DEPLOYED only for non-aircraft that end up active. Home is recorded
     * only the first time, so toggling never moves an existing home.
     */
    public void toggleActive() {

        boolean value = !this.f_19804_.m_135370_(ACTIVE);

        this.f_19804_.m_135381_(ACTIVE, value);

        this.f_19804_.m_135381_(DEPLOYED, value && !definition().isAircraft());

        if (home == null) {

            rememberHome();

        }

    }

    /**
     * Ground and stationary profiles just toggle and report success. Aircraft must pass three
     * checks in order: target, loaded weapon, then energy of at least min(10000, capacity/20); a
     * capacity of 100000 needs 5000 and 400000 needs 10000. Passing resets the per-mission flags,
     * re-records home at the current spot and enters PHASE_TAKEOFF.
     */
    public boolean startMission(@Nullable Player player) {

        if (!definition().isAircraft()) {

            toggleActive();

            return true;

        }

        if (getTarget() == null) {

            return missionError(player, "Assign coordinates with the long-range designator first.");

        }

        WarTechCatalog.MissileDef weapon = firstLoadedWeapon();

        if (weapon == null) {

            return missionError(player, "Load a compatible bomb or missile first.");

        }

        if (getEnergy() < Math.min(10000, definition().energy() / 20)) {

            return missionError(player, "Insert a charged battery or provide power first.");

        }

        rememberHome();

        returningHome = false;

        dropsReleased = false;

        crashResolved = false;

        landingRollout = false;

        stuckTicks = 0;

        this.f_19804_.m_135381_(ATTACK_MODE, weapon.isBomb() ? ATTACK_BOMB : ATTACK_MISSILE);

        this.f_19804_.m_135381_(LANDING_FINAL, false);

        this.f_19804_.m_135381_(LANDING_GEAR_DOWN, true);

        this.f_19804_.m_135381_(ACTIVE, true);

        this.f_19804_.m_135381_(DEPLOYED, false);

        this.f_19804_.m_135381_(MISSION_PHASE, PHASE_TAKEOFF);

        // The takeoff sound plays only on the server; the tu95_bear profile gets a louder, lower
        // sound.
        if (!m_9236_().f_46443_) {

            m_9236_().m_5594_(null, m_20183_(), ModContent.AIRCRAFT_TAKEOFF.get(), SoundSource.HOSTILE,

                    profileId.equals("tu95_bear") ? 2.0F : 1.55F, profileId.equals("tu95_bear") ? 0.82F : 1.04F);

        }

        return true;

    }

    /**
     * Always returns false so that callers can return its result directly as the failed-mission
     * value. The red message goes to the player's chat rather than the action bar.
     */
    private boolean missionError(@Nullable Player player, String message) {

        if (player != null) {

            player.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.RED), false);

        }

        return false;

    }

    /**
     * Does nothing on the client, so callers from shared tick code need no side check. Reaching
     * zero clears ACTIVE, which stops autopilot and systems until the vehicle is charged and
     * reactivated.
     */
    public void drainEnergy(int amount) {

        if (m_9236_().f_46443_) {

            return;

        }

        this.f_19804_.m_135381_(ENERGY, Math.max(0, getEnergy() - amount));

        if (getEnergy() == 0) {

            this.f_19804_.m_135381_(ACTIVE, false);

        }

    }

    /**
     * Stores an immutable copy so later changes to a mutable position passed in cannot change the
     * synced target.
     */
    public void setTarget(@Nullable BlockPos target) {

        this.f_19804_.m_135381_(TARGET, target == null ? Optional.empty() : Optional.of(target.m_7949_()));

    }

    /**
     * Changes only the target and the return flag. An aircraft already in a phase keeps flying
     * that phase and only the destination moves.
     */
    public void assignMissionTarget(BlockPos target) {

        setTarget(target);

        if (home == null) {

            rememberHome();

        }

        returningHome = false;

    }

    /**
     * Aircraft with a recorded home switch straight to PHASE_RETURN and stay active. Anything else
     * toggles ACTIVE, which may switch it off.
     */
    public void returnToBase() {

        if (!definition().isAircraft() || home == null) {

            toggleActive();

            return;

        }

        returningHome = true;

        this.f_19804_.m_135381_(ACTIVE, true);

        this.f_19804_.m_135381_(DEPLOYED, false);

        this.f_19804_.m_135381_(MISSION_PHASE, PHASE_RETURN);

    }

    public @Nullable BlockPos getTarget() {

        return this.f_19804_.m_135370_(TARGET).orElse(null);

    }

    public @Nullable Vec3 getHomePosition() {

        return homePosition;

    }

    /**
     * Records block, exact position and heading together. The landing approach, the rollout and
     * the final snap all read them.
     */
    private void rememberHome() {

        home = m_20183_();

        homePosition = m_20182_();

        homeHeading = m_146908_();

    }

    /**
     * The order matters. Previous attitude is captured before anything changes it, so
     * interpolation spans this tick. Chunk tickets update before the wreck check so a falling
     * wreck keeps its area loaded, and charging runs before movement so a drained vehicle can move
     * again in the same tick.
     */
    @Override
    public void m_8119_() {

        super.m_8119_();

        previousBodyRoll = this.f_19804_.m_135370_(BODY_ROLL);

        previousBodyPitch = this.f_19804_.m_135370_(BODY_PITCH);

        int currentPhase = this.f_19804_.m_135370_(MISSION_PHASE);

        // Both sides run this because MISSION_PHASE is synced, so client-side phaseTicks follows
        // phase changes as well.
        if (currentPhase != lastMissionPhase) {

            lastMissionPhase = currentPhase;

            phaseTicks = 0;

        } else {

            phaseTicks++;

        }

        if (!m_9236_().f_46443_) {

            updateAircraftChunkTicket();

        }

        if (this.f_19804_.m_135370_(WRECK)) {

            tickWreck();

            return;

        }

        // A block below the vehicle that receives a redstone signal adds 10000 energy per tick,
        // clamped to capacity.
        if (!m_9236_().f_46443_ && m_9236_().m_276867_(m_20183_().m_7495_())) {

            this.f_19804_.m_135381_(ENERGY, Math.min(definition().energy(), getEnergy() + 10000));

        }

        if (!m_9236_().f_46443_) {

            chargeFromBattery();

        }

        // Remote inputs older than 20 ticks are zeroed so a lost controller leaves no throttle or
        // turn applied. Yaw and pitch commands are kept.
        if (!m_9236_().f_46443_ && remoteController != null && gameTime() - lastRemoteInput > 20L) {

            remoteForward = 0;

            remoteStrafe = 0;

            remoteVertical = 0;

        }

        if (definition().isAircraft()) {

            tickAircraft();

        } else {

            tickGroundVehicle();

        }

        // Sensors, jamming and air defence run once every 20 ticks on the server.
        if (!m_9236_().f_46443_ && f_19797_ % 20 == 0) {

            tickSystems();

        }

    }

    /**
     * Pulls at most 20000 per tick and never more than the free capacity; with capacity 50000 and
     * energy 45000 it asks the battery for 5000. Only the amount HbmCompat reports as transferred
     * is added.
     */
    private void chargeFromBattery() {

        int needed = definition().energy() - getEnergy();

        if (needed <= 0) {

            return;

        }

        int transferred = HbmCompat.dischargeBattery(inventory.get(BATTERY_SLOT), Math.min(20000, needed));

        if (transferred > 0) {

            this.f_19804_.m_135381_(ENERGY, Math.min(definition().energy(), getEnergy() + transferred));

        }

    }

    /**
     * Runs on both sides; only energy drain is limited to the server. A rider wins over remote
     * input. Deployed vehicles take no input and coast to a stop.
     */
    private void tickGroundVehicle() {

        Vec3 motion = m_20184_();

        Player rider = m_6688_() instanceof Player player ? player : null;

        boolean controlled = !this.f_19804_.m_135370_(DEPLOYED) && (rider != null || remoteController != null);

        float throttle = controlled ? (rider == null ? remoteForward : rider.f_20902_) : 0F;

        this.f_19804_.m_135381_(DRIVE_INPUT, controlled && Math.abs(throttle) > 0.01F);

        // Strafe input is negated so that the sign matches the steering direction. Magnitudes
        // under 0.04 count as no steering, which also speeds up the steering return.
        float steer = controlled ? -(rider == null ? remoteStrafe : rider.f_20900_) : 0F;

        if (Math.abs(steer) < 0.04F) {

            steer = 0F;

        }

        // The forward axis (-sin, 0, cos) matches the game's yaw convention and the right axis is
        // perpendicular to it. Current motion is split into speeds along and across the heading so
        // each can be treated on its own.
        double radians = Math.toRadians(m_146908_());

        Vec3 forwardAxis = new Vec3(-Math.sin(radians), 0, Math.cos(radians));

        Vec3 rightAxis = new Vec3(Math.cos(radians), 0, Math.sin(radians));

        Vec3 horizontal = new Vec3(motion.f_82479_, 0, motion.f_82481_);

        double forwardSpeed = horizontal.m_82526_(forwardAxis);

        double lateralSpeed = horizontal.m_82526_(rightAxis);

        // Artillery tops out at 0.34 blocks per tick, air defence at 0.38 and other ground
        // profiles at 0.46.
        double maxSpeed = definition().kind().equals("artillery") ? 0.34 : definition().isAirDefense() ? 0.38 : 0.46;

        double acceleration = definition().kind().equals("artillery") ? 0.010 : 0.013;

        // The wheel angle eases toward the input at 13% per tick while steering and 24% per tick
        // after release, so it recentres faster than it turns in.
        steeringAngle = Mth.m_14179_(steer == 0F ? 0.24F : 0.13F, steeringAngle, Mth.m_14036_(steer, -1F, 1F));

        if (controlled && Math.abs(throttle) > 0.01F) {

            double traction = m_20096_() ? 1.0 : 0.18;

            // Reverse is limited to 42% of top speed; full reverse at top speed 0.46 aims for
            // about -0.193. Airborne traction is 0.18, so the vehicle can barely speed up in the
            // air.
            double targetSpeed = throttle >= 0F ? throttle * maxSpeed : throttle * maxSpeed * 0.42;

            double speedError = targetSpeed - forwardSpeed;

            double change = acceleration * traction;

            // Pushing against current travel faster than 0.02 brakes at 2.4 times the normal rate.
            if (Math.signum(targetSpeed) != Math.signum(forwardSpeed) && Math.abs(forwardSpeed) > 0.02) {

                change *= 2.4;

            }

            forwardSpeed += Mth.m_14008_(speedError, -change, change);

            if (!m_9236_().f_46443_ && getEnergy() > 0) {

                // Full throttle costs 6 + 8 = 14 energy per tick.
                drainEnergy(6 + (int) (Math.abs(throttle) * 8F));

            }

        } else {

            // Coasting multiplies speed by a friction factor and then subtracts a fixed step. On
            // the ground 0.2 becomes 0.197 and then about 0.1905; approachZero stops it dead once
            // it is within a step of zero.
            forwardSpeed = approachZero(forwardSpeed * (m_20096_() ? 0.985 : 0.995), m_20096_() ? 0.0065 : 0.0015);

        }

        forwardSpeed = Mth.m_14008_(forwardSpeed, -maxSpeed * 0.42, maxSpeed);

        // Sideways slip keeps only 16% per tick on the ground, which gives tyre grip, but 91% in
        // the air.
        lateralSpeed *= m_20096_() ? 0.16 : 0.91;

        if (m_20069_()) {

            forwardSpeed *= 0.82;

            lateralSpeed *= 0.75;

        }

        // Turning needs motion: grip reaches full strength at 0.16 blocks per tick, and the turn
        // rate tops out at 1.85 degrees per tick. At speed 0.08 with the wheel fully over the turn
        // rate is about 0.93. Reversing flips the turn direction.
        double steeringGrip = Mth.m_14008_(Math.abs(forwardSpeed) / 0.16, 0.0, 1.0);

        float desiredYawVelocity = (float) (steeringAngle * Math.signum(forwardSpeed) * steeringGrip * 1.85);

        yawVelocity = Mth.m_14179_(0.14F, yawVelocity, desiredYawVelocity);

        // Extra damping when the wheel is released or the vehicle is almost stopped, so it stops
        // turning instead of spinning in place.
        if (steer == 0F) {

            yawVelocity *= 0.76F;

        }

        if (Math.abs(forwardSpeed) < 0.006) {

            yawVelocity *= 0.7F;

        }

        // Yaw changes first and the axes are rebuilt afterwards, so the kept forward and lateral
        // speeds follow the new heading in the same tick.
        m_146922_(m_146908_() + yawVelocity);

        radians = Math.toRadians(m_146908_());

        forwardAxis = new Vec3(-Math.sin(radians), 0, Math.cos(radians));

        rightAxis = new Vec3(Math.cos(radians), 0, Math.sin(radians));

        horizontal = forwardAxis.m_82490_(forwardSpeed).m_82549_(rightAxis.m_82490_(lateralSpeed));

        // On the ground vertical motion is never negative, which keeps it from sinking; off the
        // ground gravity is 0.08 per tick, or 0.018 in water.
        double gravity = m_20069_() ? -0.018 : -0.08;

        double y = m_20096_() ? Math.max(0.0, motion.f_82480_) : motion.f_82480_ + gravity;

        m_20334_(horizontal.f_82479_, y, horizontal.f_82481_);

        m_6478_(MoverType.SELF, m_20184_());

        updateGroundSuspension();

    }

    /**
     * Moves a value toward zero by a fixed step without crossing it: (0.004, 0.0065) gives 0 and
     * (-0.02, 0.0065) gives -0.0135.
     */
    private static double approachZero(double value, double step) {

        return Math.abs(value) <= step ? 0.0 : value - Math.copySign(step, value);

    }

    /**
     * Runs every third tick. It samples terrain under four wheel corners, and pitch comes from the
     * front-rear height difference over twice the wheelbase: front 65 and rear 64 with wheelbase
     * 1.65 give about 16.9 degrees, which is clamped to 14. Roll adds a lean of 1.5 times
     * yawVelocity. Values move 22% toward the target, and synced data is written only when the
     * step exceeds 0.025, so small changes are not sent again.
     */
    private void updateGroundSuspension() {

        if (f_19797_ % 3 != 0) {

            return;

        }

        double wheelbase = definition().kind().equals("artillery") ? 2.0 : 1.65;

        double halfTrack = 1.05;

        double frontLeft = terrainHeight(wheelbase, -halfTrack);

        double frontRight = terrainHeight(wheelbase, halfTrack);

        double rearLeft = terrainHeight(-wheelbase, -halfTrack);

        double rearRight = terrainHeight(-wheelbase, halfTrack);

        double front = (frontLeft + frontRight) * 0.5;

        double rear = (rearLeft + rearRight) * 0.5;

        double left = (frontLeft + rearLeft) * 0.5;

        double right = (frontRight + rearRight) * 0.5;

        float pitch = Mth.m_14036_((float) -Math.toDegrees(Math.atan2(front - rear, wheelbase * 2.0)), -14F, 14F);

        float roll = Mth.m_14036_((float) -Math.toDegrees(Math.atan2(right - left, halfTrack * 2.0)), -12F, 12F);

        float nextPitch = Mth.m_14179_(0.22F, this.f_19804_.m_135370_(BODY_PITCH), pitch);

        float nextRoll = Mth.m_14179_(0.22F, this.f_19804_.m_135370_(BODY_ROLL), roll + yawVelocity * 1.5F);

        if (Math.abs(nextPitch - this.f_19804_.m_135370_(BODY_PITCH)) > 0.025F) {

            this.f_19804_.m_135381_(BODY_PITCH, nextPitch);

        }

        if (Math.abs(nextRoll - this.f_19804_.m_135370_(BODY_ROLL)) > 0.025F) {

            this.f_19804_.m_135381_(BODY_ROLL, nextRoll);

        }

    }

    /**
     * Rotates a local forward/right offset into world coordinates using the same axes as driving,
     * then returns the highest motion-blocking non-leaf block in that column.
     */
    private double terrainHeight(double localForward, double localRight) {

        double radians = Math.toRadians(m_146908_());

        double x = m_20185_() - Math.sin(radians) * localForward + Math.cos(radians) * localRight;

        double z = m_20189_() + Math.cos(radians) * localForward + Math.sin(radians) * localRight;

        return m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(x), Mth.m_14107_(z));

    }

    /**
     * A remote controller with energy takes precedence over every mission phase.
     */
    private void tickAircraft() {

        if (remoteController != null && getEnergy() > 0) {

            tickRemotelyPilotedAircraft();

            return;

        }

        int phase = this.f_19804_.m_135370_(MISSION_PHASE);

        // An active aircraft that is idle with a target starts its mission here without
        // startMission, and records home if none exists.
        if (this.f_19804_.m_135370_(ACTIVE) && phase == PHASE_IDLE && getTarget() != null) {

            this.f_19804_.m_135381_(MISSION_PHASE, PHASE_TAKEOFF);

            phase = PHASE_TAKEOFF;

            if (home == null) {

                rememberHome();

            }

        }

        BlockPos missionTarget = getTarget();

        // From PHASE_RETURN upward the destination is home, earlier it is the mission target.
        // Without a destination, energy or ACTIVE the aircraft only glides.
        BlockPos targetPos = phase >= PHASE_RETURN ? home : missionTarget;

        boolean autopilot = this.f_19804_.m_135370_(ACTIVE) && targetPos != null && getEnergy() > 0;

        if (!autopilot) {

            // Unpowered glide: 1.2% drag per tick and lift of min(0.022, 0.012 times speed
            // squared) against a sink of 0.03. At speed 1 the net fall is 0.018 per tick, and even
            // full lift still sinks 0.008.
            double speed = new Vec3(m_20184_().f_82479_, 0, m_20184_().f_82481_).m_82553_();

            double lift = Math.min(0.022, speed * speed * 0.012);

            Vec3 motion = m_20184_().m_82490_(0.988).m_82520_(0, lift - 0.03, 0);

            if (m_20096_()) {

                motion = new Vec3(motion.f_82479_ * 0.8, 0, motion.f_82481_ * 0.8);

            }

            m_20256_(motion);

            m_6478_(MoverType.SELF, motion);

            if (handleAircraftImpact(motion, speed < 0.35 && motion.f_82480_ > -0.08)) {

                return;

            }

            if (m_20096_()) {

                this.f_19804_.m_135381_(LANDING_GEAR_DOWN, true);

            }

            this.f_19804_.m_135381_(BODY_ROLL, Mth.m_14179_(0.08F, this.f_19804_.m_135370_(BODY_ROLL), 0F));

            return;

        }

        // Engine spool-up: f16c_falcon waits 5 phase ticks, tu95_bear 85 and other profiles none.
        // During that time the aircraft is held still with the gear down while still using energy.
        int startupTicks = profileId.equals("f16c_falcon") ? 5 : profileId.equals("tu95_bear") ? 85 : 0;

        if (phase == PHASE_TAKEOFF && phaseTicks < startupTicks) {

            this.f_19804_.m_135381_(LANDING_GEAR_DOWN, true);

            m_20256_(Vec3.f_82478_);

            drainEnergy(profileId.equals("tu95_bear") ? 12 : 20);

            return;

        }

        // Cruise height above the reference point: drones 80, fighters 115, anything else 145.
        double missionAltitude = definition().kind().equals("drone") ? 80.0 : definition().kind().equals("fighter") ? 115.0 : 145.0;

        // Both points fall back to the current destination when their own source is missing, so
        // later maths never sees null.
        Vec3 missionCenter = Vec3.m_82512_(missionTarget == null ? targetPos : missionTarget);

        Vec3 homeCenter = homePosition != null ? homePosition : Vec3.m_82512_(home == null ? targetPos : home);

        double homeDistance = horizontalDistance(homeCenter);

        int attackMode = this.f_19804_.m_135370_(ATTACK_MODE);

        // Ticks of straight climb-out after release before the return may turn toward home: 10
        // after missiles, 6 after bombs.
        int pullUpTicks = attackMode == ATTACK_MISSILE ? 10 : 6;

        // Landing begins only after the pull-up and within 200 blocks of home; until then
        // PHASE_RETURN cruises toward home at altitude.
        if (phase == PHASE_RETURN && phaseTicks >= pullUpTicks && homeDistance < 200.0) {

            this.f_19804_.m_135381_(MISSION_PHASE, PHASE_LANDING);

            this.f_19804_.m_135381_(LANDING_FINAL, false);

            phase = PHASE_LANDING;

        }

        boolean landing = phase == PHASE_LANDING;

        boolean finalApproach = landing && this.f_19804_.m_135370_(LANDING_FINAL);

        Vec3 waypoint;

        // Takeoff and outbound fly straight at the target column at cruise altitude, so the climb
        // and the transit share one waypoint.
        if (phase == PHASE_TAKEOFF || phase == PHASE_OUTBOUND) {

            waypoint = new Vec3(missionCenter.f_82479_, cruiseAltitude(missionCenter.f_82480_, missionAltitude), missionCenter.f_82481_);

        } else if (phase == PHASE_ATTACK) {

            // Bomb runs fly at least 44 above the target and 52 above the surface there, missiles
            // 18 and 24. Both are capped 12 below the build limit.
            double attackY = attackMode == ATTACK_BOMB

                    ? Math.min(m_9236_().m_151558_() - 12, Math.max(missionCenter.f_82480_ + 44, surfaceHeight(missionCenter.f_82479_, missionCenter.f_82481_) + 52))

                    : Math.min(m_9236_().m_151558_() - 12, Math.max(missionCenter.f_82480_ + 18, surfaceHeight(missionCenter.f_82479_, missionCenter.f_82481_) + 24));

            waypoint = new Vec3(missionCenter.f_82479_, attackY, missionCenter.f_82481_);

        } else if (phase == PHASE_RETURN && phaseTicks < pullUpTicks) {

            // Pull-up flies 150 blocks ahead on the current heading and climbs 48 after missiles
            // or 20 after bombs, so the aircraft clears the target before turning.
            Vec3 forward = horizontalForward(m_146908_());

            double climb = attackMode == ATTACK_MISSILE ? 48.0 : 20.0;

            waypoint = m_20182_().m_82549_(forward.m_82490_(150)).m_82520_(0, climb, 0);

        } else if (phase == PHASE_LANDING) {

            // The approach point lies 46 blocks behind home against the recorded heading and 9
            // above it. Final approach latches once the aircraft is within 36 blocks horizontally
            // and 22 vertically of it, or after 100 landing ticks.
            Vec3 runwayForward = horizontalForward(homeHeading);

            Vec3 approach = homeCenter.m_82546_(runwayForward.m_82490_(46.0));

            Vec3 approachWaypoint = new Vec3(approach.f_82479_, homeCenter.f_82480_ + 9.0, approach.f_82481_);

            if (!this.f_19804_.m_135370_(LANDING_FINAL)

                    && (horizontalDistance(approachWaypoint) < 36.0 && Math.abs(m_20186_() - approachWaypoint.f_82480_) < 22.0 || phaseTicks > 100)) {

                this.f_19804_.m_135381_(LANDING_FINAL, true);

                finalApproach = true;

            }

            // The touchdown aim is 16 blocks past home along the runway and 0.35 above it, which
            // gives a shallow glide. After 220 landing ticks it tightens to 2 blocks so the
            // aircraft settles onto home.
            waypoint = finalApproach

                    ? new Vec3(homeCenter.f_82479_ + runwayForward.f_82479_ * (phaseTicks > 220 ? 2.0 : 16.0),

                            homeCenter.f_82480_ + 0.35,

                            homeCenter.f_82481_ + runwayForward.f_82481_ * (phaseTicks > 220 ? 2.0 : 16.0))

                    : approachWaypoint;

        } else {

            waypoint = new Vec3(homeCenter.f_82479_, cruiseAltitude(homeCenter.f_82480_, missionAltitude), homeCenter.f_82481_);

        }

        // Rollout is checked after the landing latch so LANDING_FINAL stays correct, but it skips
        // every flight step that follows.
        if (landingRollout) {

            tickLandingRollout(homeCenter);

            return;

        }

        // Avoidance can replace the waypoint before the altitude floor applies, so the floor
        // limits detours as well. During final approach the floor is negative infinity and no
        // emergency climb can start.
        waypoint = applyObstacleAvoidance(waypoint, phase, finalApproach);

        double safetyFloor = minimumSafeAltitude(phase, finalApproach);

        // Flying within 2 blocks of the floor forces an emergency climb, and any waypoint under
        // floor + 5 is lifted to it.
        boolean emergencyClimb = !finalApproach && m_20186_() < safetyFloor + 2.0;

        if (!finalApproach && waypoint.f_82480_ < safetyFloor + 5.0) {

            waypoint = new Vec3(waypoint.f_82479_, safetyFloor + 5.0, waypoint.f_82481_);

        }

        Vec3 offset = waypoint.m_82546_(m_20182_());

        // Base speed per kind is scaled by phase. A fighter cruises at 1.25 blocks per tick and
        // takes off at 0.9; a missile attack run is 10% slower, and an emergency climb multiplies
        // by a further 0.72.
        double speed = definition().kind().equals("fighter") ? 1.25 : definition().kind().equals("aircraft") ? 0.82 : 0.58;

        if (phase == PHASE_TAKEOFF) {

            speed *= 0.72;

        }

        if (phase == PHASE_ATTACK && attackMode == ATTACK_MISSILE) {

            speed *= 0.90;

        }

        if (landing) {

            // Final approach slows with distance: 0.65 + 0.0024 per block, clamped to 0.65..0.86,
            // so 50 blocks out gives 0.77 and 100 blocks the 0.86 cap.
            speed = finalApproach

                    ? Mth.m_14008_(0.65 + homeDistance * 0.0024, 0.65, 0.86)

                    : definition().kind().equals("fighter") ? 0.94 : 0.82;

        }

        if (emergencyClimb) {

            speed *= 0.72;

        }

        // Yaw is turned by a limited step first, and thrust is built along the new heading, so the
        // aircraft flies arcs rather than sliding sideways toward the waypoint.
        float desiredYaw = yawToward(offset);

        float yawStep = turnAircraftToward(desiredYaw, landing);

        Vec3 forward = horizontalForward(m_146908_());

        double maxDescent = finalApproach ? 0.24 : landing ? 0.22 : phase == PHASE_ATTACK ? 0.18 : 0.20;

        double maxClimb = emergencyClimb ? 0.34 : landing ? 0.20 : 0.24;

        // Climb rate is proportional to the height error and clamped per phase; a waypoint 100
        // blocks up gives 3.4, which is clamped to 0.24, or at least 0.28 during an emergency
        // climb.
        double desiredVertical = Mth.m_14008_(offset.f_82480_ * (finalApproach ? 0.04 : 0.034), -maxDescent, maxClimb);

        if (emergencyClimb) {

            desiredVertical = Math.max(0.28, desiredVertical);

        }

        Vec3 desired = new Vec3(forward.f_82479_ * speed, desiredVertical, forward.f_82481_ * speed);

        double response = emergencyClimb ? 0.22 : landing ? 0.18 : phase == PHASE_ATTACK ? 0.10 : 0.075;

        // Velocity moves a fixed fraction toward the desired vector each tick, 7.5% in cruise and
        // up to 22% in an emergency climb, which gives the aircraft inertia.
        Vec3 motion = m_20184_().m_82490_(1.0 - response).m_82549_(desired.m_82490_(response));

        if (finalApproach && motion.f_82480_ < -0.24) {

            motion = new Vec3(motion.f_82479_, -0.24, motion.f_82481_);

        }

        // After a side collision the horizontal motion reverses at 22% and the aircraft climbs at
        // least 0.28, so it bounces back and up from walls.
        if (f_19862_) {

            motion = new Vec3(-motion.f_82479_ * 0.22, Math.max(0.28, motion.f_82480_ + 0.24), -motion.f_82481_ * 0.22);

        }

        Vec3 beforeMove = m_20182_();

        m_20256_(motion);

        m_6478_(MoverType.SELF, motion);

        // Outside final approach, water contact lifts the aircraft to 1.25 above the surface
        // height, halves horizontal speed, and sets a climbing avoidance point 32 ahead and 18 up
        // for 50 ticks.
        boolean waterRecovery = m_20069_() && !finalApproach;

        if (waterRecovery) {

            double waterSurface = surfaceHeight(m_20185_(), m_20189_()) + 1.25;

            if (m_20186_() < waterSurface) {

                m_6034_(m_20185_(), waterSurface, m_20189_());

            }

            motion = new Vec3(motion.f_82479_ * 0.55, Math.max(0.32, motion.f_82480_), motion.f_82481_ * 0.55);

            m_20256_(motion);

            avoidanceWaypoint = m_20182_().m_82549_(horizontalForward(m_146908_()).m_82490_(32.0)).m_82520_(0, 18.0, 0);

            avoidanceTicks = 50;

        }

        updateAutopilotStuckRecovery(beforeMove, motion, finalApproach);

        // A side collision while not landing and not diving faster than 0.15 counts as a safe
        // contact, as does any contact while landing, in water recovery, or during takeoff with
        // little descent.
        boolean avoidanceContact = f_19862_ && phase != PHASE_LANDING && motion.f_82480_ > -0.15;

        if (handleAircraftImpact(motion, landing || waterRecovery || avoidanceContact || phase == PHASE_TAKEOFF && motion.f_82480_ >= -0.05)) {

            return;

        }

        updateLandingGear(phase, finalApproach, homeDistance);

        updateFlightAttitude(motion, yawStep, landing, finalApproach && homeDistance < 38.0);

        // Flight costs energy on every autopilot tick, including the landing approach.
        drainEnergy(definition().kind().equals("fighter") ? 42 : 24);

        // Takeoff ends after climbing min(35, 0.35 times cruise height) above home; a drone needs
        // 28 blocks. Outbound turns into the attack at 210 blocks for bombs and 260 for missiles.
        if (phase == PHASE_TAKEOFF && home != null && m_20186_() >= homeCenter.f_82480_ + Math.min(35.0, missionAltitude * 0.35)) {

            this.f_19804_.m_135381_(MISSION_PHASE, PHASE_OUTBOUND);

        } else if (phase == PHASE_OUTBOUND && missionTarget != null) {

            double attackDistance = horizontalDistance(missionCenter);

            double ingressDistance = attackMode == ATTACK_BOMB ? 210.0 : 260.0;

            if (attackDistance <= ingressDistance) {

                this.f_19804_.m_135381_(MISSION_PHASE, PHASE_ATTACK);

            }

        } else if (phase == PHASE_ATTACK && missionTarget != null) {

            double attackDistance = horizontalDistance(missionCenter);

            // Release needs at least 4 attack ticks and then either range, 90 for bombs or 180 for
            // missiles, or 8 attack ticks in total, so a fast pass cannot overshoot without
            // firing.
            boolean release = attackMode == ATTACK_BOMB

                    ? phaseTicks >= 4 && (attackDistance <= 90.0 || phaseTicks >= 8)

                    : phaseTicks >= 4 && (attackDistance <= 180.0 || phaseTicks >= 8);

            // Only the server releases and changes phase; the client sees the change through
            // MISSION_PHASE. An attack with nothing left to drop also turns for home.
            boolean released = !m_9236_().f_46443_ && release && releaseFirstWeapon(missionTarget);

            if (released) {

                dropsReleased = true;

                returningHome = true;

                this.f_19804_.m_135381_(MISSION_PHASE, PHASE_RETURN);

            } else if (!m_9236_().f_46443_ && firstLoadedWeapon() == null) {

                returningHome = true;

                this.f_19804_.m_135381_(MISSION_PHASE, PHASE_RETURN);

            }

        } else if (phase == PHASE_LANDING && this.f_19804_.m_135370_(LANDING_FINAL)) {

            // Touchdown counts within 42 blocks of home once the aircraft touches ground, hits
            // something vertically or is within 1.6 of home height. After 650 landing ticks within
            // 120 blocks the aircraft is placed at home directly.
            if (homeDistance < 42.0 && (m_20096_() || f_19863_ || m_20186_() <= homeCenter.f_82480_ + 1.6)) {

                landingRollout = true;

            } else if (phaseTicks > 650 && homeDistance < 120.0) {

                m_6034_(homeCenter.f_82479_, homeCenter.f_82480_, homeCenter.f_82481_);

                completeAutomaticLanding();

            }

        }

    }

    /**
     * Strafe input turns the commanded heading by a per-kind rate each tick, and the aircraft
     * follows it at its normal turn limit. Vertical input sets pitch up to 32 degrees, clamped to
     * -36..34, eased at 10% per tick. Throttle never drops below 28%, so the aircraft keeps flying
     * with no input.
     */
    private void tickRemotelyPilotedAircraft() {

        float inputTurnRate = definition().kind().equals("fighter") ? 1.05F : definition().kind().equals("drone") ? 0.82F : 0.62F;

        remoteYaw = Mth.m_14177_(remoteYaw - remoteStrafe * inputTurnRate);

        float yawStep = turnAircraftToward(remoteYaw, false);

        float commandedPitch = Mth.m_14036_(-remoteVertical * 32F, -36F, 34F);

        remotePitch = Mth.m_14179_(0.10F, remotePitch, commandedPitch);

        m_146926_(Mth.m_14179_(0.10F, m_146909_(), remotePitch));

        double cruiseSpeed = definition().kind().equals("fighter") ? 1.35 : definition().kind().equals("aircraft") ? 0.90 : 0.62;

        double throttle = 0.28 + Math.max(0F, remoteForward) * 0.72;

        Vec3 forward = Vec3.m_82498_(m_146909_(), m_146908_()).m_82490_(cruiseSpeed * throttle);

        Vec3 desired = forward.m_82520_(0, remoteVertical * 0.11, 0);

        // Lift grows with airspeed squared up to 0.035 against a constant sink of 0.024. Below 22%
        // of cruise speed in the air an extra 0.035 sink applies, which gives a stall.
        double airspeed = m_20184_().m_82553_();

        double lift = Math.min(0.035, airspeed * airspeed * 0.014);

        Vec3 motion = m_20184_().m_82490_(0.93).m_82549_(desired.m_82490_(0.07)).m_82520_(0, lift - 0.024, 0);

        if (airspeed < cruiseSpeed * 0.22 && !m_20096_()) {

            motion = motion.m_82520_(0, -0.035, 0);

        }

        // On the ground with no forward or climb input, horizontal motion loses 28% per tick and
        // vertical motion is zeroed.
        if (m_20096_() && remoteVertical <= 0F && remoteForward <= 0F) {

            motion = new Vec3(motion.f_82479_ * 0.72, 0, motion.f_82481_ * 0.72);

        }

        m_20256_(motion);

        m_6478_(MoverType.SELF, motion);

        boolean gentleStop = motion.f_82480_ > -0.08 && new Vec3(motion.f_82479_, 0, motion.f_82481_).m_82553_() < 0.35;

        if (handleAircraftImpact(motion, gentleStop)) {

            return;

        }

        // Gear is shown down on the ground or within 2.5 blocks of the terrain below.
        int terrain = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, m_146903_(), m_146907_());

        this.f_19804_.m_135381_(LANDING_GEAR_DOWN, m_20096_() || m_20186_() <= terrain + 2.5);

        float rate = aircraftTurnRate(false);

        // Bank is proportional to how much of the turn rate was used, up to 45 degrees at full
        // rate, clamped to 48.
        float targetBank = Mth.m_14036_(yawStep / Math.max(0.01F, rate) * 45F, -48F, 48F);

        setSmoothedBank(targetBank, 0.16F);

        // The phase is forced to OUTBOUND on each remote tick, so after control ends the autopilot
        // resumes toward the mission target.
        this.f_19804_.m_135381_(MISSION_PHASE, PHASE_OUTBOUND);

        drainEnergy(definition().kind().equals("fighter") ? 48 : 28);

    }

    /**
     * Gear goes down for landing within 82 blocks of home or on final approach. It comes up on
     * takeoff more than 1.5 blocks above home and stays up through outbound, attack and return.
     * Idle aircraft on the ground lower it.
     */
    private void updateLandingGear(int phase, boolean finalApproach, double homeDistance) {

        if (phase == PHASE_LANDING && (finalApproach || homeDistance < 82.0)) {

            this.f_19804_.m_135381_(LANDING_GEAR_DOWN, true);

        } else if (phase == PHASE_TAKEOFF) {

            if (!m_20096_() && home != null && m_20186_() > home.m_123342_() + 1.5) {

                this.f_19804_.m_135381_(LANDING_GEAR_DOWN, false);

            }

        } else if (phase == PHASE_OUTBOUND || phase == PHASE_ATTACK || phase == PHASE_RETURN) {

            this.f_19804_.m_135381_(LANDING_GEAR_DOWN, false);

        } else if (phase == PHASE_IDLE && m_20096_()) {

            this.f_19804_.m_135381_(LANDING_GEAR_DOWN, true);

        }

    }

    /**
     * An existing avoidance point is kept while its timer lasts and it is more than 8 blocks away.
     * The post-decrement means the timer goes down only on ticks where this check is reached.
     */
    private Vec3 applyObstacleAvoidance(Vec3 waypoint, int phase, boolean finalApproach) {

        if (finalApproach) {

            avoidanceWaypoint = null;

            avoidanceTicks = 0;

            return waypoint;

        }

        if (avoidanceWaypoint != null && avoidanceTicks-- > 0 && horizontalDistance(avoidanceWaypoint) > 8.0) {

            return avoidanceWaypoint;

        }

        avoidanceWaypoint = null;

        // Terrain ahead is only sampled every fifth tick, staggered per entity.
        if ((f_19797_ + m_19879_()) % 5 != 0) {

            return waypoint;

        }

        Vec3 forward = horizontalForward(m_146908_());

        // Right-hand vector (cos, 0, sin), the same axis used for ground driving.
        Vec3 right = new Vec3(forward.f_82481_, 0, -forward.f_82479_);

        double clearance = phase == PHASE_LANDING ? 5.0 : 12.0;

        double requiredY = m_20186_();

        boolean obstacle = f_19862_;

        // Probes the surface 10, 18, 28 and 40 blocks ahead. Any point that rises above current
        // altitude minus clearance, 5 blocks when landing and 12 otherwise, marks an obstacle and
        // raises the required height.
        for (double distance : new double[]{10.0, 18.0, 28.0, 40.0}) {

            double sampleX = m_20185_() + forward.f_82479_ * distance;

            double sampleZ = m_20189_() + forward.f_82481_ * distance;

            double height = surfaceHeight(sampleX, sampleZ);

            if (height + clearance > m_20186_()) {

                obstacle = true;

                requiredY = Math.max(requiredY, height + clearance);

            }

        }

        if (!obstacle) {

            return waypoint;

        }

        // The detour goes 30 blocks ahead and 16 sideways toward the lower side, with ties going
        // left. Its height is at least 8 above current altitude or the required clearance, capped
        // 8 below the build limit, and it is held for 45 ticks.
        Vec3 ahead = m_20182_().m_82549_(forward.m_82490_(30.0));

        int leftHeight = surfaceHeight(ahead.f_82479_ - right.f_82479_ * 16.0, ahead.f_82481_ - right.f_82481_ * 16.0);

        int rightHeight = surfaceHeight(ahead.f_82479_ + right.f_82479_ * 16.0, ahead.f_82481_ + right.f_82481_ * 16.0);

        double side = leftHeight <= rightHeight ? -16.0 : 16.0;

        avoidanceWaypoint = new Vec3(ahead.f_82479_ + right.f_82479_ * side, Math.min(m_9236_().m_151558_() - 8.0, Math.max(m_20186_() + 8.0, requiredY)), ahead.f_82481_ + right.f_82481_ * side);

        avoidanceTicks = 45;

        return avoidanceWaypoint;

    }

    /**
     * Movement counts as blocked on a side collision, or when horizontal speed squared was above
     * 0.04 (0.2 blocks per tick) yet the aircraft moved less than 0.05 blocks. Free ticks take 2
     * off the counter, so short scrapes do not add up.
     */
    private void updateAutopilotStuckRecovery(Vec3 beforeMove, Vec3 intendedMotion, boolean finalApproach) {

        double movedSqr = m_20182_().m_82557_(beforeMove);

        boolean blocked = f_19862_ || intendedMotion.m_165925_() > 0.04 && movedSqr < 0.0025;

        if (!blocked) {

            stuckTicks = Math.max(0, stuckTicks - 2);

            return;

        }

        stuckTicks++;

        if (stuckTicks < 3) {

            return;

        }

        // From the third blocked tick on, the aircraft steers to a point 8 blocks back and 24
        // toward the lower side, held for 70 ticks. Its height is 16 above current altitude or 18
        // above local terrain, whichever is higher, and 8 and 9 during final approach. Velocity is
        // pushed back, sideways and up at once.
        Vec3 forward = horizontalForward(m_146908_());

        Vec3 right = new Vec3(forward.f_82481_, 0, -forward.f_82479_);

        Vec3 ahead = m_20182_().m_82549_(forward.m_82490_(12.0));

        int leftHeight = surfaceHeight(ahead.f_82479_ - right.f_82479_ * 18.0, ahead.f_82481_ - right.f_82481_ * 18.0);

        int rightHeight = surfaceHeight(ahead.f_82479_ + right.f_82479_ * 18.0, ahead.f_82481_ + right.f_82481_ * 18.0);

        double side = leftHeight <= rightHeight ? -1.0 : 1.0;

        double escapeY = Math.max(m_20186_() + (finalApproach ? 8.0 : 16.0), surfaceHeight(m_20185_(), m_20189_()) + (finalApproach ? 9.0 : 18.0));

        avoidanceWaypoint = m_20182_().m_82549_(forward.m_82490_(-8.0)).m_82549_(right.m_82490_(side * 24.0));

        avoidanceWaypoint = new Vec3(avoidanceWaypoint.f_82479_, Math.min(m_9236_().m_151558_() - 8.0, escapeY), avoidanceWaypoint.f_82481_);

        avoidanceTicks = 70;

        m_20256_(forward.m_82490_(-0.18).m_82549_(right.m_82490_(side * 0.16)).m_82520_(0, 0.36, 0));

        // Still stuck after many attempts: teleport sideways and up out of the obstruction.
        if (stuckTicks >= 18) {

            // Moves 4 blocks sideways toward the lower side and 3 above the escape height, then
            // resets the counter so the next escape starts fresh.
            m_6034_(m_20185_() + right.f_82479_ * side * 4.0, Math.min(m_9236_().m_151558_() - 8.0, escapeY + 3.0), m_20189_() + right.f_82481_ * side * 4.0);

            m_20256_(forward.m_82490_(0.25).m_82520_(0, 0.24, 0));

            stuckTicks = 0;

        }

    }

    /**
     * The scan runs once and is then reused for 4 ticks, so terrain is checked every fifth call.
     * Clearance is 8 blocks for landing, 18 for attack and 24 otherwise. The floor is the highest
     * surface under or up to 72 blocks ahead plus clearance; a surface of 70 in the attack phase
     * gives 88.
     */
    private double minimumSafeAltitude(int phase, boolean finalApproach) {

        if (finalApproach) {

            return Double.NEGATIVE_INFINITY;

        }

        if (safetyFloorTicks-- > 0) {

            return cachedSafetyFloor;

        }

        double clearance = phase == PHASE_LANDING ? 8.0 : phase == PHASE_ATTACK ? 18.0 : 24.0;

        Vec3 forward = horizontalForward(m_146908_());

        double floor = surfaceHeight(m_20185_(), m_20189_()) + clearance;

        for (double distance : new double[]{14.0, 28.0, 48.0, 72.0}) {

            floor = Math.max(floor, surfaceHeight(m_20185_() + forward.f_82479_ * distance, m_20189_() + forward.f_82481_ * distance) + clearance);

        }

        cachedSafetyFloor = Math.min(m_9236_().m_151558_() - 8.0, floor);

        safetyFloorTicks = 4;

        return cachedSafetyFloor;

    }

    /**
     * Takes the higher of the world-surface and motion-blocking-no-leaves heightmaps, so foliage
     * and solid blocks both count as terrain.
     */
    private int surfaceHeight(double x, double z) {

        int blockX = Mth.m_14107_(x);

        int blockZ = Mth.m_14107_(z);

        return Math.max(m_9236_().m_6924_(Heightmap.Types.WORLD_SURFACE, blockX, blockZ),

                m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ));

    }

    /**
     * Taxis horizontally toward home, turning at most 1.4 degrees per tick, at 0.045 times
     * distance clamped to 0.08..0.34. Four blocks out that is 0.18 and 20 blocks out 0.34. Within
     * 1.25 blocks, or after more than 7 blocked ticks, the aircraft is placed at home and the
     * landing completes.
     */
    private void tickLandingRollout(Vec3 homeTarget) {

        this.f_19804_.m_135381_(LANDING_GEAR_DOWN, true);

        this.f_19804_.m_135381_(BODY_ROLL, Mth.m_14179_(0.35F, this.f_19804_.m_135370_(BODY_ROLL), 0F));

        m_146926_(Mth.m_14179_(0.25F, m_146909_(), 0F));

        Vec3 offset = new Vec3(homeTarget.f_82479_ - m_20185_(), 0, homeTarget.f_82481_ - m_20189_());

        double distance = offset.m_82553_();

        if (distance <= 1.25) {

            m_6034_(homeTarget.f_82479_, homeTarget.f_82480_, homeTarget.f_82481_);

            completeAutomaticLanding();

            return;

        }

        float desiredYaw = yawToward(offset);

        float yawError = Mth.m_14177_(desiredYaw - m_146908_());

        m_146922_(m_146908_() + Mth.m_14036_(yawError, -1.4F, 1.4F));

        Vec3 direction = offset.m_82541_();

        double rolloutSpeed = Mth.m_14008_(distance * 0.045, 0.08, 0.34);

        // On the ground vertical speed is not allowed to go negative; in the air it falls 0.035
        // more each tick but no faster than 0.13.
        double vertical = m_20096_() ? Math.max(0, m_20184_().f_82480_) : Math.max(-0.13, m_20184_().f_82480_ - 0.035);

        Vec3 motion = new Vec3(direction.f_82479_ * rolloutSpeed, vertical, direction.f_82481_ * rolloutSpeed);

        m_20256_(motion);

        m_6478_(MoverType.SELF, motion);

        if (f_19862_) {

            stuckTicks++;

            m_20256_(direction.m_82490_(-0.10).m_82520_(0, 0.18, 0));

            if (stuckTicks > 7) {

                m_6034_(homeTarget.f_82479_, homeTarget.f_82480_, homeTarget.f_82481_);

                completeAutomaticLanding();

                return;

            }

        } else {

            stuckTicks = Math.max(0, stuckTicks - 1);

        }

        if (horizontalDistance(homeTarget) <= 1.25) {

            m_6034_(homeTarget.f_82479_, homeTarget.f_82480_, homeTarget.f_82481_);

            completeAutomaticLanding();

        } else if (!m_9236_().f_46443_) {

            drainEnergy(8);

        }

    }

    /**
     * Snaps to the exact home position when known and restores the home heading. It clears the
     * target, so the next mission needs new coordinates, and it clears every landing and avoidance
     * state.
     */
    private void completeAutomaticLanding() {

        if (homePosition != null) {

            m_6034_(homePosition.f_82479_, homePosition.f_82480_, homePosition.f_82481_);

        }

        this.f_19804_.m_135381_(ACTIVE, false);

        this.f_19804_.m_135381_(MISSION_PHASE, PHASE_IDLE);

        this.f_19804_.m_135381_(LANDING_FINAL, false);

        this.f_19804_.m_135381_(LANDING_GEAR_DOWN, true);

        returningHome = false;

        setTarget(null);

        m_20256_(Vec3.f_82478_);

        m_146926_(0F);

        m_146922_(homeHeading);

        this.f_19804_.m_135381_(BODY_ROLL, 0F);

        landingRollout = false;

        stuckTicks = 0;

        avoidanceWaypoint = null;

        avoidanceTicks = 0;

    }

    // Deflects the aircraft on unsafe contact with terrain or water; never destroys it.
    private boolean handleAircraftImpact(Vec3 impactMotion, boolean safeContact) {

        if (this.f_19804_.m_135370_(WRECK) || safeContact) {

            return false;

        }

        // A wall push sends the aircraft back 0.16 and up 0.30. Ground, vertical or water contact
        // keeps 45% of horizontal motion and removes any downward speed.
        if (f_19862_) {

            Vec3 forward = horizontalForward(m_146908_());

            m_20256_(forward.m_82490_(-0.16).m_82520_(0, 0.30, 0));

        } else if (m_20096_() || f_19863_ || m_20069_()) {

            m_20334_(impactMotion.f_82479_ * 0.45, Math.max(0, impactMotion.f_82480_), impactMotion.f_82481_ * 0.45);

        }

        return false;

    }

    /**
     * Pitch follows the flight path angle and becomes a fixed -3.5 degrees during the flare,
     * clamped to 16 degrees while landing and 38 otherwise. Bank scales with the share of the turn
     * rate used: a fighter turning at its full 0.70 banks the full 48 degrees.
     */
    private void updateFlightAttitude(Vec3 motion, float yawStep, boolean landing, boolean flare) {

        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);

        float targetPitch = flare ? -3.5F : (float) -(Mth.m_14136_(motion.f_82480_, horizontal) * 57.2957763671875);

        float pitchLimit = landing ? 16F : 38F;

        m_146926_(Mth.m_14179_(landing ? 0.08F : 0.12F, m_146909_(), Mth.m_14036_(targetPitch, -pitchLimit, pitchLimit)));

        float rate = aircraftTurnRate(landing);

        float bankLimit = landing ? 16F : definition().kind().equals("fighter") ? 48F : definition().kind().equals("drone") ? 32F : 24F;

        float targetBank = Mth.m_14036_(yawStep / Math.max(0.01F, rate) * bankLimit, -bankLimit, bankLimit);

        setSmoothedBank(targetBank, landing ? 0.14F : 0.17F);

    }

    /**
     * Rolls react faster when the bank reverses sign, at 42% per tick at least, and when levelling
     * off, at 22% at least, so the aircraft does not hang in a turn it has left.
     */
    private void setSmoothedBank(float targetBank, float response) {

        float currentBank = this.f_19804_.m_135370_(BODY_ROLL);

        if (currentBank * targetBank < 0F) {

            response = Math.max(response, 0.42F);

        }

        if (Math.abs(targetBank) < 0.05F) {

            response = Math.max(response, 0.22F);

        }

        this.f_19804_.m_135381_(BODY_ROLL, Mth.m_14179_(response, currentBank, targetBank));

    }

    /**
     * Turns by the wrapped heading error but no more than the turn rate; a 170-degree error at
     * rate 0.36 moves 0.36 degrees this tick. Returns the step so bank can be derived from it.
     */
    private float turnAircraftToward(float desiredYaw, boolean landing) {

        float error = Mth.m_14177_(desiredYaw - m_146908_());

        float rate = aircraftTurnRate(landing);

        float step = Mth.m_14036_(error, -rate, rate);

        m_146922_(m_146908_() + step);

        return step;

    }

    /**
     * Degrees per tick, by kind. Landing rates are higher so the aircraft can line up with the
     * runway.
     */
    private float aircraftTurnRate(boolean landing) {

        if (landing) {

            return definition().kind().equals("fighter") ? 0.72F : definition().kind().equals("drone") ? 0.64F : 0.60F;

        }

        return definition().kind().equals("fighter") ? 0.70F : definition().kind().equals("drone") ? 0.42F : 0.36F;

    }

    private static Vec3 horizontalForward(float yaw) {

        double radians = Math.toRadians(yaw);

        return new Vec3(-Math.sin(radians), 0, Math.cos(radians));

    }

    /**
     * Inverse of horizontalForward: the offset (0, 0, 1) gives atan2(1, 0), which is 90 degrees,
     * minus 90, so 0, and horizontalForward(0) is (0, 0, 1) again.
     */
    private static float yawToward(Vec3 offset) {

        return (float) (Mth.m_14136_(offset.f_82481_, offset.f_82479_) * 57.2957763671875) - 90F;

    }

    private double horizontalDistance(Vec3 target) {

        return Math.sqrt((target.f_82479_ - m_20185_()) * (target.f_82479_ - m_20185_())

                + (target.f_82481_ - m_20189_()) * (target.f_82481_ - m_20189_()));

    }

    /**
     * Cruise height is the cruise altitude above the target or above sea level, whichever is
     * higher, and at least 20 below the build limit. With target height 70, sea level 63 and
     * cruise 145 that is 215.
     */
    private double cruiseAltitude(double targetY, double missionAltitude) {

        return Math.min(m_9236_().m_151558_() - 20, Math.max(targetY + missionAltitude, m_9236_().m_5736_() + missionAltitude));

    }

    /**
     * The first missile item in payload slot order decides both the attack mode and the start
     * check; the battery slot is never considered.
     */
    private @Nullable WarTechCatalog.MissileDef firstLoadedWeapon() {

        for (int slot = 0; slot < PAYLOAD_SLOTS; slot++) {

            ItemStack stack = inventory.get(slot);

            if (stack.m_41720_() instanceof MissileItem missileItem) {

                return missileItem.definition();

            }

        }

        return null;

    }

    /**
     * Server only. The round spawns 0.65 below the aircraft and aims at the target shifted by
     * -2..2 on X and Z. Bombs inherit the aircraft's velocity plus 0.08 extra drop, while missiles
     * get an extra 0.42 push along the heading. One item is used up per release and an emptied
     * slot is cleared.
     */
    private boolean releaseFirstWeapon(BlockPos target) {

        if (!(m_9236_() instanceof ServerLevel serverLevel)) {

            return false;

        }

        for (int slot = 0; slot < PAYLOAD_SLOTS; slot++) {

            ItemStack stack = inventory.get(slot);

            if (stack.m_41720_() instanceof MissileItem missileItem) {

                WarTechCatalog.MissileDef missileDef = missileItem.definition();

                WarMissileEntity missile = new WarMissileEntity(ModContent.MISSILE_ENTITIES.get(missileDef.id()).get(),

                        serverLevel, missileDef.id());

                missile.m_146884_(m_20182_().m_82520_(0, -0.65, 0));

                missile.setTarget(target.m_7918_(f_19796_.m_188503_(5) - 2, 0, f_19796_.m_188503_(5) - 2));

                missile.setOwnerTeam(getOwnerTeam());

                if (missileDef.isBomb()) {

                    missile.m_20256_(m_20184_().m_82520_(0, -0.08, 0));

                } else {

                    missile.m_20256_(m_20184_().m_82549_(horizontalForward(m_146908_()).m_82490_(0.42)).m_82520_(0, -0.04, 0));

                }

                serverLevel.m_7967_(missile);

                signalWeaponAnimation(missileDef.isBomb() ? ANIMATION_BOMB : ANIMATION_MISSILE);

                stack.m_41774_(1);

                if (stack.m_41619_()) {

                    inventory.set(slot, ItemStack.f_41583_);

                }

                m_9236_().m_5594_(null, m_20183_(), missileDef.isBomb() ? ModContent.BOMB_RELEASE.get() : ModContent.ROCKET_LAUNCH.get(),

                        SoundSource.HOSTILE, missileDef.isBomb() ? 1.25F : 1.55F, missileDef.isBomb() ? 1.0F : 1.04F);

                return true;

            }

        }

        return false;

    }

    /**
     * Without a target it aims along the remote pitch and yaw at the profile range, clamped to
     * 80..1200 blocks. Success is judged by a drop in the payload count. Only a real release
     * starts the cooldown, 60 ticks for artillery and 12 otherwise, and costs energy.
     */
    public boolean fireSelectedWeapon() {

        if (!(m_9236_() instanceof ServerLevel) || gameTime() < nextManualShot || getEnergy() <= 0) {

            return false;

        }

        BlockPos target = getTarget();

        if (target == null) {

            Vec3 aim = Vec3.m_82498_(remotePitch, remoteYaw);

            target = BlockPos.m_274446_(m_20182_().m_82549_(aim.m_82490_(Math.min(1200.0, Math.max(80.0, definition().range())))));

        }

        int before = loadedPayloadCount();

        releaseFirstWeapon(target);

        if (loadedPayloadCount() >= before) {

            return false;

        }

        nextManualShot = gameTime() + (definition().kind().equals("artillery") ? 60 : 12);

        drainEnergy(definition().kind().equals("artillery") ? 1500 : 400);

        return true;

    }

    /**
     * Uses the first payload slot whose item registry path is mq9_flares. Every missile of another
     * team within 120 blocks of the hull is sent to a random point up to 15 blocks away sideways
     * and 8 vertically. Exactly one flare is used per call, however many missiles were diverted.
     */
    public boolean deployCountermeasures() {

        if (!(m_9236_() instanceof ServerLevel serverLevel)) {

            return false;

        }

        for (int slot = 0; slot < PAYLOAD_SLOTS; slot++) {

            ItemStack stack = inventory.get(slot);

            String itemId = stack.m_41619_() ? "" : stack.m_41720_().m_204114_().m_205785_().m_135782_().m_135815_();

            if (!itemId.equals("mq9_flares")) {

                continue;

            }

            AABB area = m_20191_().m_82400_(120.0);

            serverLevel.m_6443_(WarMissileEntity.class, area, missile -> !sameTeam(getOwnerTeam(), missile.getOwnerTeam()))

                    .forEach(missile -> missile.divertTo(m_20183_().m_7918_(f_19796_.m_188503_(31) - 15,

                            f_19796_.m_188503_(17) - 8, f_19796_.m_188503_(31) - 15)));

            serverLevel.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_(), m_20189_(), 36, 1.8, 0.8, 1.8, 0.08);

            serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_11874_, SoundSource.HOSTILE, 1F, 1.25F);

            stack.m_41774_(1);

            if (stack.m_41619_()) {

                inventory.set(slot, ItemStack.f_41583_);

            }

            return true;

        }

        return false;

    }

    /**
     * Seeds the remote heading and pitch from the current rotation so remote steering starts from
     * where the aircraft points rather than snapping.
     */
    public void beginRemoteControl(ServerPlayer player) {

        remoteController = player.m_20148_();

        lastRemoteInput = gameTime();

        remoteYaw = m_146908_();

        remotePitch = m_146909_();

        this.f_19804_.m_135381_(ACTIVE, true);

        this.f_19804_.m_135381_(DEPLOYED, false);

        if (home == null) {

            rememberHome();

        }

    }

    /**
     * Only the controlling player can end control, and inputs are zeroed so no throttle is left
     * behind.
     */
    public void endRemoteControl(ServerPlayer player) {

        if (remoteController != null && remoteController.equals(player.m_20148_())) {

            remoteController = null;

            remoteVertical = 0F;

            remoteStrafe = 0F;

            remoteForward = 0F;

        }

    }

    /**
     * Input from anyone but the controller, or from another level, is ignored. Fire and flare run
     * the same checks as direct use, so their cooldowns and energy limits still apply.
     */
    public void applyRemoteControl(ServerPlayer player, float forward, float strafe, float vertical,

                                   float yaw, float pitch, boolean fire, boolean flare) {

        if (remoteController == null || !remoteController.equals(player.m_20148_()) || player.m_9236_() != m_9236_()) {

            return;

        }

        lastRemoteInput = gameTime();

        remoteForward = Mth.m_14036_(forward, -1F, 1F);

        remoteStrafe = Mth.m_14036_(strafe, -1F, 1F);

        remoteVertical = Mth.m_14036_(vertical, -1F, 1F);

        // Yaw and pitch from the packet are stored only for non-aircraft; aircraft derive their
        // heading from strafe input instead.
        if (!definition().isAircraft()) {

            remoteYaw = yaw;

            remotePitch = pitch;

        }

        if (fire) {

            fireSelectedWeapon();

        }

        if (flare) {

            deployCountermeasures();

        }

    }

    /**
     * Sums stack sizes across payload slots, whereas loadedInterceptorCount counts stacks and
     * statusLine counts occupied slots, so the three numbers can differ for the same inventory.
     */
    public int loadedPayloadCount() {

        return inventory.subList(0, PAYLOAD_SLOTS).stream().mapToInt(ItemStack::m_41613_).sum();

    }

    public int loadedInterceptorCount() {

        return (int) inventory.subList(0, PAYLOAD_SLOTS).stream()

                .filter(stack -> stack.m_41720_() instanceof MissileItem missile && missile.definition().isInterceptor())

                .count();

    }

    /**
     * Electronic-warfare updates run every 20 ticks even while inactive; everything after needs
     * ACTIVE and energy. Radar sweeps depend on kind: esm listens passively to 900 blocks, command
     * counts the faction picture, other radars sweep their range with tier 5 for
     * s400_long_range_radar and 3 otherwise. Each sweep costs max(50, 5 times contacts).
     */
    private void tickSystems() {

        WarTechCatalog.VehicleDef definition = definition();

        ServerLevel ewLevel = m_9236_() instanceof ServerLevel serverLevel ? serverLevel : null;

        if (ewLevel != null) {

            WarTechTrackingService.updateElectronicWarfare(ewLevel, this);

        }

        if (!isActive() || getEnergy() <= 0) {

            return;

        }

        if (m_9236_() instanceof ServerLevel serverLevel && definition.isRadar()) {

            if (definition.kind().equals("esm")) {

                this.f_19804_.m_135381_(CONTACTS, WarTechTrackingService.passiveSweep(serverLevel, m_20182_(), getOwnerTeam(), 900.0));

            } else if (definition.kind().equals("command")) {

                this.f_19804_.m_135381_(CONTACTS, WarTechTrackingService.factionPicture(serverLevel, getOwnerTeam(), m_20182_()).size());

            } else {

                int tier = profileId.equals("s400_long_range_radar") ? 5 : 3;

                this.f_19804_.m_135381_(CONTACTS, WarTechTrackingService.radarSweep(serverLevel, this, definition.range(), getOwnerTeam(), tier));

            }

            drainEnergy(Math.max(50, getLastContacts() * 5));

        }

        if (definition.kind().equals("jammer")) {

            drainEnergy(140);

        }

        // A threat from the faction network is preferred over one this unit sees directly. The
        // reported contacts become at least 1 while a threat exists. The cooldown starts even when
        // no interceptor was actually launched: 55 ticks for pantsir_s2 and 80 for others.
        if (definition.isAirDefense() && m_9236_() instanceof ServerLevel serverLevel && gameTime() >= nextDefenseShot) {

            Entity networkThreat = WarTechTrackingService.nearestFactionThreat(serverLevel, getOwnerTeam(), m_20182_(), definition.range());

            Entity threat = networkThreat != null ? networkThreat

                    : WarTechTrackingService.nearestDirectThreat(serverLevel, getOwnerTeam(), this, definition.range());

            this.f_19804_.m_135381_(CONTACTS, threat == null ? 0 : Math.max(1, getLastContacts()));

            if (threat != null) {

                String interceptor = profileId.equals("pantsir_s2") ? "interceptor_tier_1" : "interceptor_tier_2";

                launchInterceptor(serverLevel, interceptor, threat);

                nextDefenseShot = gameTime() + (profileId.equals("pantsir_s2") ? 55 : 80);

            }

        }

    }

    /**
     * Searches the whole inventory, the battery slot included, for a matching interceptor and
     * needs 2500 energy. The interceptor spawns 2.4 above, starts straight up at 1 block per tick
     * and homes on the threat entity.
     */
    private void launchInterceptor(ServerLevel level, String id, Entity threat) {

        ItemStack matching = inventory.stream()

                .filter(stack -> stack.m_41720_() instanceof MissileItem missile && missile.definition().id().equals(id))

                .findFirst()

                .orElse(ItemStack.f_41583_);

        if (!matching.m_41619_() && getEnergy() >= 2500) {

            WarMissileEntity interceptor = new WarMissileEntity(ModContent.MISSILE_ENTITIES.get(id).get(), level, id);

            interceptor.m_146884_(m_20182_().m_82520_(0, 2.4, 0));

            interceptor.setTargetEntity(threat);

            interceptor.setOwnerTeam(getOwnerTeam());

            interceptor.m_20334_(0, 1.0, 0);

            level.m_7967_(interceptor);

            signalWeaponAnimation(ANIMATION_MISSILE);

            matching.m_41774_(1);

            drainEnergy(2500);

            level.m_5594_(null, m_20183_(), ModContent.INTERCEPT.get(), SoundSource.HOSTILE, 1.2F, 1.0F);

            return;

        }

        // Without interceptors the Pantsir falls back to its gun.
        if (profileId.equals("pantsir_s2") && f_19796_.m_188500_() < 0.58) {

            // The gun hits with a 58% chance, dealing 38 damage to war vehicles and 4 to any other
            // entity.
            threat.m_6469_(m_269291_().m_269264_(), threat instanceof WarVehicleEntity ? 38F : 4F);

            level.m_8767_(ParticleTypes.f_123797_, threat.m_20185_(), threat.m_20186_(), threat.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);

        }

    }

    /**
     * Sets the kind before raising the serial, so a client that notices the new serial reads the
     * matching kind.
     */
    private void signalWeaponAnimation(int kind) {

        this.f_19804_.m_135381_(ANIMATION_EVENT_KIND, kind);

        this.f_19804_.m_135381_(ANIMATION_EVENT_SERIAL, this.f_19804_.m_135370_(ANIMATION_EVENT_SERIAL) + 1);

    }

    private long gameTime() {

        return m_9236_().m_46467_();

    }

    // Keeps the 3x3 chunk area around an active, remotely flown or crashing aircraft loaded.
    private void updateAircraftChunkTicket() {

        if (!(m_9236_() instanceof ServerLevel serverLevel)) {

            return;

        } else if (!definition().isAircraft()) {

            return;

        }

        boolean shouldForce = this.f_19804_.m_135370_(ACTIVE)

                || this.f_19804_.m_135370_(WRECK)

                || remoteController != null;

        if (!shouldForce) {

            releaseAircraftChunks(serverLevel);

            return;

        }

        // When the aircraft enters a new chunk, the old square is released before the new one is
        // forced, so tickets never pile up; staying in the same chunk does nothing.
        ChunkPos current = new ChunkPos(m_20183_());

        if (current.f_45578_ == forcedChunkX && current.f_45579_ == forcedChunkZ) {

            return;

        }

        releaseAircraftChunks(serverLevel);

        forcedChunkX = current.f_45578_;

        forcedChunkZ = current.f_45579_;

        forceChunkSquare(serverLevel, forcedChunkX, forcedChunkZ, true);

    }

    private void releaseAircraftChunks(ServerLevel level) {

        if (forcedChunkX == Integer.MIN_VALUE) {

            return;

        }

        forceChunkSquare(level, forcedChunkX, forcedChunkZ, false);

        forcedChunkX = Integer.MIN_VALUE;

        forcedChunkZ = Integer.MIN_VALUE;

    }

    /**
     * Sets or clears forced tickets for the 9 chunks around the centre under the mod id, with this
     * entity as the ticket owner.
     */
    private void forceChunkSquare(ServerLevel level, int centerX, int centerZ, boolean add) {

        for (int x = centerX - 1; x <= centerX + 1; x++) {

            for (int z = centerZ - 1; z <= centerZ + 1; z++) {

                ForgeChunkManager.forceChunk(level, "wartecmod", this, x, z, add, true);

            }

        }

    }

    /**
     * The wreck yaws at crashSpin per tick and its nose eases toward 58 degrees down, while the
     * roll keeps growing by 1.65 times the spin. Horizontal speed fades by 0.8% per tick (10% in
     * water) but never drops below a 0.18 glide along the heading. The fall speeds up by 0.035 per
     * tick to at most 1.15.
     */
    private void tickWreck() {

        if (crashSpin == 0F) {

            crashSpin = f_19796_.m_188499_() ? 2.8F : -2.8F;

        }

        m_146922_(m_146908_() + crashSpin);

        m_146926_(Mth.m_14179_(0.035F, m_146909_(), 58F));

        this.f_19804_.m_135381_(BODY_ROLL, this.f_19804_.m_135370_(BODY_ROLL) + crashSpin * 1.65F);

        Vec3 motion = m_20184_();

        Vec3 horizontal = new Vec3(motion.f_82479_, 0, motion.f_82481_).m_82490_(m_20069_() ? 0.90 : 0.992);

        if (horizontal.m_82553_() < 0.18) {

            Vec3 glide = Vec3.m_82498_(0F, m_146908_()).m_82490_(0.18);

            horizontal = new Vec3(glide.f_82479_, 0, glide.f_82481_);

        }

        double fall = m_20069_() ? -0.025 : Math.max(-1.15, motion.f_82480_ - 0.035);

        motion = new Vec3(horizontal.f_82479_, fall, horizontal.f_82481_);

        m_20256_(motion);

        m_6478_(MoverType.SELF, motion);

        if (!(m_9236_() instanceof ServerLevel serverLevel)) {

            return;

        }

        if (f_19797_ % 2 == 0) {

            serverLevel.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.5, m_20189_(), 5, 0.4, 0.3, 0.4, 0.025);

            serverLevel.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.35, m_20189_(), 2, 0.2, 0.2, 0.2, 0.02);

        }

        // Any ground, water, vertical or side contact ends the fall. The first contact drops all
        // contents, scatters debris, plays the sound, makes a size-6 explosion and removes the
        // entity.
        if (!(m_20096_() || m_20069_() || f_19863_ || f_19862_)) {

            return;

        }

        m_20256_(Vec3.f_82478_);

        if (!crashResolved) {

            crashResolved = true;

            inventory.forEach(stack -> {

                if (!stack.m_41619_()) {

                    m_19983_(stack);

                }

            });

            inventory.clear();

            spawnCrashDebris(serverLevel);

            serverLevel.m_5594_(null, m_20183_(), ModContent.HEAVY_EXPLOSION.get(),

                    SoundSource.HOSTILE, 2.1F, 0.86F);

            m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(),

                    6.0F, Level.ExplosionInteraction.TNT);

            m_146870_();

        }

    }

    /**
     * Debris is 4 to 8 armour steel ingots, an engine, 1 or 2 fins and a guidance system.
     */
    private void spawnCrashDebris(ServerLevel level) {

        spawnDebris(level, new ItemStack(ModContent.SIMPLE_ITEMS.get("armor_steel_ingot").get(), 4 + f_19796_.m_188503_(5)));

        spawnDebris(level, new ItemStack(ModContent.SIMPLE_ITEMS.get("turbofan_engine_tier_1").get(), 1));

        spawnDebris(level, new ItemStack(ModContent.SIMPLE_ITEMS.get("cruise_fins_big").get(), 1 + f_19796_.m_188503_(2)));

        spawnDebris(level, new ItemStack(ModContent.SIMPLE_ITEMS.get("guidance_system_tier_3").get(), 1));

    }

    /**
     * Each piece spawns within a Gaussian spread around the wreck with a random upward toss and
     * the default pickup delay.
     */
    private void spawnDebris(ServerLevel level, ItemStack stack) {

        ItemEntity debris = new ItemEntity(level, m_20185_() + f_19796_.m_188583_(),

                m_20186_() + 0.4, m_20189_() + f_19796_.m_188583_(), stack);

        debris.m_20334_(f_19796_.m_188583_() * 0.28, 0.22 + f_19796_.m_188500_() * 0.28,

                f_19796_.m_188583_() * 0.28);

        debris.m_32060_();

        level.m_7967_(debris);

    }

    /**
     * Checks run in a fixed order: salvage of a wreck by sneaking with the wrench, weapon loading,
     * coordinates from a designator item, IFF assignment, sneak toggle, then the menu. An item
     * that matches an early check never reaches a later one.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {

        ItemStack held = player.m_21120_(hand);

        if (this.f_19804_.m_135370_(WRECK)) {

            if (held.m_41720_() == ModContent.SIMPLE_ITEMS.get("salvage_wrench").get()

                    && player.m_6144_()) {

                if (!m_9236_().f_46443_) {

                    m_19998_(ModContent.VEHICLE_ITEMS.get(profileId).get());

                    m_146870_();

                }

                return InteractionResult.m_19078_(m_9236_().f_46443_);

            }

            return InteractionResult.PASS;

        }

        // Each weapon takes a whole payload slot as a single item. Incompatible items and a full
        // rack still consume the click, and creative players keep their item.
        if (held.m_41720_() instanceof MissileItem missile) {

            if (!isCompatible(missile.definition())) {

                player.m_5661_(Component.m_237113_("That weapon is not compatible with "

                        + definition().name()).m_130940_(ChatFormatting.RED), true);

                return InteractionResult.CONSUME;

            }

            int slot = firstFreeSlot();

            if (slot < 0) {

                return InteractionResult.CONSUME;

            }

            inventory.set(slot, held.m_255036_(1));

            if (!player.m_150110_().f_35937_) {

                held.m_41774_(1);

            }

            player.m_5661_(Component.m_237113_("Loaded " + missile.definition().name())

                    .m_130940_(ChatFormatting.GREEN), true);

            return InteractionResult.CONSUME;

        }

        BlockPos storedTarget = HbmCompat.getCoordinates(held, m_9236_());

        if (storedTarget != null) {

            assignMissionTarget(storedTarget);

            player.m_5661_(Component.m_237113_("Mission target: "

                    + storedTarget.m_123344_()).m_130940_(ChatFormatting.GREEN), true);

            return InteractionResult.CONSUME;

        }

        if (held.m_41720_() == ModContent.SIMPLE_ITEMS.get("iff_configurator").get()) {

            setOwnerTeam(WarToolItem.selectedFaction(held, player));

            player.m_5661_(Component.m_237113_("IFF side assigned: "

                    + WarTechFactions.display(getOwnerTeam())).m_130940_(ChatFormatting.AQUA), true);

            return InteractionResult.CONSUME;

        }

        if (player.m_6144_()) {

            toggleActive();

            player.m_5661_(Component.m_237113_(definition().name()

                    + (isActive() ? " activated/deployed" : " deactivated/retracted")), true);

            return InteractionResult.CONSUME;

        }

        // The entity id is written into the open-screen buffer so the client menu can find this
        // vehicle.
        if (!m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {

            NetworkHooks.openScreen(serverPlayer, this, buffer -> buffer.m_130130_(m_19879_()));

        }

        return InteractionResult.m_19078_(m_9236_().f_46443_);

    }

    private boolean isStationarySystem() {

        return definition().kind().equals("jammer") || definition().kind().equals("esm")

                || definition().kind().equals("decoy");

    }

    /**
     * Air defence takes only interceptors. Fighters take wt_aam_skyguard or any weapon with range
     * up to 520, drones and heavy aircraft fixed id lists, artillery anything, and other kinds
     * nothing.
     */
    private boolean isCompatible(WarTechCatalog.MissileDef missile) {

        if (definition().isAirDefense()) {

            return missile.isInterceptor();

        }

        if (definition().kind().equals("fighter")) {

            return missile.id().equals("wt_aam_skyguard") || missile.range() <= 520;

        }

        if (definition().kind().equals("drone")) {

            return List.of("agm_114_hellfire", "gbu_12_paveway", "mk_82_bomb", "hj_10", "jdam")

                    .contains(missile.id());

        }

        if (definition().kind().equals("aircraft")) {

            return missile.id().equals("kh_555") || missile.id().equals("fab_5000")

                    || missile.id().equals("kab_3000");

        }

        return definition().kind().equals("artillery");

    }

    /**
     * Returns -1 when all 16 payload slots are occupied; the battery slot is never offered.
     */
    private int firstFreeSlot() {

        for (int i = 0; i < PAYLOAD_SLOTS; i++) {

            if (inventory.get(i).m_41619_()) {

                return i;

            }

        }

        return -1;

    }

    /**
     * The attack mode appears only for aircraft that have chosen one; payloads count occupied
     * slots, not items.
     */
    public String statusLine() {

        long loaded = inventory.subList(0, PAYLOAD_SLOTS).stream().filter(stack -> !stack.m_41619_()).count();

        return definition().name() + " | " + getMissionPhaseName()

                + " | Side " + WarTechFactions.display(getOwnerTeam())

                + (definition().isAircraft() && this.f_19804_.m_135370_(ATTACK_MODE) != ATTACK_NONE

                ? " | " + getAttackModeName() : "")

                + " | Energy " + getEnergy() + "/" + definition().energy()

                + " | Payloads " + loaded

                + " | Contacts " + getLastContacts();

    }

    @Override
    public Component m_5446_() {

        return Component.m_237113_(definition().name());

    }

    @Override
    public @Nullable AbstractContainerMenu m_7208_(int windowId, Inventory inventory, Player player) {

        return new WarVehicleMenu(windowId, inventory, this);

    }

    @Override
    public int m_6643_() {

        return inventory.size();

    }

    @Override
    public boolean m_7983_() {

        return inventory.stream().allMatch(ItemStack::m_41619_);

    }

    /**
     * Out-of-range slots read as empty instead of throwing.
     */
    @Override
    public ItemStack m_8020_(int slot) {

        return slot >= 0 && slot < inventory.size() ? inventory.get(slot) : ItemStack.f_41583_;

    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {

        return ContainerHelper.m_18969_(inventory, slot, amount);

    }

    @Override
    public ItemStack m_8016_(int slot) {

        return ContainerHelper.m_18966_(inventory, slot);

    }

    /**
     * Slots outside the inventory are ignored. The stack is stored before its count is clamped to
     * the container limit, so the stored stack itself is trimmed.
     */
    @Override
    public void m_6836_(int slot, ItemStack stack) {

        if (slot < 0 || slot >= inventory.size()) {

            return;

        }

        inventory.set(slot, stack);

        if (stack.m_41613_() > m_6893_()) {

            stack.m_41764_(m_6893_());

        }

    }

    @Override
    public void m_6596_() {
    }

    /**
     * Usable while the vehicle is alive and the player is within 8 blocks (64 squared).
     */
    @Override
    public boolean m_6542_(Player player) {

        return m_6084_() && player.m_20280_(this) <= 64.0;

    }

    @Override
    public void m_6211_() {

        inventory.clear();

    }

    /**
     * One passenger at most, and none once wrecked.
     */
    @Override
    protected boolean m_7310_(Entity passenger) {

        return m_20197_().isEmpty() && !this.f_19804_.m_135370_(WRECK);

    }

    @Override
    public @Nullable LivingEntity m_6688_() {

        return m_146895_() instanceof LivingEntity living ? living : null;

    }

    /**
     * Seats the passenger straight above the centre at the riding offset; the passenger does not
     * move with yaw or body attitude.
     */
    @Override
    protected void m_19956_(Entity passenger, MoveFunction move) {

        if (m_20363_(passenger)) {

            move.m_20372_(passenger, m_20185_(),

                    m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());

        }

    }

    @Override
    public double m_6048_() {

        return definition().isAircraft() ? 0.8 : 1.15;

    }

    @Override
    public boolean m_6087_() {

        return true;

    }

    @Override
    public boolean m_6094_() {

        return this.f_19804_.m_135370_(DEPLOYED) ? false : false;

    }

    /**
     * Only the server applies damage. A dying aircraft becomes a falling wreck with gear state
     * kept, picking a spin of 2.6 to 4.8 degrees per tick and an extra 0.10 of drop. A dying
     * ground vehicle drops its contents and its own item at once, explodes with size 5 and is
     * removed. Survivable hits play a sound only.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {

        if (m_6673_(source) || m_9236_().f_46443_ || this.f_19804_.m_135370_(WRECK)) {

            return false;

        }

        float health = this.f_19804_.m_135370_(HEALTH) - amount;

        this.f_19804_.m_135381_(HEALTH, health);

        if (health <= 0) {

            if (definition().isAircraft()) {

                this.f_19804_.m_135381_(WRECK, true);

                this.f_19804_.m_135381_(ACTIVE, false);

                this.f_19804_.m_135381_(MISSION_PHASE, PHASE_CRASH);

                crashResolved = false;

                crashSpin = f_19796_.m_188499_() ? 2.6F + f_19796_.m_188501_() * 2.2F : -2.6F - f_19796_.m_188501_() * 2.2F;

                m_20256_(m_20184_().m_82520_(0, -0.10, 0));

            } else {

                this.f_19804_.m_135381_(WRECK, true);

                this.f_19804_.m_135381_(ACTIVE, false);

                crashResolved = true;

                inventory.forEach(stack -> {

                    if (!stack.m_41619_()) {

                        m_19983_(stack);

                    }

                });

                inventory.clear();

                m_19998_(ModContent.VEHICLE_ITEMS.get(profileId).get());

                m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(),

                        5.0F, Level.ExplosionInteraction.TNT);

                m_146870_();

            }

        } else {

            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11667_, SoundSource.HOSTILE, 0.45F, 0.75F);

        }

        return true;

    }

    private static boolean sameTeam(String a, String b) {

        return WarTechFactions.same(a, b);

    }

    /**
     * Missing keys fall back: health to 160, gear to down, home heading to the current yaw, attack
     * mode to none. homePosition falls back to the centre of the home block so older saves can
     * still land.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {

        this.f_19804_.m_135381_(ACTIVE, tag.m_128471_("Active"));

        this.f_19804_.m_135381_(DEPLOYED, tag.m_128471_("Deployed"));

        this.f_19804_.m_135381_(WRECK, tag.m_128471_("Wreck"));

        this.f_19804_.m_135381_(ENERGY, tag.m_128451_("Energy"));

        this.f_19804_.m_135381_(HEALTH, tag.m_128441_("Health") ? tag.m_128457_("Health") : 160.0F);

        setOwnerTeam(tag.m_128461_("OwnerTeam"));

        if (tag.m_128441_("Target")) {

            setTarget(BlockPos.m_122022_(tag.m_128454_("Target")));

        }

        if (tag.m_128441_("Home")) {

            home = BlockPos.m_122022_(tag.m_128454_("Home"));

        }

        if (tag.m_128441_("HomeX") && tag.m_128441_("HomeY") && tag.m_128441_("HomeZ")) {

            homePosition = new Vec3(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ"));

        } else if (home != null) {

            homePosition = Vec3.m_82512_(home);

        }

        returningHome = tag.m_128471_("ReturningHome");

        dropsReleased = tag.m_128471_("DropsReleased");

        this.f_19804_.m_135381_(BODY_ROLL, tag.m_128457_("BodyRoll"));

        this.f_19804_.m_135381_(BODY_PITCH, tag.m_128457_("BodyPitch"));

        this.f_19804_.m_135381_(MISSION_PHASE, tag.m_128451_("MissionPhase"));

        this.f_19804_.m_135381_(ATTACK_MODE, tag.m_128441_("AttackMode") ? tag.m_128451_("AttackMode") : ATTACK_NONE);

        this.f_19804_.m_135381_(LANDING_FINAL, tag.m_128471_("LandingFinal"));

        this.f_19804_.m_135381_(LANDING_GEAR_DOWN, !tag.m_128441_("LandingGearDown") || tag.m_128471_("LandingGearDown"));

        crashSpin = tag.m_128457_("CrashSpin");

        crashResolved = tag.m_128471_("CrashResolved");

        homeHeading = tag.m_128441_("HomeHeading") ? tag.m_128457_("HomeHeading") : m_146908_();

        landingRollout = tag.m_128471_("LandingRollout");

        ContainerHelper.m_18980_(tag, inventory);

    }

    /**
     * Key names must match readAdditionalSaveData; targets and home are stored as packed longs and
     * the exact home position as three doubles.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {

        tag.m_128359_("Profile", profileId);

        tag.m_128379_("Active", this.f_19804_.m_135370_(ACTIVE));

        tag.m_128379_("Deployed", this.f_19804_.m_135370_(DEPLOYED));

        tag.m_128379_("Wreck", this.f_19804_.m_135370_(WRECK));

        tag.m_128405_("Energy", getEnergy());

        tag.m_128350_("Health", this.f_19804_.m_135370_(HEALTH));

        tag.m_128359_("OwnerTeam", getOwnerTeam());

        BlockPos target = getTarget();

        if (target != null) {

            tag.m_128356_("Target", target.m_121878_());

        }

        if (home != null) {

            tag.m_128356_("Home", home.m_121878_());

        }

        if (homePosition != null) {

            tag.m_128347_("HomeX", homePosition.f_82479_);

            tag.m_128347_("HomeY", homePosition.f_82480_);

            tag.m_128347_("HomeZ", homePosition.f_82481_);

        }

        tag.m_128379_("ReturningHome", returningHome);

        tag.m_128379_("DropsReleased", dropsReleased);

        tag.m_128350_("BodyRoll", this.f_19804_.m_135370_(BODY_ROLL));

        tag.m_128350_("BodyPitch", this.f_19804_.m_135370_(BODY_PITCH));

        tag.m_128405_("MissionPhase", this.f_19804_.m_135370_(MISSION_PHASE));

        tag.m_128405_("AttackMode", this.f_19804_.m_135370_(ATTACK_MODE));

        tag.m_128379_("LandingFinal", this.f_19804_.m_135370_(LANDING_FINAL));

        tag.m_128379_("LandingGearDown", this.f_19804_.m_135370_(LANDING_GEAR_DOWN));

        tag.m_128350_("CrashSpin", crashSpin);

        tag.m_128379_("CrashResolved", crashResolved);

        tag.m_128350_("HomeHeading", homeHeading);

        tag.m_128379_("LandingRollout", landingRollout);

        ContainerHelper.m_18973_(tag, inventory);

    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {

        return NetworkHooks.getEntitySpawningPacket(this);

    }

    /**
     * Forced chunk tickets are released before removal so they do not outlive the entity, whatever
     * the removal reason.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {

        if (m_9236_() instanceof ServerLevel serverLevel) {

            releaseAircraftChunks(serverLevel);

        }

        super.m_142687_(reason);

    }

}
