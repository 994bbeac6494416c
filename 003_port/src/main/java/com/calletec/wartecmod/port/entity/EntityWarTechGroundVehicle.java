/*
 * Drives a ground vehicle from a player's input packets or a garrison soldier's inputs, and
 * refuses any move that the rotated collision hull rejects. For the air-defence profile it also
 * runs the interceptor and gun engagement. serverTick charges power from the battery slot, calls
 * drive and, for that profile, shoradTick, then publishes the turret animation through the SHORAD
 * parameter. func_70071_h_ reads that parameter back when field_72995_K is set and keeps a
 * previous copy that the visual getters interpolate against. Target reservations in
 * MissileTrackingService are keyed by shoradKey and are released when a target is dropped or the
 * entity goes away.
 */
package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.content.DeployableItem;
import com.calletec.wartecmod.port.content.MissileProfile;
import com.calletec.wartecmod.port.content.PantsirAmmoBeltItem;
import com.calletec.wartecmod.port.garrison.CrewRequirement;
import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.garrison.UnitTransport;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.integration.OwnershipAccess;
import com.calletec.wartecmod.port.integration.VlsInterceptorGuidance;
import com.calletec.wartecmod.port.network.MissileTrackingService;
import com.calletec.wartecmod.port.planning.PlanningHooks;
import com.hbm.api.energymk2.IBatteryItem;

import net.minecraft.entity.Entity;
import net.minecraft.entity.MoverType;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * A drivable war vehicle. The driver's input (throttle, steering, flags) drives it through
 * GroundVehiclePhysics; the rotated hull refuses moves into blocks or other vehicles. It can be
 * deployed (then it does not drive), carries power from its battery slot, and is repaired and
 * salvaged by hand. The legacy air-defence truck (Tor/Pantsir) also carries its SHORAD state.
 */
