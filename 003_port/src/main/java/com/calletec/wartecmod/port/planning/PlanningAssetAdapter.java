/*
 * Checks, starts, polls and times single attack-operation steps against whatever object a step's
 * asset id resolves to in the world. validate returns an empty string when a step may run,
 * otherwise a short reason code, and can add live readiness checks. execute offers the step to
 * PlanningHooks, with executeNative as the fallback that hands the order to the resolved object's
 * own planning method. finished polls progress per asset type, and estimate predicts a duration in
 * ticks from the stored asset record. The class keeps no state; every call re-resolves the asset.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.content.MissileItem;
import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechAircraft;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.ModernMissileProfile;
import com.calletec.wartecmod.port.entity.StrategicSystemProfile;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.garrison.GarrisonPlanning;
import com.calletec.wartecmod.port.garrison.MilitaryUnitAsset;
import com.calletec.wartecmod.port.network.MissileTrackingService;

import net.minecraft.entity.Entity;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

/** Bridges planning steps to the concrete launcher, vehicle and aircraft implementations. */
public final class PlanningAssetAdapter {
    /**
     * Static-only holder; no instances are made.
     */
    private PlanningAssetAdapter() {}

    /**
     * Planning-time form: consumeReadiness is false, so the deployment, reload, busy and power
     * checks are skipped.
     */
    public static String validate(WorldServer world, AttackOperation operation, AttackOperation.Step step) {
        return validate(world, operation, step, false);
    }

