/*
 * Runs a part-built UAV entity as a state machine that moves from PARKED through LAUNCHING,
 * CLIMBING, FLYING, RETURNING and LANDING back to PARKED, and to CRASHED from any state. Two entry
 * points start a flight, and both pass through takeOff and aim: an owner's empty-hand use, which
 * flies the item's route, and planningOrder, which flies planning steps. On each server tick,
 * serverTick charges from the battery slot, handles a crash, drains power and sweeps the sensor
 * once a second, then picks a goal for the current state and moves at most one speed step toward
 * it. While holding over a point, arrived advances the route, marks the step done, or calls
 * release, which spawns stores, or starts a strike dive. Flight fields are saved to NBT, and small
 * counters live in the entity data tags "LaunchTicks", "Observed" and "PlanningHolding".
 */
package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.cruise.CruiseBuild;
import com.calletec.wartecmod.port.integration.HbmExplosionCompat;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.PlanningCommand;
import com.calletec.wartecmod.port.planning.PlanningFlightControl;
import com.calletec.wartecmod.port.planning.PlanningHooks;
import com.calletec.wartecmod.port.planning.PlanningReconSensor;
import com.calletec.wartecmod.port.planning.PlanningStores;
import com.calletec.wartecmod.port.planning.TeamIntelData;
import com.calletec.wartecmod.port.uav.UavAirframe;
import com.calletec.wartecmod.port.uav.UavBuild;
import com.calletec.wartecmod.port.uav.UavMission;
import com.calletec.wartecmod.port.uav.UavPartDefinition;
import com.calletec.wartecmod.port.uav.UavSlot;
import com.calletec.wartecmod.port.uav.UavWaypoint;
import com.calletec.wartecmod.port.uav.UavWaypointMode;
import com.hbm.api.energymk2.IBatteryItem;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.MoverType;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * A UAV assembled from parts (its build) and carrying the route written at the mission station.
 * It flies planning orders or, launched by its owner, its own route: it takes off where it stands,
 * flies 40 blocks above each point, circles there, and lands back home. While flying, its sensor
 * gathers terrain cells and foreign contacts into its intel buffer every second; hardpoint stores
 * (slots 0-1) drop over the target as the planned step allows, and a strike warhead dives the UAV
 * itself onto it. Slot 2 is the battery.
 */
public class EntityCustomUav extends EntityWarTechBase {
    /** On the ground; a second of engine start on the spot; climbing out; then flying, homing, landing; a wreck. */
    public static final int PARKED = 0, LAUNCHING = 1, CLIMBING = 2, FLYING = 3, RETURNING = 4, LANDING = 5, CRASHED = 6;
    /**
     * Indexed by the state constants, so its order must match PARKED through CRASHED.
     */
    private static final String[] STATE_NAMES = {"PARKED", "LAUNCHING", "CLIMBING", "FLYING", "RETURNING", "LANDING", "CRASHED"};
    /**
     * SPEED caps each move in blocks per tick. HEIGHT is the height flown above home during the
     * climb and above each target point. LINK_RANGE limits planningLinkAvailable, and SWATH is the
     * half-width in blocks of the terrain sweep.
     */
    private static final double SPEED = 1.0D, HEIGHT = 40.0D, LINK_RANGE = 640.0D, SWATH = 48.0D;
    /**
     * charge() fills power up to this value. Power drains by 1 each second while airborne, so a
     * full 2000 lasts 2000 seconds of flight.
     */
    private static final int CAPACITY = 2000;

    /**
     * Slots 0 and 1 are hardpoints and slot 2 is the battery. func_94041_b accepts hardpoint slots
     * only below the airframe's hardpoint count.
     */
    private final NonNullList<ItemStack> slots = NonNullList.func_191197_a(3, ItemStack.field_190927_a);
    /**
     * One intel buffer per UAV, handed out through planningIntel.
     */
    private final TeamIntelData intel = new TeamIntelData();
    private UavBuild build = new UavBuild();
    private UavMission mission = new UavMission();
    /** The route point flown to; -1 while no route is flown. */
    private int waypoint = -1;
    /**
     * Recorded by takeOff at the spot the UAV leaves from. Climbing, returning and landing all
     * steer toward it.
     */
    private double homeX, homeY, homeZ;
    /**
     * The id of the planning step being flown. planningTaskCompleted only reports completion for
     * this id.
     */
    private UUID task;
    /** The planned action being flown; null when flying no planning step. */
    private AttackOperation.Action order;
    /**
     * Once striking is set, the UAV dives at its target at 1.6 blocks a tick and ignores both
     * return orders and the empty-battery return.
     */
    private boolean taskDone, striking;