public class EntityWarTechGroundVehicle extends EntityWarTechBase {
    /** Input flag bits: brake while held, park toggles the parking brake. */
    public static final int FLAG_BRAKE = 1, FLAG_PARK = 2;
    /**
     * Synced values: drive speed and steering, the parking brake, a contact count, the jammer band
     * (PAYLOAD), the encoded ShoradAnimation and the Pantsir gun state.
     */
    private static final DataParameter<Float> SPEED = EntityDataManager.func_187226_a(EntityWarTechGroundVehicle.class, DataSerializers.field_187193_c);
    private static final DataParameter<Float> STEERING = EntityDataManager.func_187226_a(EntityWarTechGroundVehicle.class, DataSerializers.field_187193_c);
    private static final DataParameter<Boolean> PARKED = EntityDataManager.func_187226_a(EntityWarTechGroundVehicle.class, DataSerializers.field_187198_h);
    private static final DataParameter<Integer> CONTACTS = EntityDataManager.func_187226_a(EntityWarTechGroundVehicle.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> PAYLOAD = EntityDataManager.func_187226_a(EntityWarTechGroundVehicle.class, DataSerializers.field_187192_b);
    private static final DataParameter<NBTTagCompound> SHORAD = EntityDataManager.func_187226_a(EntityWarTechGroundVehicle.class, DataSerializers.field_192734_n);
    private static final DataParameter<Boolean> GUNS_FIRING = EntityDataManager.func_187226_a(EntityWarTechGroundVehicle.class, DataSerializers.field_187198_h);
    private static final DataParameter<Integer> GUN_ROUNDS = EntityDataManager.func_187226_a(EntityWarTechGroundVehicle.class, DataSerializers.field_187192_b);

    /**
     * Thirteen entries are the most any profile uses: a Pantsir has 12 cells plus the battery. A
     * Tor uses 9 entries and the other trucks only entry 0, which is their battery slot.
     */
    private final NonNullList<ItemStack> stores = NonNullList.func_191197_a(13, ItemStack.field_190927_a);
    /**
     * Packed radar blips. func_70014_b does not write them, so they are not saved with the
     * vehicle.
     */
    private final int[] blips = new int[16];
    /**
     * Live turret, radar and cap state; previousShorad holds the copy taken at the start of the
     * last func_70071_h_ for interpolation.
     */
    private final ShoradAnimation shorad = new ShoradAnimation();
    /**
     * The latest player input, already clamped by finiteClamp; drive reads it only while inputAge
     * is below 10.
     */
    private float throttle, turn;
    private boolean brake;
    /**
     * inputAge starts at 100, so drive ignores these fields until the first packet arrives and
     * resets it to 0.
     */
    private int lastSequence, inputAge = 100;
    /**
     * exitRequested is set by requestDriverExit and cleared once the driver is let out. exiting is
     * true only around that dismount call.
     */
    private boolean exiting, exitRequested;
    /**
     * Accumulated speed, used to spin the wheels; its previous value allows per-frame
     * interpolation.
     */
    private double wheelTravel, previousWheelTravel;
    private ShoradAnimation previousShorad = new ShoradAnimation();
    /**
     * Entity id of the reserved missile target, or -1 when there is none.
     */
    private int shoradTarget = -1;
    /**
     * Ticks left before the Pantsir guns may fire another burst.
     */
    private int gunCooldown;

    /** The host rebuilds saved vehicles through this; the profile then comes from the save. */
    public EntityWarTechGroundVehicle(World world) {
        this(world, WarTechEntityProfile.COMMAND_TRUCK);
    }

    public EntityWarTechGroundVehicle(World world, WarTechEntityProfile profile) {
        super(world, profile);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        // Every synced parameter gets its default here; the other methods only update them, so a
        // new parameter needs its own line in this method.
        field_70180_af.func_187214_a(SPEED, 0.0F);
        field_70180_af.func_187214_a(STEERING, 0.0F);
        field_70180_af.func_187214_a(PARKED, false);
        field_70180_af.func_187214_a(CONTACTS, 0);
        field_70180_af.func_187214_a(PAYLOAD, 0);
        field_70180_af.func_187214_a(SHORAD, new NBTTagCompound());
        field_70180_af.func_187214_a(GUNS_FIRING, false);
        field_70180_af.func_187214_a(GUN_ROUNDS, 0);
    }

    public void setProfile(WarTechEntityProfile profile) {
        // Public entry point that hands the profile to applyProfile.
        applyProfile(profile);
    }

    // ---- driving ----

    public boolean isDrivenBy(EntityPlayer player) {
        // Compares identities: only the exact entity returned by func_184179_bs counts as the
        // driver.
        return player != null && func_184179_bs() == player;
    }

    /** The driver's latest input; a stale sequence number (an older packet) is ignored. */
    public void acceptDriverInput(EntityPlayerMP player, float forward, float strafe, int flags, int sequence) {
        // Using the subtraction rather than a plain "<" keeps the order test correct across int
        // wraparound. For example, last 5 and new 4 gives -1, so the packet is dropped; last
        // Integer.MAX_VALUE and new Integer.MIN_VALUE gives 1, so it is accepted. Sequence 0 is
        // always accepted and resets the counter.
        if (!isDrivenBy(player) || (sequence != 0 && sequence - lastSequence < 0)) return;
        lastSequence = sequence;
        throttle = GroundVehiclePhysics.finiteClamp(forward);
        turn = GroundVehiclePhysics.finiteClamp(strafe);
        brake = (flags & FLAG_BRAKE) != 0;
        // Each accepted packet that carries FLAG_PARK flips the brake, so the bit works as a
        // toggle and not as a held state.
        if ((flags & FLAG_PARK) != 0) field_70180_af.func_187227_b(PARKED, !isParkingBrake());
        inputAge = 0;
    }

    public boolean isParkingBrake() {
        return field_70180_af.func_187225_a(PARKED);
    }

    public double getDriveSpeed() {
        return field_70180_af.func_187225_a(SPEED);
    }

    public double getSteeringState() {
        return field_70180_af.func_187225_a(STEERING);
    }

    /** Whether the panel may put its user in the driver's seat: only a drivable, stowed vehicle with no driver. */
    public boolean canDriveFromPanel() {
        // This check does not require power, unlike canDrive in drive, so an unpowered vehicle can
        // be boarded but will not move.
        return VehicleChassisProfile.isDrivable(getProfile()) && !isDeployed() && !func_184207_aI()
                && !(getProfile() == WarTechEntityProfile.MOBILE_AIR_DEFENSE && shorad.blocksDriving());
    }

    public boolean supportsDeployment() {
        // Returning true lets panel button 91 toggle deployment for every profile of this class.
        return true;
    }

    private boolean grounded() {
        AxisAlignedBB box = func_174813_aQ();
        // Also counts as grounded when a 0.1-block slab just under the bottom face meets a
        // collision box. This catches a hull resting on an edge or on another entity, which the
        // flag alone may miss.
        return field_70122_E || !field_70170_p.func_184144_a(this, new AxisAlignedBB(box.field_72340_a, box.field_72338_b - 0.1D,
                box.field_72339_c, box.field_72336_d, box.field_72338_b, box.field_72334_f)).isEmpty();
    }

    private void drive() {
        VehicleChassisProfile chassis = VehicleChassisProfile.of(this);
        // Deployed, unpowered or non-drivable vehicles, and an air-defence truck whose turret
        // animation blocks driving, cannot accelerate.
        boolean canDrive = VehicleChassisProfile.isDrivable(getProfile()) && !isDeployed() && getLegacyPower() > 0
                && !(getProfile() == WarTechEntityProfile.MOBILE_AIR_DEFENSE && shorad.blocksDriving());
        // With no driver, or with stale input, the defaults are zero throttle, zero steering and
        // braking.
        float t = 0.0F, s = 0.0F;
        boolean hold = true;
        // Player input lasts 10 ticks without a fresh packet, so a lost connection stops the vehicle;
        // a garrison driver gives throttle, steering and brake every tick.
        if (func_184179_bs() instanceof EntityPlayer && inputAge++ < 10) {
            t = throttle;
            s = turn;
            hold = brake;
        } else if (func_184179_bs() instanceof EntityGarrisonNpc) {
            // A garrison driver returns three floats: throttle, steering, and a brake value that
            // counts as held above 0.5.
            float[] input = ((EntityGarrisonNpc) func_184179_bs()).vehicleInputs(this);
            t = input[0];
            s = input[1];
            hold = input[2] > 0.5F;
        }
        // Only throttle and brake are forced; steering is kept, so the wheels can still be turned
        // while the vehicle cannot drive.
        if (!canDrive) {
            t = 0.0F;
            hold = true;
        }
        boolean onGround = grounded();
        // step computes the next speed, steering and heading. withGrip then blends that result
        // with the current horizontal velocity, using 0.95 for tracked chassis and 0.8 for wheeled
        // ones.
        GroundVehiclePhysics.Motion motion = GroundVehiclePhysics.withGrip(
                GroundVehiclePhysics.step(chassis, getDriveSpeed(), getSteeringState(), field_70177_z, t, s, hold, isParkingBrake(), onGround),
                field_70159_w, field_70179_y, chassis, chassis.tracked ? 0.95D : 0.8D);
        // Gravity adds 0.08 of downward speed per tick while airborne, capped at -2. Falling from
        // rest gives -0.08, -0.16, then -0.24 after three ticks.
        field_70181_x = onGround ? 0.0D : Math.max(-2.0D, field_70181_x - 0.08D);
        // Only the horizontal step and the new yaw are tested against the hull; the vertical
        // motion is applied by the move below either way.
        boolean clear = VehicleCollisionHull.clear(this, field_70165_t + motion.x, field_70163_u, field_70161_v + motion.z, motion.yaw);
        if (clear) {
            field_70177_z = motion.yaw;
            field_70159_w = motion.x;
            field_70179_y = motion.z;
        } else {
            // Blocked: the hull keeps its heading and stops.
            field_70159_w = field_70179_y = 0.0D;
        }
        // A blocked hull reports speed 0, so the next step starts from rest instead of pressing
        // into the obstacle.
        field_70180_af.func_187227_b(SPEED, clear ? (float) motion.speed : 0.0F);
        field_70180_af.func_187227_b(STEERING, (float) motion.steering);
        func_70091_d(MoverType.SELF, field_70159_w, field_70181_x, field_70179_y);
        // ORs the blocked result into field_70123_F, so a collision reported by the move itself is
        // not cleared.
        field_70123_F |= !clear;
        // Driving drains one unit of power every 20 ticks while the wheels turn.
        if (Math.abs(getDriveSpeed()) > 0.01D && field_70173_aa % 20 == 0) setLegacyPower(getLegacyPower() - 1);
    }

    @Override
    public void func_70071_h_() {
        // The snapshots are taken before super runs, so the getters interpolate between the state
        // before and after this update.
        previousWheelTravel = wheelTravel;
        previousShorad = copy(shorad);
        // When field_72995_K is true, the animation is rebuilt from the tag that serverTick
        // published, not simulated locally.
        if (field_70170_p.field_72995_K) shorad.read(field_70180_af.func_187225_a(SHORAD), isDeployed());
        super.func_70071_h_();
        // Travel grows by the synced speed each update; reversing makes it shrink, so the wheels
        // turn backward.
        wheelTravel += getDriveSpeed();
    }

    @Override
    protected void serverTick(WarTechEntityProfile profile) {
        // The tube and modern vehicles charge from their own battery slots.
        if (TubeArtilleryProfile.of(profile) == null && ModernVehicleProfile.of(profile) == null) charge();
        // charge runs first, so battery power taken this tick already counts toward canDrive and
        // the launch power check.
        drive();
        if (profile == WarTechEntityProfile.MOBILE_AIR_DEFENSE) {
            // The tag is published on every call for this profile; other profiles keep the empty
            // default tag.
            shoradTick();
            field_70180_af.func_187227_b(SHORAD, shorad.write());
        }
        // Exit waits until speed is below 0.01; requestDriverExit has already cut throttle and set
        // the brake.
        if (exitRequested && Math.abs(getDriveSpeed()) < 0.01D) {
            exitRequested = false;
            Entity driver = func_184179_bs();
            if (driver != null) {
                // exiting is true only for the duration of the dismount call, so
                // allowsImmediateExit reports true only then.
                exiting = true;
                driver.func_184210_p();
                exiting = false;
                // Places the driver half the hull width plus one block to the side, rotated by the
                // hull yaw. A width of 3 puts them 2.5 blocks out.
                Vec3d side = VehicleChassisProfile.of(this).offset(-(field_70130_N / 2.0D + 1.0D), 0.0D, 0.0D, field_70177_z, 0.0F);
                driver.func_70107_b(field_70165_t + side.field_72450_a, field_70163_u, field_70161_v + side.field_72449_c);
            }
        }
    }

    private void charge() {
        ItemStack stack = func_70301_a(getBatterySlot());
        if (stack.func_77973_b() instanceof IBatteryItem) {
            IBatteryItem battery = (IBatteryItem) stack.func_77973_b();
            // Takes the smallest of the stored charge, the discharge rate and the free room. For
            // example, power 99,500, rate 1,000 and charge 5,000 move 500. The int cast holds
            // because the amount never exceeds the room, which is at most 100,000.
            long amount = Math.min(Math.min(battery.getCharge(stack), battery.getDischargeRate(stack)), getEnergyCapacity() - getLegacyPower());
            if (amount > 0) {
                battery.dischargeBattery(stack, amount);
                setLegacyPower(getLegacyPower() + (int) amount);
            }
        }
    }

    /** Transports that counted on this vehicle fail when it is gone, and its target is freed. */
    @Override
    public void func_70106_y() {
        // Runs only when field_72995_K is false and field_70128_L is not yet set, so the transport
        // and reservation cleanup happens once.
        if (field_70170_p != null && !field_70170_p.field_72995_K && !field_70128_L) {
            UnitTransport.vehicleLost(this);
            if (shoradTarget >= 0) MissileTrackingService.releaseReservation(field_70170_p, shoradTarget, shoradKey());
        }
        super.func_70106_y();
    }

    /** A Tor/Pantsir adds its reservation key, launch delay and the target it is engaging. */
    @Override
    public NBTTagCompound commandDefenseTelemetry() {
        // "Pending" carries -1 when no target is held; "Delay" is a fixed 20.
        NBTTagCompound tag = super.commandDefenseTelemetry();
        tag.func_74772_a("Key", shoradKey());
        tag.func_74768_a("Delay", 20);
        tag.func_74768_a("Pending", shoradTarget);
        return tag;
    }

    private long shoradKey() {
        // Puts a fixed tag in the high 32 bits and the entity id in the low 32. The mask stops a
        // negative id from sign-extending over the tag; for example, id 42 fills the low word with
        // 0x2A.
        return 0x53484F5200000000L | (func_145782_y() & 0xFFFFFFFFL);
    }

    /**
     * The Tor/Pantsir fight: deployed with fire mode on, power and a loaded cell, it takes the
     * nearest threat in range, turns and elevates onto it, opens the cell's cap and fires one
     * interceptor, then holds still while the round leaves. The Pantsir's guns, fed from the belts
     * in its cells, fire on whatever the turret is laid on (with no missile target, the nearest
     * threat its sensors hold in range).
     */
    private void shoradTick() {
        Vec3d origin = func_174791_d().func_72441_c(0.0D, 2.5D, 0.0D);
        int range = getDefenseEngagementRange();
        // The 5,000 power floor matches the cost of one launch deducted below; online also needs
        // an interceptor loaded.
        boolean ready = isDeployed() && getLegacyFireMode() != 0 && getLegacyPower() >= 5000;
        boolean online = ready && getDriveAmmo() > 0;
        int rounds = 0;
        // Sums the rounds on every belt in the cells; func_94041_b admits belts only on a Pantsir.
        for (int i = 0; i < getBatterySlot(); i++) if (PantsirAmmoBeltItem.isAmmo(func_70301_a(i))) rounds += PantsirAmmoBeltItem.getRounds(func_70301_a(i));
        Entity target = shoradTarget < 0 ? null : field_70170_p.func_73045_a(shoradTarget);
        // A held target is dropped when the vehicle goes offline, the target is flagged dead, or
        // the reservation can no longer be held.
        if (target != null && (!online || target.field_70128_L || !MissileTrackingService.holdReservation(field_70170_p, shoradTarget, shoradKey()))) {
            MissileTrackingService.releaseReservation(field_70170_p, shoradTarget, shoradKey());
            target = null;
        }
        if (target == null) {
            shoradTarget = -1;
            // A threat counts only if the interceptor predicate accepts it and the reservation
            // succeeds, so two vehicles do not take the same target.
            target = !online ? null : MissileTrackingService.findLaunchThreat(field_70170_p, origin, 1, range, shoradKey(), getOwnerTeam(),
                    true, 20, e -> MissileTrackingService.canInterceptorEngage(e, 1, range));
            if (target != null && MissileTrackingService.tryReserve(field_70170_p, target.func_145782_y(), shoradKey())) shoradTarget = target.func_145782_y();
            else target = null;
        }
        // The missile target takes priority. Otherwise, with power and belts, the guns look for
        // any tracked threat; this search does not need an interceptor loaded.
        Entity aim = target != null || !ready || rounds == 0 ? target
                : MissileTrackingService.findTrackingThreat(field_70170_p, origin, 1, range, shoradKey(), getOwnerTeam(), -1, false);
        // With nothing to aim at, the current angles are kept, so the turret holds still.
        float aimYaw = aim == null ? shorad.yaw : ShoradGeometry.desiredYaw(aim.func_174791_d(), origin, field_70177_z);
        // Pitch is the angle of the height difference over the horizontal distance; a target 10 up
        // and 10 across gives 45 degrees.
        float aimPitch = aim == null ? shorad.pitch : (float) Math.toDegrees(Math.atan2(aim.field_70163_u - origin.field_72448_b,
                Math.hypot(aim.field_70165_t - origin.field_72450_a, aim.field_70161_v - origin.field_72449_c)));
        // Picks the first cell holding a matching interceptor, and only when no cell is chosen
        // yet; setting slot ends the loop.
        for (int i = 0; i < getBatterySlot() && target != null && shorad.slot < 0; i++) if (isRequiredInterceptor(func_70301_a(i))) shorad.slot = i;
        boolean launch = shorad.tick(isDeployed(), aimYaw, aimPitch, target != null, isTor());
        // Laid on (within a degree, as the turret aligns for a launch): a burst of 30 rounds every
        // 10 ticks, drawn from the belts in cell order; a spent belt is thrown out. A burst hits
        // 58% of the time for 38 damage.
        if (gunCooldown > 0) gunCooldown--;
        // Fires only when fully deployed (120 of 120) and within one degree on both axes, after
        // the wrapped yaw difference is taken.
        if (aim != null && ready && rounds > 0 && gunCooldown == 0 && shorad.deployment >= 120
                && Math.abs(LegacySamGeometry.wrap(shorad.yaw - aimYaw)) <= 1F && Math.abs(shorad.pitch - aimPitch) <= 1F) {
            int burst = Math.min(30, rounds);
            // Draws from the cells in order. With belts of 20 and 50, a 30-round burst empties the
            // first belt, which is dropped, and takes 10 from the second.
            for (int i = 0, left = burst; i < getBatterySlot() && left > 0; i++) if (PantsirAmmoBeltItem.isAmmo(func_70301_a(i))) {
                int drawn = Math.min(left, PantsirAmmoBeltItem.getRounds(func_70301_a(i)));
                PantsirAmmoBeltItem.consume(func_70301_a(i), drawn);
                left -= drawn;
                if (PantsirAmmoBeltItem.getRounds(func_70301_a(i)) == 0) func_70099_a(func_70304_b(i), 0.5F);
            }
            rounds -= burst;
            java.util.UUID shot = PlanningHooks.gunBurst(this, aim, burst);
            if (field_70146_Z.nextDouble() < 0.58D) aim.func_70097_a(DamageSource.field_76377_j, 38.0F);
            // The kill is reported to PlanningHooks only when this burst brought the target's
            // health to zero or below.
            if (((EntityWarTechBase) aim).getHealthValue() <= 0.0F) PlanningHooks.gunOutcome(this, shot, aim);
            gunCooldown = 10;
        }
        // Stays true for the 10 cooldown ticks after a burst, which is how long clients see the
        // guns firing.
        field_70180_af.func_187227_b(GUNS_FIRING, gunCooldown > 0);
        // Publishes the rounds left after any burst this tick.
        field_70180_af.func_187227_b(GUN_ROUNDS, rounds);
        if (!launch || target == null) return;
        // The muzzle position and direction depend on the deployment fraction, the turret angles
        // and the chosen cell.
        LegacySamGeometry.Shot shot = ShoradGeometry.shot(isTor(), shorad.deployment / 120.0F, shorad.yaw, shorad.pitch, shorad.slot,
                func_174791_d(), field_70177_z, field_70125_A);
        EntityWarTechMissile missile = LegacyEntityFactory.missile(field_70170_p, MissileProfile.ANTI_AIR_TIER_1);
        missile.func_70107_b(shot.origin.field_72450_a, shot.origin.field_72448_b, shot.origin.field_72449_c);
        missile.setOwnerIdentity(getOwnerUuid(), getOwnerTeam());
        missile.setVisual("missile/anti_air_tier_1", 0);
        missile.configureModernVisual(shot.scale, true, shot.direction, shot.scale[1]);
        boolean malfunction = VlsInterceptorGuidance.configureMobileLaunch(missile, target, 1, false);
        missile.field_70159_w = shot.direction.field_72450_a;
        missile.field_70181_x = shot.direction.field_72448_b;
        missile.field_70179_y = shot.direction.field_72449_c;
        // If the flight does not spawn, nothing is consumed, and the reservation and chosen cell
        // are kept.
        if (!MissileChunkLoader.spawnFlight(missile)) return;
        // On a malfunction the round still flies, but the reservation is released and the target
        // is passed to deferTarget instead of being confirmed against the missile's id.
        if (malfunction) {
            MissileTrackingService.releaseReservation(field_70170_p, shoradTarget, shoradKey());
            MissileTrackingService.deferTarget(field_70170_p, shoradTarget);
        } else MissileTrackingService.confirmReservation(field_70170_p, shoradTarget, shoradKey(), missile.func_145782_y());
        // One interceptor and 5,000 power are spent per launch; the slot and target then reset, so
        // the next tick searches again.
        func_70298_a(shorad.slot, 1);
        setLegacyPower(getLegacyPower() - 5000);
        playLegacySound("wartecmod:weapon.ballisticmissiletakeoff", SoundEvents.field_187539_bB, 6.0F, 1.2F);
        shorad.released(6);
        shorad.slot = -1;
        shoradTarget = -1;
    }

    /** The driver leaves at once only while the vehicle itself lets them out (see requestDriverExit). */
    public boolean allowsImmediateExit() {
        return exiting;
    }

    /** Brakes and lets the driver out beside the hull once the vehicle stands still. */
    public void requestDriverExit() {
        // A later accepted driver packet overwrites throttle and brake; the exit itself waits in
        // serverTick.
        exitRequested = true;
        throttle = 0.0F;
        brake = true;
    }

    /** A player takes the empty driver's seat; garrison soldiers board as their transport allows. */
    @Override
    protected boolean func_184219_q(Entity passenger) {
        // A player may board only while func_184207_aI is false; soldiers are judged by
        // UnitTransport instead.
        return passenger instanceof EntityGarrisonNpc ? UnitTransport.mayBoard(this, (EntityGarrisonNpc) passenger) : !func_184207_aI();
    }

    @Override
    public void func_184232_k(Entity passenger) {
        // Positions only this vehicle's own passengers. A soldier's seat comes from its transport
        // seat index; anyone else uses the chassis seat, rotated by yaw and pitch.
        if (!func_184223_x(passenger)) return;
        Vec3d seat = passenger instanceof EntityGarrisonNpc ? UnitTransport.seat(this, ((EntityGarrisonNpc) passenger).transportSeat())
                : VehicleChassisProfile.of(this).seat(field_70177_z, field_70125_A);
        passenger.func_70107_b(field_70165_t + seat.field_72450_a, field_70163_u + seat.field_72448_b, field_70161_v + seat.field_72449_c);
    }

    // ---- visuals ----

    public double getWheelTravel(float partial) {
        // Linear interpolation: previous 10, current 10.4 and partial 0.5 give 10.2.
        return previousWheelTravel + (wheelTravel - previousWheelTravel) * partial;
    }

    public Vec3d visualPosition(float partial) {
        return new Vec3d(field_70169_q + (field_70165_t - field_70169_q) * partial, field_70167_r + (field_70163_u - field_70167_r) * partial,
                field_70166_s + (field_70161_v - field_70166_s) * partial);
    }

    public float visualYaw(float partial) {
        return field_70126_B + (field_70177_z - field_70126_B) * partial;
    }

    public float visualPitch(float partial) {
        return field_70127_C + (field_70125_A - field_70127_C) * partial;
    }

    @Override
    public boolean isTor() {
        // Variant 0 of the air-defence profile is the Tor; any other variant is treated as the
        // Pantsir.
        return getProfile() == WarTechEntityProfile.MOBILE_AIR_DEFENSE && getVisualVariant() == 0;
    }

    private static ShoradAnimation copy(ShoradAnimation from) {
        // Copies by a write/read round trip and treats any deployment above 0 as deployed.
        ShoradAnimation to = new ShoradAnimation();
        to.read(from.write(), from.deployment > 0);
        return to;
    }

    private static float lerp(float a, float b, float partial) {
        return a + (b - a) * partial;
    }

    /**
     * Deployment runs 0 to 120 and the cap 0 to 12; these getters scale both to 0..1.
     */
    public float getShoradDeployment(float partial) { return lerp(previousShorad.deployment, shorad.deployment, partial) / 120.0F; }
    public float getShoradYaw(float partial) { return lerp(previousShorad.yaw, shorad.yaw, partial); }
    public float getShoradPitch(float partial) { return lerp(previousShorad.pitch, shorad.pitch, partial); }
    public float getShoradRadar(float partial) { return lerp(previousShorad.radar, shorad.radar, partial); }
    public float getShoradCap(float partial) { return lerp(previousShorad.cap, shorad.cap, partial) / 12.0F; }
    /**
     * Returns -1 when no cell is chosen for a launch.
     */
    public int getShoradSlot() { return shorad.slot; }

    public boolean isPantsirGunsFiring() {
        return field_70180_af.func_187225_a(GUNS_FIRING);
    }

    /** Interceptors loaded in the launch slots. */
    public int getDriveAmmo() {
        // Each matching cell counts once, since the stack limit is 1.
        int count = 0;
        for (int i = 0; i < getBatterySlot(); i++) if (isRequiredInterceptor(func_70301_a(i))) count++;
        return count;
    }

    /** Rounds left on the belts in the Pantsir's cells. */
    public int getPantsirGunRounds() {
        return field_70180_af.func_187225_a(GUN_ROUNDS);
    }

    public int getArtilleryAmmoCount() {
        int count = 0;
        for (int i = 0; i < getBatterySlot(); i++) count += func_70301_a(i).func_190916_E();
        return getProfile() == WarTechEntityProfile.MOBILE_ARTILLERY ? count : 0;
    }

    // ---- state ----

    public int getEnergyCapacity() {
        // Enough for 20 air-defence launches at 5,000 each.
        return 100_000;
    }

    @Override
    public void setLegacyPower(int power) {
        // Only the upper bound is enforced here; charge relies on it to keep power within
        // capacity.
        super.setLegacyPower(Math.min(getEnergyCapacity(), power));
    }

    @Override
    public boolean isDefenseVehicle() {
        return getProfile() == WarTechEntityProfile.MOBILE_AIR_DEFENSE;
    }

    @Override
    public int getRequiredInterceptorTier() {
        return isDefenseVehicle() ? 1 : 0;
    }

    @Override
    public int getDefenseEngagementRange() {
        // The Tor reaches 120 blocks and the Pantsir 100; other profiles report 0.
        return isDefenseVehicle() ? (isTor() ? 120 : 100) : 0;
    }

    /** Tor carries 8 interceptors, Pantsir 12, ahead of the battery; other trucks only the battery. */
    @Override
    public int getBatterySlot() {
        // This index also sets the inventory size. A Pantsir has cells 0 to 11, the battery at 12
        // and a size of 13.
        return isDefenseVehicle() ? (isTor() ? 8 : 12) : 0;
    }

    public int getLegacyContacts() {
        return field_70180_af.func_187225_a(CONTACTS);
    }

    public void setLegacyContacts(int contacts) {
        field_70180_af.func_187227_b(CONTACTS, contacts);
    }

    /** Radar blips, each packed as two 16-bit halves; 16 of them. */
    public int getLegacyBlip(int index) {
        // An out-of-range index reads as 0, and the setter ignores it.
        return index >= 0 && index < blips.length ? blips[index] : 0;
    }

    public void setLegacyBlip(int index, int packed) {
        if (index >= 0 && index < blips.length) blips[index] = packed;
    }

    public int getLegacyBlipCount() {
        return blips.length;
    }

    /** The electronic-warfare band (0..2) the jammer works on. */
    public int getLegacySelectedPayload() {
        return field_70180_af.func_187225_a(PAYLOAD);
    }

    public boolean acceptArtilleryDesignatorTarget(EntityPlayer player, BlockPos pos) {
        // This class never takes designator targets.
        return false;
    }

    /** Hit by an anti-radiation missile: the base vehicle is not an emitter and is unharmed. */
    public void destroyByAntiRadiationMissile() {
    }

    public boolean canManage(EntityPlayer player) {
        return OwnershipAccess.mayUse(player, getOwnerUuid(), getOwnerTeam());
    }

    /** Its own owner, its riders and anything on the owning team. */
    public boolean isFriendlyOrOwner(Entity entity) {
        // A null owner UUID makes the equals test false, leaving the rider and team checks.
        return entity != null && (entity.func_110124_au().equals(getOwnerUuid()) || func_184223_x(entity)
                || NetworkTeamHelper.isFriendly(getOwnerTeam(), entity));
    }

    /** Plays the sound registered under the id ("wartecmod:..."), or the fallback when none is. */
    public void playLegacySound(String soundId, SoundEvent fallback, float volume, float pitch) {
        // Looks the id up in the sound registry; an unregistered id plays the fallback.
        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation(soundId));
        field_70170_p.func_184148_a(null, field_70165_t, field_70163_u, field_70161_v, sound != null ? sound : fallback,
                SoundCategory.NEUTRAL, volume, pitch);
    }