    /**
     * Checks run in a fixed order and the first failure wins, so an unloaded asset reports
     * "unloaded" before scope or action are looked at; an empty string means the step is accepted.
     */
    public static String validate(WorldServer world, AttackOperation operation, AttackOperation.Step step,
        boolean consumeReadiness) {
        // A null result means the asset could not be found among loaded objects.
        Object source = PlanningAssetRegistry.resolve(world, step.asset);
        if (source == null) {
            return "unloaded";
        }
        // The operation's scope must equal the scope of the asset's owner.
        if (!PlanningAccessPolicy.same(operation.scope, PlanningAssetRegistry.scope(source))) {
            return "access";
        }
        // Units and garrison NPCs validate themselves; any other resolved source that is not an
        // EntityWarTechBase is a TileEntity.
        if (source instanceof MilitaryUnitAsset) {
            return ((MilitaryUnitAsset) source).validate(operation, step);
        }
        if (source instanceof EntityGarrisonNpc) {
            return GarrisonPlanning.validate((EntityGarrisonNpc) source, step);
        }
        // The description supplies the ammo, range, position and power used by the checks below;
        // without one, or when the action is not allowed, the step is refused.
        PlanningAsset asset = source instanceof EntityWarTechBase
            ? PlanningAssetRegistry.describe((EntityWarTechBase) source)
            : PlanningAssetRegistry.describe((TileEntity) source);
        if (asset == null || !asset.allows(step.action)) {
            return "unsupported";
        }
        // The target block must lie inside the world border.
        if (!world.func_175723_af().func_177746_a(new BlockPos(step.x, step.y, step.z))) {
            return "coordinates";
        }
        // Remote-controlled or ridden vehicles are refused.
        if (source instanceof EntityWarTechBase && (((EntityWarTechBase) source).isRemoteControlled()
            || ((EntityWarTechBase) source).func_184207_aI())) {
            return "piloted";
        }
        // Ammo is compared with the requested count, e.g. 2 rounds against count 3 gives "empty".
        if ((step.action == AttackOperation.Action.LAUNCH || step.action == AttackOperation.Action.RELEASE)
            && asset.ammo < step.count) {
            return "empty";
        }
        // Only horizontal distance counts, and a range of 0 or less disables the check; an asset
        // at (0,0) with range 450 aiming at (300,400) is 500 away and gets "range".
        if ((step.action == AttackOperation.Action.LAUNCH || step.action == AttackOperation.Action.TAKEOFF
            || step.action == AttackOperation.Action.OBSERVE || step.action == AttackOperation.Action.TRANSIT)
            && asset.range > 0
            && Math.hypot(step.x - asset.x, step.z - asset.z) > asset.range) {
            return "range";
        }
        // Only modern vehicles may launch more than one round in a single step.
        if (step.action == AttackOperation.Action.LAUNCH
            && !(source instanceof EntityModernVehicle)
            && step.count != 1) {
            return "single_launch";
        }
        // When a slot is named on an inventory, that slot must exist and hold at least count
        // items.
        if (step.slot >= 0 && source instanceof IInventory) {
            if (step.slot >= ((IInventory) source).func_70302_i_()
                || ((IInventory) source).func_70301_a(step.slot).func_190916_E() < step.count) {
                return "empty";
            }
        }
        if (step.action == AttackOperation.Action.LAUNCH || step.action == AttackOperation.Action.RELEASE) {
            // minRange stays 0 unless one of the type branches below sets it.
            double distance = Math.hypot(step.x - asset.x, step.z - asset.z);
            double minRange = 0.0;
            if (source instanceof EntityTubeArtillery) {
                EntityTubeArtillery tube = (EntityTubeArtillery) source;
                minRange = tube.tubeProfile().minimumRange;
                // Tube artillery accepts slots below 4 only.
                if (step.slot >= 4) {
                    return "slot";
                }
                // Live readiness: deployed for at least prepareTicks, on the ground, stationary,
                // not reloading and not already firing.
                if (consumeReadiness
                    && (!tube.isDeployed()
                        || tube.deploymentTicks() < tube.tubeProfile().prepareTicks
                        || !tube.grounded()
                        || Math.abs(tube.getDriveSpeed()) > 0.01
                        || tube.reloadTicks() > 0
                        || tube.isFiring())) {
                    return "not_ready";
                }
            }
            if (source instanceof EntityModernVehicle) {
                EntityModernVehicle vehicle = (EntityModernVehicle) source;
                ModernMissileProfile profile = ModernMissileProfile.of(
                    ((MissileItem) vehicle.modernProfile().ammunition()).getProfile());
                // A missing missile profile leaves no minimum range.
                minRange = profile == null ? 0.0 : profile.minimumRange;
                // A named slot must exist, be loaded and be fired singly.
                if (step.slot >= 0 && (step.slot >= vehicle.modernProfile().slots
                        || !vehicle.isLoaded(step.slot) || step.count != 1)) {
                    return "slot";
                }
                if (consumeReadiness && (!vehicle.isDeployed()
                        || vehicle.getDeployment() < 1.0F || !vehicle.hasGroundSupport()
                        || Math.abs(vehicle.getDriveSpeed()) > 0.01)) {
                    return "not_ready";
                }
                // Reloading is reported apart from not_ready and only after the deployment checks
                // pass.
                if (consumeReadiness && vehicle.getReloadTicks() > 0) {
                    return "reload";
                }
            }
            if (source instanceof EntityStrategicTel) {
                EntityStrategicTel tel = (EntityStrategicTel) source;
                minRange = tel.getStrategicSystem().getMinimumRange();
                // A named slot must be below the target count and hold a missile this launcher
                // accepts.
                if (step.slot >= 0 && (step.slot >= tel.getTargetCount()
                        || !tel.isCompatibleMissile(tel.func_70301_a(step.slot)))) {
                    return "slot";
                }
                if (consumeReadiness && (!tel.isDeployed()
                        || tel.getErectionProgress() < 100 || tel.getLaunchTicks() > 0)) {
                    return "not_ready";
                }
            }
            if (source instanceof TileEntityMissileSilo) {
                TileEntityMissileSilo silo = (TileEntityMissileSilo) source;
                minRange = silo.system().getMinimumRange();
                // Silos accept only slot 0 or a negative slot.
                if (step.slot > 0) {
                    return "slot";
                }
                if (consumeReadiness && silo.locked()) {
                    return "busy";
                }
            }
            // When slot 0 holds a missile with a profile, that profile sets the minimum range and
            // its command range caps the distance; the command-range failure is returned before
            // the minimum-range check.
            if (source instanceof TileEntityWarTechMachine) {
                ItemStack stack = ((TileEntityWarTechMachine) source).func_70301_a(0);
                if (step.slot > 0) {
                    return "slot";
                }
                if (stack.func_77973_b() instanceof MissileItem) {
                    ModernMissileProfile profile = ModernMissileProfile.of(((MissileItem)
                        stack.func_77973_b()).getProfile());
                    if (profile != null) {
                        minRange = profile.minimumRange;
                        if (distance > profile.commandRange) {
                            return "range";
                        }
                    }
                }
            }
            if (source instanceof TileEntityCruiseLauncher && step.slot > 0) {
                return "slot";
            }
            if (source instanceof EntityWarTechAircraft
                && step.slot >= ((EntityWarTechAircraft) source).getHardpointCount()) {
                return "slot";
            }
            // For UAVs, slots must be below the hardpoint count.
            if (source instanceof EntityCustomUav) {
                EntityCustomUav uav = (EntityCustomUav) source;
                // Negative slots are only accepted for UAVs carrying a strike warhead, which fire singly.
                if (step.slot >= uav.getHardpointCount()
                    || (step.slot < 0 && !uav.hasStrikeWarhead())) {
                    return "slot";
                }
                if (uav.hasStrikeWarhead() && step.count > 1) {
                    return "single_launch";
                }
            }
            // Applies to every launching type; with a minimum range of 200 a target 150 away gets
            // "minimum_range".
            if (distance < minRange) {
                return "minimum_range";
            }
            // Energy scales with count: launch energy per round times the number of rounds.
            if (consumeReadiness && asset.power < CommandCenterService.launchEnergy(asset) * step.count) {
                return "power";
            }
        }
        // UAVs with a strike warhead cannot return, hold or observe.
        if (source instanceof EntityCustomUav
            && (step.action == AttackOperation.Action.RETURN || step.action == AttackOperation.Action.HOLD
                || step.action == AttackOperation.Action.OBSERVE)
            && ((EntityCustomUav) source).hasStrikeWarhead()) {
            return "unsupported";
        }
        // The command link is checked for every UAV action, after all other checks have passed.
        if (source instanceof EntityCustomUav
            && !hasCommandLink(world, operation, (EntityCustomUav) source)) {
            return "link";
        }
        return "";
    }