    public EntityCustomUav(World world) {
        super(world, WarTechEntityProfile.MQ_9_REAPER);
        setLegacyState(PARKED);
    }

    /** Takes the build and route written on the UAV item. */
    public void configure(ItemStack item) {
        // Replaces only the build and the route. The current waypoint, home and state are left as
        // they are.
        build = UavBuild.fromStack(item);
        mission = UavMission.fromStack(item);
    }

    public UavBuild getBuild() { return build; }
    public UavMission getMission() { return mission; }
    public UavAirframe getAirframeType() { return build.getAirframe(); }
    public UavBuild.Stats getUavStats() { return build.calculateStats(); }
    /**
     * Without an airframe there are no hardpoints, so release and func_94041_b accept no store
     * slots.
     */
    public int getHardpointCount() { return build.getAirframe() == null ? 0 : build.getAirframe().hardpoints; }
    public boolean hasStrikeWarhead() { return build.get(UavSlot.PAYLOAD) == UavPartDefinition.STRIKE_WARHEAD; }
    public TeamIntelData planningIntel() { return intel; }
    /**
     * Clamps the state into 0..CRASHED, so a stray value such as 9 reads as "CRASHED".
     */
    public String getFleetStateName() { return STATE_NAMES[Math.max(0, Math.min(CRASHED, getLegacyState()))]; }

    /** Airborne UAVs hold a flight ticket that keeps the chunks under them loaded. */
    public boolean needsFlightChunkTicket() {
        // Relies on the constants being consecutive: states 1 to 5 are airborne, while PARKED (0)
        // and CRASHED (6) are not.
        return getLegacyState() >= LAUNCHING && getLegacyState() <= LANDING;
    }

    /** Parked, whole and charged. */
    public boolean isReady() { return getLegacyState() == PARKED && getHealthValue() > 0.0F && getLegacyPower() > 0; }

    /** The data link reaches LINK_RANGE blocks from a working UAV. */
    public boolean planningLinkAvailable(double x, double y, double z) {
        // The range check uses the straight 3D distance from the UAV's position.
        return !field_70128_L && getHealthValue() > 0.0F && getLegacyState() != CRASHED && func_174791_d().func_72438_d(new Vec3d(x, y, z)) <= LINK_RANGE;
    }

    public boolean planningCanTransmit() {
        return !field_70128_L && getHealthValue() > 0.0F && getLegacyState() != CRASHED;
    }

    public boolean planningTaskCompleted(UUID step) {
        // A stale completion cannot satisfy a new step, because the step's id must also equal
        // task.
        return taskDone && step.equals(task);
    }

    @Override
    public int getBatterySlot() {
        // Index 2 is the slot that charge() reads and that func_94041_b passes to the base check.
        return 2;
    }

    /** The owner launches a ready UAV on its route by using it with an empty hand. */
    @Override
    public boolean func_184230_a(EntityPlayer player, EnumHand hand) {
        // The checks short-circuit, so takeOff runs last and changes state only when the player is
        // the owner, the hand is empty and the route is non-empty and valid for the build.
        if (field_70170_p.field_72995_K || !player.func_184586_b(hand).func_190926_b() || !player.func_110124_au().equals(getOwnerUuid())
                || mission.waypoints.isEmpty() || !mission.isValidFor(build) || !takeOff()) return false;
        // The route starts at point 0, but it is first steered to only when the climb finishes,
        // through flyRoute in the CLIMBING branch.
        waypoint = 0;
        return true;
    }