    /** Panel buttons: 90 drive, 91 deploy/stow, 92 jammer on/off, 93 next jammer band; the last three need the crew. */
    @Override
    public boolean handleLegacyGuiAction(int action, EntityPlayer player) {
        // Refuses when field_72995_K is true, for a player who cannot manage the vehicle, and when
        // the crew check fails for any action except 90.
        if (field_70170_p.field_72995_K || !canManage(player) || (action != 90 && !CrewRequirement.require(this, player))) return false;
        switch (action) {
            case 90:
                if (!canDriveFromPanel()) return false;
                player.func_71053_j();
                return player.func_184205_a(this, true);
            case 91:
                // Deploying or stowing needs no passenger and a speed below 0.01.
                if (!supportsDeployment() || func_184207_aI() || Math.abs(getDriveSpeed()) >= 0.01D) return false;
                setDeployed(!isDeployed());
                return true;
            case 92:
                if (getProfile() != WarTechEntityProfile.ELECTRONIC_WARFARE) return false;
                setLegacyEnabled(!isLegacyEnabled());
                return true;
            case 93:
                if (getProfile() != WarTechEntityProfile.ELECTRONIC_WARFARE) return false;
                // The band cycles 0, 1, 2 and back to 0.
                field_70180_af.func_187227_b(PAYLOAD, (getLegacySelectedPayload() + 1) % 3);
                return true;
            default:
                return false;
        }
    }