    /**
     * Succeeds at once if the UAV can link to the operation's origin. Otherwise the scope needs a
     * planning hub, and the loaded entities are scanned for a command truck that is alive,
     * deployed, operational, has at least 120 power, is in the same scope and lies within the
     * UAV's link from its own position.
     */
    private static boolean hasCommandLink(WorldServer world, AttackOperation operation, EntityCustomUav uav) {
        if (uav.planningLinkAvailable(operation.originX, operation.originY, operation.originZ)) {
            return true;
        }
        if (!MissileTrackingService.hasPlanningHub(world, operation.scope)) {
            return false;
        }
        for (Entity entity : world.field_72996_f) {
            if (entity instanceof EntityWarTechBase) {
                EntityWarTechBase command = (EntityWarTechBase) entity;
                if (command.getProfile() == WarTechEntityProfile.COMMAND_TRUCK
                    && !command.field_70128_L
                    && command.isDeployed()
                    && command.isLegacyOperational()
                    && command.getLegacyPower() >= 120
                    && PlanningAccessPolicy.same(operation.scope, PlanningAccessPolicy.scope(command))
                    && uav.planningLinkAvailable(command.field_70165_t, command.field_70163_u, command.field_70161_v)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * PlanningHooks.run gets the command and a fallback that runs executeNative; whether that
     * fallback runs is up to run.
     */
    public static boolean execute(WorldServer world, AttackOperation operation, AttackOperation.Step step) {
        return PlanningHooks.run(new PlanningCommand(world, operation, step),
            () -> executeNative(world, operation, step));
    }

    private static boolean executeNative(WorldServer world, AttackOperation operation,
        AttackOperation.Step step) {
        // Re-resolved here because the object may have changed since validation; an object the
        // command does not own aborts without acting.
        Object source = PlanningAssetRegistry.resolve(world, step.asset);
        PlanningCommand command = new PlanningCommand(world, operation, step);
        if (!command.owns(source)) {
            return false;
        }
        if (source instanceof MilitaryUnitAsset) {
            return ((MilitaryUnitAsset) source).begin(command, operation, step);
        }
        if (source instanceof EntityGarrisonNpc) {
            return GarrisonPlanning.begin((EntityGarrisonNpc) source, command, step);
        }
        // Type-specific orders get the target as a block position; each branch returns that
        // object's own accept result.
        BlockPos target = new BlockPos(step.x, step.y, step.z);
        if (source instanceof TileEntityMissileSilo) {
            return ((TileEntityMissileSilo) source).planningOrder(command, step.action, target);
        }
        if (source instanceof EntityTubeArtillery) {
            return ((EntityTubeArtillery) source).planningOrder(command, step.action, target, step.slot);
        }
        if (source instanceof EntityModernVehicle) {
            return ((EntityModernVehicle) source).planningOrder(
                command, step.action, target, step.slot, step.count, step.interval);
        }
        if (source instanceof EntityStrategicTel) {
            return ((EntityStrategicTel) source).planningOrder(command, step.action, target, step.slot);
        }
        if (source instanceof EntityCustomUav) {
            return ((EntityCustomUav) source).planningOrder(command, step);
        }
        if (source instanceof EntityWarTechAircraft) {
            return ((EntityWarTechAircraft) source).planningOrder(command, step);
        }
        // Reached only by sources that none of the specialised branches above matched. An
        // undeployed vehicle that is moving faster than 0.01 horizontally, is ridden or is off the
        // ground refuses PREPARE; an already deployed one is simply marked deployed again.
        if (source instanceof EntityWarTechBase && step.action == AttackOperation.Action.PREPARE) {
            EntityWarTechBase vehicle = (EntityWarTechBase) source;
            if (!vehicle.isDeployed()
                && (Math.hypot(vehicle.field_70159_w, vehicle.field_70179_y) > 0.01
                    || vehicle.func_184207_aI() || !vehicle.field_70122_E)) {
                return false;
            }
            vehicle.setDeployed(true);
            return true;
        }
        if (source instanceof TileEntityWarTechMachine) {
            return ((TileEntityWarTechMachine) source).planningLaunch(command, target);
        }
        if (source instanceof TileEntityCruiseLauncher) {
            return ((TileEntityCruiseLauncher) source).planningLaunch(command, target);
        }
        // Unrecognised sources and other actions on plain vehicles are refused.
        return false;
    }

    /**
     * Reports whether a running step is done. Units and garrison NPCs report their own progress;
     * for other assets LAUNCH and RELEASE finish once the emitted count reaches the requested
     * count, whatever the asset does.
     */
    public static boolean finished(WorldServer world, AttackOperation.Step step) {
        Object source = PlanningAssetRegistry.resolve(world, step.asset);
        if (source instanceof MilitaryUnitAsset) {
            return ((MilitaryUnitAsset) source).finished(step);
        }
        if (source instanceof EntityGarrisonNpc) {
            return GarrisonPlanning.finished((EntityGarrisonNpc) source, step);
        }
        // For LAUNCH and RELEASE the emitted counter alone decides, e.g. 2 emitted of 3 requested
        // is still running.
        if (step.action == AttackOperation.Action.LAUNCH || step.action == AttackOperation.Action.RELEASE) {
            return step.emitted >= step.count;
        }
        // A defensive silo is done once defense is enabled; any other silo once it is
        // launch-ready.
        if (source instanceof TileEntityMissileSilo) {
            return ((TileEntityMissileSilo) source).isDefenseMissile()
                ? ((TileEntityMissileSilo) source).isDefenseEnabled()
                : ((TileEntityMissileSilo) source).isLaunchReady();
        }
        if (source instanceof EntityStrategicTel) {
            // Erection counts as complete only at exactly 100.
            return ((EntityStrategicTel) source).getErectionProgress() == 100;
        }
        if (source instanceof EntityTubeArtillery) {
            return ((EntityTubeArtillery) source).isDeployed()
                && ((EntityTubeArtillery) source).deploymentTicks()
                >= ((EntityTubeArtillery) source).tubeProfile().prepareTicks;
        }
        if (source instanceof EntityModernVehicle) {
            // Deployment must reach exactly 1.0.
            return ((EntityModernVehicle) source).getDeployment() == 1.0F;
        }
        if (source instanceof EntityCustomUav) {
            EntityCustomUav uav = (EntityCustomUav) source;
            // A UAV has returned once it no longer needs a flight chunk ticket and has taken off
            // once it needs one and its legacy state is not 1; hold and transit/observe use a
            // stored flag and per-step completion. Other actions fall through to the checks below.
            if (step.action == AttackOperation.Action.RETURN) {
                return !uav.needsFlightChunkTicket();
            }
            if (step.action == AttackOperation.Action.TAKEOFF) {
                return uav.needsFlightChunkTicket() && uav.getLegacyState() != 1;
            }
            if (step.action == AttackOperation.Action.HOLD) {
                return uav.getEntityData().func_74767_n("PlanningHolding");
            }
            if (step.action == AttackOperation.Action.TRANSIT
                || step.action == AttackOperation.Action.OBSERVE) {
                return uav.planningTaskCompleted(step.id);
            }
        }
        if (source instanceof EntityWarTechAircraft) {
            EntityWarTechAircraft aircraft = (EntityWarTechAircraft) source;
            if (step.action == AttackOperation.Action.RETURN) {
                return aircraft.isReady();
            }
            if (step.action == AttackOperation.Action.HOLD) {
                return aircraft.getEntityData().func_74767_n("PlanningHolding");
            }
            // Any aircraft action other than RETURN and HOLD counts as done once it is flying and
            // its legacy state is not 1.
            return aircraft.isFlying() && aircraft.getLegacyState() != 1;
        }
        // Any remaining vehicle is done once deployed; any other source never reports done.
        return source instanceof EntityWarTechBase && ((EntityWarTechBase) source).isDeployed();
    }

    public static long estimate(WorldServer world, AttackOperation.Step step) {
        // Uses the stored asset record rather than the live object, so an unknown asset id gives
        // 0.
        PlanningAsset asset = PlanningWorldData.get(world).assets.get(step.asset);
        if (asset == null) {
            return 0L;
        }
        final double horizontal = Math.hypot(step.x - asset.x, step.z - asset.z);
        Object source = PlanningAssetRegistry.resolve(world, step.asset);
        StrategicSystemProfile strategic = source instanceof EntityStrategicTel
            ? ((EntityStrategicTel) source).getStrategicSystem()
            : source instanceof TileEntityMissileSilo
            ? ((TileEntityMissileSilo) source).system()
            : null;
        // Strategic missiles with ABM targets add a descent phase from an entry altitude of at
        // least 900. For step.y 64, entry is 900, (900-64-260)/1.8 = 320, plus 48.148 gives
        // 368.148, rounded up to 369. Flight ticks for the horizontal distance are then added,
        // plus 210 for a silo or the separation tick plus 90 for a launcher vehicle.
        if (strategic != null && strategic.isAbmTarget()) {
            double entry = Math.max(900, step.y + 700);
            long descent = (long) Math.ceil(Math.max(0.0, entry - step.y - 260.0) / 1.8D
                + 48.148148148148145D);
            return strategic.flightTicks(horizontal) + descent
                + (source instanceof TileEntityMissileSilo ? 210
                : strategic.getSeparationTick() + 90);
        }
        // Fixed blocks-per-tick speeds by asset kind, 3.0 for unlisted kinds, plus an 80-tick
        // allowance; an mlrs 400 blocks away gives 100 + 80 = 180 ticks.
        double speedPerTick = "mlrs".equals(asset.kind) ? 4.0D
            : "tel".equals(asset.kind) ? 8.0D : "aircraft".equals(asset.kind) ? 1.2D
            : "uav".equals(asset.kind) ? 0.7D : 3.0D;
        return (long) Math.ceil(Math.hypot(step.x - asset.x, step.z - asset.z) / speedPerTick) + 80L;
    }
}