    /**
     * TAKEOFF launches a ready UAV; TRANSIT, HOLD, OBSERVE and RELEASE send it to circle over the
     * step's point (RELEASE lets it drop its stores or dive with its warhead there); RETURN brings
     * it home.
     */
    public boolean planningOrder(PlanningCommand command, AttackOperation.Step step) {
        if (getLegacyState() == CRASHED || field_70170_p.field_72995_K) return false;
        switch (step.action) {
            case TAKEOFF:
                if (!takeOff()) return false;
                PlanningFlightControl.gate(this, command, step, true);
                return true;
            case TRANSIT:
            case HOLD:
            case OBSERVE:
            case RELEASE:
                // These steps need an airborne UAV that is not diving. Setting waypoint to -1
                // abandons any own route, so arrived treats the point as a planning step.
                if (!needsFlightChunkTicket() || striking) return false;
                waypoint = -1;
                // The +0.5 centres the block. Y is used as given, because the FLYING branch adds
                // HEIGHT itself.
                aim(step.x + 0.5D, step.y, step.z + 0.5D);
                task = step.id;
                order = step.action;
                // Cleared so that completing an earlier step does not count for this one.
                taskDone = false;
                PlanningFlightControl.gate(this, command, step, step.action != AttackOperation.Action.RELEASE);
                return true;
            case RETURN:
                // Parsed as (not airborne and not ready) or striking. A parked, ready UAV
                // therefore accepts RETURN without changing state.
                if (!needsFlightChunkTicket() && !isReady() || striking) return false;
                if (needsFlightChunkTicket()) setLegacyState(RETURNING);
                PlanningFlightControl.gate(this, command, step, true);
                return true;
            default:
                return false;
        }
    }

    /** Ends planning control for the operation; with returnCarriers a flying UAV heads home. */
    public void revokePlanning(UUID operation, boolean returnCarriers) {
        // Only the operation whose id is stored under "PlanningOperation" in the entity data can
        // revoke control.
        if (!operation.equals(getEntityData().func_186857_a("PlanningOperation"))) return;
        PlanningFlightControl.revoke(this);
        order = null;
        // A UAV already diving keeps diving, even when carriers are told to return.
        if (returnCarriers && needsFlightChunkTicket() && !striking) setLegacyState(RETURNING);
        PlanningFlightControl.clear(this);
    }

    private boolean takeOff() {
        // MissileChunkLoader.prepare runs only after the UAV is known to be ready and its build
        // complete.
        if (!isReady() || !build.isComplete() || !MissileChunkLoader.prepare(this)) return false;
        homeX = field_70165_t; homeY = field_70163_u; homeZ = field_70161_v;
        // Aiming at its own position marks a guidance target and clears holding before the climb
        // chooses its own goal.
        aim(field_70165_t, field_70163_u, field_70161_v);
        // Resets the one-second run-up counter that the LAUNCHING branch counts up.
        getEntityData().func_74768_a("LaunchTicks", 0);
        setLegacyState(LAUNCHING);
        return true;
    }

    private void aim(double x, double y, double z) {
        guidanceTarget = true;
        targetX = x; targetY = y; targetZ = z;
        getEntityData().func_74757_a("PlanningHolding", false);
        // A new aim given while homing sends the UAV back to FLYING, for example a TRANSIT step
        // ordered during a return.
        if (getLegacyState() == RETURNING) setLegacyState(FLYING);
    }