    /** Iron ingots mend a damaged vehicle, a tenth of its capacity each. */
    public boolean tryRepairDefense(EntityPlayer player, ItemStack held) {
        if (held.func_77973_b() != Items.field_151042_j || getHealthValue() >= getHealthCapacity()) return false;
        // For example, with capacity 200 and health 150, a repair gives 170; from 195 it is capped
        // at 200.
        setHealthValue(Math.min(getHealthCapacity(), getHealthValue() + getHealthCapacity() * 0.1F));
        if (!player.field_71075_bZ.field_75098_d) held.func_190918_g(1);
        return true;
    }

    /**
     * A sneaking manager with an empty hand packs a stopped vehicle back into its item (with the
     * chassis state) and drops the cargo.
     */
    public boolean trySalvage(EntityPlayer player, ItemStack tool, boolean stoppedOnGround) {
        if (!stoppedOnGround || !player.func_70093_af() || !tool.func_190926_b() || !canManage(player)
                || func_184207_aI() || isDeployed()) return false;
        // Scans every registered item, and each DeployableItem with this profile yields its own
        // packed stack.
        for (Item item : ForgeRegistries.ITEMS)
            if (item instanceof DeployableItem && ((DeployableItem) item).getProfile() == getProfile()) {
                ItemStack packed = new ItemStack(item);
                NBTTagCompound tag = new NBTTagCompound();
                tag.func_74782_a("ProductionChassis", productionChassis());
                packed.func_77982_d(tag);
                func_70099_a(packed, 0.5F);
            }
        // Every non-empty slot, battery included, is removed and dropped.
        for (int i = 0; i < func_70302_i_(); i++)
            if (!func_70301_a(i).func_190926_b()) func_70099_a(func_70304_b(i), 0.5F);
        // func_70106_y then frees any reservation and notifies the transports.
        func_70106_y();
        return true;
    }