    @Override
    protected void serverTick(WarTechEntityProfile profile) {
        // Runs before every other check, so a parked or crashed UAV still draws from its battery
        // slot.
        charge();
        int state = getLegacyState();
        if (getHealthValue() <= 0.0F && state != CRASHED) setLegacyState(state = CRASHED);
        if (state == CRASHED) {
            // Horizontal drift shrinks by 5% a tick, and the fall speeds up by 0.08 a tick up to
            // 1.5 blocks. The wreck is removed once it touches ground.
            func_70091_d(MoverType.SELF, field_70159_w *= 0.95D, field_70181_x = Math.max(-1.5D, field_70181_x - 0.08D), field_70179_y *= 0.95D);
            if (field_70122_E) func_70106_y();
            return;
        }
        // A parked UAV stops here, so it neither drains power nor senses.
        if (!needsFlightChunkTicket()) return;
        // Runs once every 20 ticks, including during the run-up and the climb.
        if (field_70173_aa % 20 == 0) {
            setLegacyPower(getLegacyPower() - 1);
            if (build.get(UavSlot.SENSOR) != null) sense(build.get(UavSlot.SENSOR));
        }
        // An empty battery brings a UAV home; a diving one goes on.
        if (getLegacyPower() <= 0 && state == FLYING && !striking) setLegacyState(state = RETURNING);
        Vec3d goal;
        double speed = SPEED;
        if (state == LAUNCHING) {
            // The engine runs up for a second before the UAV leaves the ground.
            getEntityData().func_74768_a("LaunchTicks", getEntityData().func_74762_e("LaunchTicks") + 1);
            // The counter is raised before the check, so the climb begins on the 20th LAUNCHING
            // tick. Returning here skips movement during the run-up.
            if (getEntityData().func_74762_e("LaunchTicks") >= 20) setLegacyState(CLIMBING);
            return;
        }
        if (state == CLIMBING) {
            goal = new Vec3d(homeX, homeY + HEIGHT, homeZ);
            // Within one block of the cruise height counts as reached.
            if (field_70163_u >= homeY + HEIGHT - 1.0D) {
                setLegacyState(FLYING);
                // Only an own route (waypoint 0 or more) is steered here; a planning flight keeps
                // the target set by aim.
                if (waypoint >= 0) flyRoute();
            }
        } else if (state == FLYING) {
            // The distance floor of 0.001 keeps the divisions below finite when the UAV is
            // directly over its target.
            double dx = targetX - field_70165_t, dz = targetZ - field_70161_v, distance = Math.max(1.0E-3D, Math.hypot(dx, dz));
            if (striking) {
                goal = new Vec3d(targetX, targetY, targetZ);
                speed = 1.6D;
            } else {
                // Example: the UAV is 20 blocks west of the target, so dx is 20 and dz is 0. The
                // goal becomes 30 blocks north and 10 blocks back west of the target, 40 above it.
                // Because the goal moves as the UAV does, the path turns into a circle.
                boolean holding = distance < 40.0D;
                getEntityData().func_74757_a("PlanningHolding", holding);
                // Circles 30 blocks out; beyond 40 blocks flies straight in.
                goal = holding ? new Vec3d(targetX + dz / distance * 30.0D - dx / distance * 10.0D, targetY + HEIGHT,
                        targetZ - dx / distance * 30.0D - dz / distance * 10.0D) : new Vec3d(targetX, targetY + HEIGHT, targetZ);
                // Called on every tick spent within 40 blocks, not once, so each effect in arrived
                // must tolerate repeats.
                if (holding) arrived();
            }
        } else if (state == RETURNING) {
            // The UAV heads home at no less than 10 blocks above home and never descends on the
            // way.
            goal = new Vec3d(homeX, Math.max(field_70163_u, homeY + 10.0D), homeZ);
            // Arriving within 2 blocks horizontally starts the landing.
            if (Math.hypot(homeX - field_70165_t, homeZ - field_70161_v) < 2.0D) setLegacyState(LANDING);
        } else {
            // Only LANDING reaches this branch, because the other states either returned earlier
            // or were handled above.
            goal = new Vec3d(homeX, homeY, homeZ);
            // Within 0.1 of home height, the UAV snaps to home, stops, forgets its route and is
            // untracked, which matches needsFlightChunkTicket turning false.
            if (field_70163_u <= homeY + 0.1D) {
                setLegacyState(PARKED);
                waypoint = -1;
                field_70159_w = field_70181_x = field_70179_y = 0.0D;
                func_70107_b(homeX, homeY, homeZ);
                MissileChunkLoader.untrack(this);
                return;
            }
        }
        Vec3d step = goal.func_178788_d(func_174791_d());
        // Example: a goal 50 blocks away gives a step of length 1 along the same direction. A goal
        // 0.4 away is reached in a single step.
        if (step.func_72433_c() > speed) step = step.func_72432_b().func_186678_a(speed);
        // When the loader is not ready, the UAV skips movement for this tick and tries again on
        // the next.
        if (!MissileChunkLoader.flightReady(this, step.field_72450_a, step.field_72449_c)) return;
        field_70159_w = step.field_72450_a;
        field_70181_x = step.field_72448_b;
        field_70179_y = step.field_72449_c;
        // Moving through func_70091_d updates the collision and ground flags tested below.
        func_70091_d(MoverType.SELF, field_70159_w, field_70181_x, field_70179_y);
        // atan2(-x, z) gives yaw 0 when moving along +Z.
        field_70177_z = (float) Math.toDegrees(Math.atan2(-field_70159_w, field_70179_y));
        // A dive ends on hitting a block, on landing, or within 1.5 blocks of its goal, with a
        // fixed strength of 6.
        if (striking && (field_70123_F || field_70122_E || func_174791_d().func_72438_d(goal) < 1.5D)) {
            HbmExplosionCompat.advancedExplosion(field_70170_p, field_70165_t, field_70163_u, field_70161_v, 6.0F, 1.0F, true);
            PlanningHooks.impact(this);
            func_70106_y();
        } else if (field_70123_F && state != LANDING) {
            // Striking a block in flight brings the UAV down.
            setLegacyState(CRASHED);
        }
    }

    /**
     * Over the point: a transit is done, stores drop as the step allows, a warhead dives on a
     * RELEASE step; a route point is struck or watched (ten sweeps), then the route moves on.
     */
    private void arrived() {
        // A negative waypoint means the UAV is flying a planning step rather than its route.
        if (waypoint < 0) {
            // An OBSERVE step is instead completed by sense, once the target point is visible.
            if (order != AttackOperation.Action.OBSERVE) taskDone = true;
            if (order != AttackOperation.Action.RELEASE) return;
            // Without a warhead, the UAV tries to drop a store on each holding tick while the step
            // allows it.
            if (!hasStrikeWarhead()) release();
            else if (PlanningFlightControl.mayRelease(this, -1)) {
                striking = true;
                PlanningFlightControl.emitted(this, this);
            }
            return;
        }
        UavWaypointMode mode = mission.waypoints.get(waypoint).mode;
        // A STRIKE point with a warhead starts the dive and does not advance the route.
        if (mode == UavWaypointMode.STRIKE && hasStrikeWarhead()) {
            striking = true;
            return;
        }
        if (mode == UavWaypointMode.STRIKE) release();
        // Observed rises once per one-second sweep within 40 blocks, so an OBSERVE point holds for
        // about 10 seconds.
        if (mode == UavWaypointMode.OBSERVE && getEntityData().func_74762_e("Observed") < 10) return;
        waypoint++;
        flyRoute();
    }

    /** Heads for the route point flown to, or home after the last point or at a RETURN point. */
    private void flyRoute() {
        // Resets the observation count for the next point.
        getEntityData().func_74768_a("Observed", 0);
        // Passing the last point, or reaching a RETURN point, sends the UAV home.
        if (waypoint >= mission.waypoints.size() || mission.waypoints.get(waypoint).mode == UavWaypointMode.RETURN) {
            setLegacyState(RETURNING);
            return;
        }
        UavWaypoint point = mission.waypoints.get(waypoint);
        aim(point.x + 0.5D, point.y, point.z + 0.5D);
    }

    /** Drops one store over the target when the planned step allows a release from its slot. */
    private void release() {
        // Scans the hardpoints in order and releases at most one store per call, from the first
        // filled slot that is allowed.
        for (int slot = 0; slot < getHardpointCount(); slot++) {
            if (slots.get(slot).func_190926_b() || !PlanningFlightControl.mayRelease(this, slot)) continue;
            // Splits a single item off the hardpoint stack.
            ItemStack stack = PlanningStores.prepare(this, slots.get(slot).func_77979_a(1));
            Entity store;
            // A cruise missile item becomes a flying missile that takes the UAV's horizontal
            // motion. Any other item becomes a shell aimed at the current target.
            if (CruiseBuild.isStore(stack)) {
                EntityCustomCruise cruise = new EntityCustomCruise(field_70170_p);
                cruise.configureGroundLaunch(stack, this);
                cruise.setOwnerIdentity(getOwnerUuid(), getOwnerTeam());
                store = cruise;
            } else {
                EntityWarTechArtilleryProjectile shell = new EntityWarTechArtilleryProjectile(field_70170_p);
                shell.configure(1, stack, targetX, targetY, targetZ);
                shell.setOwnerIdentity(getOwnerUuid(), getOwnerTeam());
                shell.field_70159_w = field_70159_w;
                shell.field_70179_y = field_70179_y;
                store = shell;
            }
            // Spawns the store 1 block below the UAV, facing its yaw with level pitch.
            store.func_70012_b(field_70165_t, field_70163_u - 1.0D, field_70161_v, field_70177_z, 0.0F);
            // PlanningFlightControl.emitted is called only when the world accepts the spawn.
            if (field_70170_p.func_72838_d(store)) PlanningFlightControl.emitted(this, store);
            return;
        }
    }