    /** The state an item keeps when the vehicle is packed: health, power, owner, variant. */
    public NBTTagCompound productionChassis() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74776_a("Health", getHealthValue());
        tag.func_74768_a("Power", getLegacyPower());
        tag.func_74768_a("Variant", getVisualVariant());
        tag.func_74778_a("OwnerTeam", getOwnerTeam());
        if (getOwnerUuid() != null) tag.func_186854_a("Owner", getOwnerUuid());
        return tag;
    }

    public void restoreProductionChassis(NBTTagCompound tag) {
        // Health is clamped and set only when the tag has it. Power goes through the capped
        // setter. The visual id is the lower-cased profile name. The current owner stays when the
        // tag has none.
        if (tag.func_74764_b("Health")) setHealthValue(Math.min(getHealthCapacity(), tag.func_74760_g("Health")));
        setLegacyPower(tag.func_74762_e("Power"));
        setVisual(getProfile().name().toLowerCase(java.util.Locale.ROOT), tag.func_74762_e("Variant"));
        setOwnerIdentity(tag.func_186855_b("Owner") ? tag.func_186857_a("Owner") : getOwnerUuid(), tag.func_74779_i("OwnerTeam"));
    }

    /**
     * Right click: a battery swaps into the battery slot. The vehicles without a class of their own
     * take a round their cells hold (a Tor/Pantsir interceptor, a Pantsir belt) into the first empty
     * cell, or are salvaged or open their panel (84), a command truck its network map (91); for the
     * others anything but a battery falls to the subclass.
     */
    @Override
    public boolean func_184230_a(EntityPlayer player, EnumHand hand) {
        ItemStack held = player.func_184586_b(hand);
        if (field_70170_p.field_72995_K) return false;
        if (!(held.func_77973_b() instanceof IBatteryItem)) {
            // In subclasses, anything but a battery is left to the override.
            if (getClass() != EntityWarTechGroundVehicle.class) return false;
            // Still returns true, so the click is used up without any effect.
            if (!canManage(player) || hand != EnumHand.MAIN_HAND) return true;
            // One round a click; creative players keep the held item.
            for (int i = 0; i < getBatterySlot(); i++) if (func_70301_a(i).func_190926_b() && func_94041_b(i, held)) {
                ItemStack loaded = held.func_77946_l(); loaded.func_190920_e(1); func_70299_a(i, loaded);
                if (!player.field_71075_bZ.field_75098_d) held.func_190918_g(1);
                return true;
            }
            // If salvage does not happen, the panel opens: id 91 for a command truck, 84
            // otherwise.
            if (!trySalvage(player, held, grounded()))
                player.openGui(WarTechReforged.instance, getProfile() == WarTechEntityProfile.COMMAND_TRUCK ? 91 : 84, field_70170_p, func_145782_y(), 0, 0);
            return true;
        }
        if (!canManage(player)) return true;
        // Swaps stacks: the old battery, or an empty stack, goes to the hand and a copy of the
        // held battery takes the slot.
        ItemStack old = func_70301_a(getBatterySlot());
        func_70299_a(getBatterySlot(), held.func_77946_l());
        player.func_184611_a(hand, old);
        return true;
    }

    @Override
    public AxisAlignedBB func_184177_bl() {
        // Returns the collision box grown by 6 blocks on every side.
        return func_174813_aQ().func_186662_g(6.0D);
    }

    // ---- inventory: interceptor slots then the battery ----

    @Override public int func_70302_i_() { return getBatterySlot() + 1; }
    /**
     * Checks all 13 entries, including ones beyond the current slot count.
     */
    @Override public boolean func_191420_l() { for (ItemStack s : stores) if (!s.func_190926_b()) return false; return true; }
    @Override public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < func_70302_i_() ? stores.get(slot) : ItemStack.field_190927_a; }
    @Override public ItemStack func_70298_a(int slot, int count) { return slot >= 0 && slot < func_70302_i_() ? ItemStackHelper.func_188382_a(stores, slot, count) : ItemStack.field_190927_a; }
    @Override public ItemStack func_70304_b(int slot) { return slot >= 0 && slot < func_70302_i_() ? ItemStackHelper.func_188383_a(stores, slot) : ItemStack.field_190927_a; }
    @Override public void func_70299_a(int slot, ItemStack stack) { if (slot >= 0 && slot < func_70302_i_()) stores.set(slot, stack); }
    @Override public boolean func_94041_b(int slot, ItemStack stack) {
        // The battery slot takes only IBatteryItem. The cells take the required interceptor or, on
        // a Pantsir, an ammo belt.
        return slot == getBatterySlot() ? stack.func_77973_b() instanceof IBatteryItem
                : isRequiredInterceptor(stack) || isDefenseVehicle() && !isTor() && PantsirAmmoBeltItem.isAmmo(stack);
    }
    /**
     * A limit of 1 keeps one round or belt per cell, which the cell counting and the one-item
     * launch removal rely on.
     */
    @Override public int func_70297_j_() { return 1; }
    @Override public void func_174888_l() { stores.clear(); }
    @Override public boolean func_70300_a(EntityPlayer player) { return canManage(player) && func_70068_e(player) <= 100.0D; }

    // ---- save ----

    @Override
    protected void func_70014_b(NBTTagCompound tag) {
        super.func_70014_b(tag);
        // Steering, contacts, blips, the held target and the gun cooldown are not written here.
        tag.func_74776_a("Speed", (float) getDriveSpeed());
        tag.func_74757_a("Parked", isParkingBrake());
        tag.func_74768_a("Band", getLegacySelectedPayload());
        tag.func_74782_a("Shorad", shorad.write());
        ItemStackHelper.func_191282_a(tag, stores);
    }

    @Override
    protected void func_70037_a(NBTTagCompound tag) {
        super.func_70037_a(tag);
        field_70180_af.func_187227_b(SPEED, tag.func_74760_g("Speed"));
        field_70180_af.func_187227_b(PARKED, tag.func_74767_n("Parked"));
        field_70180_af.func_187227_b(PAYLOAD, tag.func_74762_e("Band"));
        // super is read first, so isDeployed is already restored when the animation state is
        // rebuilt.
        shorad.read(tag.func_74775_l("Shorad"), isDeployed());
        // Clearing first makes any slot missing from the tag end up empty.
        stores.clear();
        ItemStackHelper.func_191283_b(tag, stores);
    }
}