    /** One sweep of the sensor: the terrain cells of its swath, the foreign machines and sites it can see. */
    private void sense(UavPartDefinition sensor) {
        // SAR reaches 240 blocks, EO/IR 160, and any other sensor 96.
        double range = sensor == UavPartDefinition.SENSOR_SAR ? 240 : sensor == UavPartDefinition.SENSOR_EO_IR ? 160 : 96;
        // Example: at x = -10 the swath runs from -58 to 38. floorDiv gives chunk columns -4 to 2,
        // which is 7 columns, and it rounds negatives correctly.
        int fromX = Math.floorDiv((int) Math.floor(field_70165_t - SWATH), 16), toX = Math.floorDiv((int) Math.floor(field_70165_t + SWATH), 16);
        int fromZ = Math.floorDiv((int) Math.floor(field_70161_v - SWATH), 16), toZ = Math.floorDiv((int) Math.floor(field_70161_v + SWATH), 16);
        for (int cx = fromX; cx <= toX; cx++) for (int cz = fromZ; cz <= toZ; cz++) {
            // Samples the topmost position at the centre of each chunk column.
            BlockPos top = field_70170_p.func_175645_m(new BlockPos(cx * 16 + 8, 0, cz * 16 + 8));
            Vec3d centre = new Vec3d(top).func_72441_c(0.5D, 0.5D, 0.5D);
            if (!PlanningReconSensor.visible(this, centre, sensor)) continue;
            // Reports the column's top height and the map colour value of the block just below
            // that top position.
            PlanningReconSensor.cell(this, cx, cz, top.func_177956_o(), field_70170_p.func_180495_p(top.func_177977_b())
                    .func_185909_g(field_70170_p, top.func_177977_b()).field_76291_p, sensor);
        }
        // Entities are first gathered from a cube of the sensor's range, then filtered below to a
        // sphere and to line of sight.
        for (Entity e : field_70170_p.func_72839_b(this, func_174813_aQ().func_72314_b(range, range, range))) {
            if (e.func_70032_d(this) > range || !PlanningReconSensor.visible(this, e.func_174791_d().func_72441_c(0.0D, e.field_70131_O / 2.0D, 0.0D), sensor)) continue;
            // Quality falls with distance: full at 0 and 0.28 of full at the edge of range,
            // clamped to 0.12..1. For example, a quality of 0.8 at half range gives 0.512.
            PlanningReconSensor.contact(this, e, (float) Math.max(0.12D, Math.min(1.0D,
                    getUavStats().getSensorQuality() * (1.0D - e.func_70032_d(this) / range * 0.72D))), sensor);
        }
        PlanningReconSensor.tiles(this, sensor);
        // Counts observation sweeps only while a guidance target exists and lies within 40 blocks
        // horizontally.
        if (guidanceTarget && Math.hypot(targetX - field_70165_t, targetZ - field_70161_v) < 40.0D) {
            getEntityData().func_74768_a("Observed", getEntityData().func_74762_e("Observed") + 1);
            // The step counts as done once the point 1 block above the target is visible to the
            // sensor.
            if (PlanningReconSensor.visible(this, new Vec3d(targetX, targetY + 1.0D, targetZ), sensor)) taskDone = true;
        }
    }

    private void charge() {
        ItemStack stack = slots.get(getBatterySlot());
        // Only battery items charge the UAV; any other item in the slot is ignored.
        if (!(stack.func_77973_b() instanceof IBatteryItem)) return;
        IBatteryItem battery = (IBatteryItem) stack.func_77973_b();
        // Takes the smallest of the stored charge, the discharge rate, and the room left. For
        // example, with power at 1990 and a rate of 50, it takes 10.
        long amount = Math.min(Math.min(battery.getCharge(stack), battery.getDischargeRate(stack)), CAPACITY - getLegacyPower());
        if (amount <= 0) return;
        battery.dischargeBattery(stack, amount);
        setLegacyPower(getLegacyPower() + (int) amount);
    }

    /** Shot down in flight, the UAV crashes instead of vanishing. */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // Only positive damage to an airborne UAV on the server is handled here; everything else
        // goes to the base class.
        if (!needsFlightChunkTicket() || field_70170_p.field_72995_K || amount <= 0.0F) return super.func_70097_a(source, amount);
        setHealthValue(getHealthValue() - amount);
        // At zero health the UAV is set to CRASHED rather than removed; serverTick then lets it
        // fall until it lands.
        if (getHealthValue() <= 0.0F) setLegacyState(CRASHED);
        return true;
    }

    @Override
    public void func_70106_y() {
        // On the server, removing the UAV also untracks it from MissileChunkLoader.
        if (field_70170_p != null && !field_70170_p.field_72995_K) MissileChunkLoader.untrack(this);
        super.func_70106_y();
    }

    @Override public int func_70302_i_() { return slots.size(); }
    @Override public boolean func_191420_l() { for (ItemStack s : slots) if (!s.func_190926_b()) return false; return true; }
    @Override public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < slots.size() ? slots.get(slot) : ItemStack.field_190927_a; }
    @Override public ItemStack func_70298_a(int slot, int count) { return ItemStackHelper.func_188382_a(slots, slot, count); }
    @Override public ItemStack func_70304_b(int slot) { return ItemStackHelper.func_188383_a(slots, slot); }
    @Override public void func_70299_a(int slot, ItemStack stack) { if (slot >= 0 && slot < slots.size()) slots.set(slot, stack); }
    /**
     * The battery slot uses the base check. A store slot is valid only below the hardpoint count,
     * so slot 1 on a one-hardpoint airframe is refused.
     */
    @Override public boolean func_94041_b(int slot, ItemStack stack) { return slot == getBatterySlot() ? super.func_94041_b(slot, stack) : slot < getHardpointCount(); }
    @Override public void func_174888_l() { slots.clear(); }

    @Override
    protected void func_70014_b(NBTTagCompound tag) {
        super.func_70014_b(tag);
        ItemStackHelper.func_191282_a(tag, slots);
        tag.func_74782_a("UavBuild", build.write());
        tag.func_74782_a("UavMission", mission.writeToNbt());
        tag.func_74768_a("Waypoint", waypoint);
        tag.func_74780_a("HomeX", homeX);
        tag.func_74780_a("HomeY", homeY);
        tag.func_74780_a("HomeZ", homeZ);
        tag.func_74757_a("Striking", striking);
        if (task != null) tag.func_186854_a("Task", task);
        tag.func_74757_a("TaskDone", taskDone);
        // Saved by name, with an empty string for no order.
        tag.func_74778_a("Order", order == null ? "" : order.name());
    }

    @Override
    protected void func_70037_a(NBTTagCompound tag) {
        super.func_70037_a(tag);
        // Cleared first, so slots missing from the tag load as empty.
        slots.clear();
        ItemStackHelper.func_191283_b(tag, slots);
        build = UavBuild.read(tag.func_74775_l("UavBuild"));
        mission = UavMission.read(tag.func_74775_l("UavMission"));
        waypoint = tag.func_74762_e("Waypoint");
        homeX = tag.func_74769_h("HomeX");
        homeY = tag.func_74769_h("HomeY");
        homeZ = tag.func_74769_h("HomeZ");
        striking = tag.func_74767_n("Striking");
        task = tag.func_186855_b("Task") ? tag.func_186857_a("Task") : null;
        taskDone = tag.func_74767_n("TaskDone");
        // An empty string loads as null; any other string must name an Action constant.
        order = tag.func_74779_i("Order").isEmpty() ? null : AttackOperation.Action.valueOf(tag.func_74779_i("Order"));
    }
}
