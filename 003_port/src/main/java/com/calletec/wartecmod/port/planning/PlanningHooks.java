/*
 * Links spawned weapons to operation steps and keeps per-scope defense battle logs in
 * PlanningWorldData. A flight gets its PlanningStep and PlanningOperation ids either from the
 * command that run() sets on the current thread or from its managed carrier. emitted() then counts
 * it once against a matching LAUNCH or RELEASE step and closes an UNCERTAIN step when the count is
 * reached. Defense shots are logged with the battery's position and tagged with their scope so
 * that outcomes can find the log; they are sampled while flying and marked unconfirmed if their
 * entity vanishes. Command centers get notices for new contacts, breakthroughs and shot results.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.content.MissileItem;
import com.calletec.wartecmod.port.content.MissileProfile;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.entity.EntityStrategicMissile;
import com.calletec.wartecmod.port.entity.EntityWarTechAircraft;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.EntityWarTechMissile;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.network.MissileTrackingService;

import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Hooks that tie spawned weapons to planned operation steps and record
 * defense shots and contacts in the battle logs.
 */
public final class PlanningHooks
{
    /**
     * Held per thread, so a command set by run() is seen only by admitted() calls made inside that
     * run on the same thread.
     */
    private static final ThreadLocal<PlanningCommand> CURRENT = new ThreadLocal<PlanningCommand>();

    private PlanningHooks()
    {
    }

    /**
     * Runs the work with the command set, so flights admitted during it are
     * stamped with the command's step.
     */
    public static boolean run(PlanningCommand command, java.util.function.BooleanSupplier work)
    {
        // The finally clears the command even if the work throws, so later admissions on this
        // thread are not stamped with a stale step.
        CURRENT.set(command);
        try { return work.getAsBoolean(); }
        finally { CURRENT.remove(); }
    }

    /** Stamps a newly admitted flight with the current command, if any, and counts it. */
    public static void admitted(net.minecraft.entity.Entity flight)
    {
        PlanningCommand command = CURRENT.get();
        // Without a current command, the flight keeps whatever stamp it already has, and emitted()
        // counts it only if that stamp exists.
        if (command != null) stamp(flight, command.operation, command.step);
        emitted(flight);
    }

    /**
     * Copies a managed source's step onto the flight, counts it and puts the
     * source on hold once its remaining count is used up.
     */
    public static void fromSource(net.minecraft.entity.Entity source, net.minecraft.entity.Entity flight)
    {
        // Flights from unmanaged sources are neither stamped nor counted here.
        if (!source.getEntityData().func_74767_n("PlanningManaged")) return;
        stamp(source, flight);
        emitted(flight);
        // Remaining is floored at 0: from 1 it becomes 0 and the source goes on hold; from 0 it
        // stays 0 and the hold is set again.
        int remaining = Math.max(0, source.getEntityData().func_74762_e("PlanningRemaining") - 1);
        source.getEntityData().func_74768_a("PlanningRemaining", remaining);
        if (remaining == 0) source.getEntityData().func_74757_a("PlanningHold", true);
    }

    public static void stamp(net.minecraft.entity.Entity source, net.minecraft.entity.Entity flight)
    {
        NBTTagCompound sourceTag = source.getEntityData();
        // Both ids are copied together when a step is present, since command() and the UUID
        // stamp() write them as a pair.
        if (sourceTag.func_186855_b("PlanningStep"))
        {
            flight.getEntityData().func_186854_a("PlanningStep", sourceTag.func_186857_a("PlanningStep"));
            flight.getEntityData().func_186854_a("PlanningOperation", sourceTag.func_186857_a("PlanningOperation"));
        }
    }

    /** Stamps the source with the command's step and operation. */
    public static void command(net.minecraft.entity.Entity source, PlanningCommand command)
    {
        source.getEntityData().func_186854_a("PlanningStep", command.step);
        source.getEntityData().func_186854_a("PlanningOperation", command.operation);
    }

    public static void stamp(net.minecraft.entity.Entity flight, java.util.UUID operation, java.util.UUID step)
    {
        // Both ids are required; a flight with only one would fail the check in emitted() anyway.
        if (step == null || operation == null) return;
        flight.getEntityData().func_186854_a("PlanningStep", step);
        flight.getEntityData().func_186854_a("PlanningOperation", operation);
    }

    /** Counts a launched or released flight once against its step. */
    public static void emitted(net.minecraft.entity.Entity flight)
    {
        // Ground vehicles, aircraft and UAVs without a strike warhead are never counted as
        // flights.
        if (flight instanceof EntityWarTechGroundVehicle
            || flight instanceof EntityWarTechAircraft
            || (flight instanceof EntityCustomUav && !((EntityCustomUav) flight).hasStrikeWarhead()))
            return;
        if (flight.field_70170_p.field_72995_K) return;
        NBTTagCompound tag = flight.getEntityData();
        if (!tag.func_186855_b("PlanningStep") || !tag.func_186855_b("PlanningOperation")) return;
        PlanningWorldData data = PlanningWorldData.get(flight.field_70170_p);
        AttackOperation operation = data.operations.get(tag.func_186857_a("PlanningOperation"));
        if (operation == null) return;
        AttackOperation.Step step = operation.step(tag.func_186857_a("PlanningStep"));
        // Only LAUNCH and RELEASE steps in the ACCEPTED or UNCERTAIN phase that still have room
        // below their count are counted.
        if (step == null || (step.action != AttackOperation.Action.LAUNCH
            && step.action != AttackOperation.Action.RELEASE)
            || (step.phase != AttackOperation.Phase.ACCEPTED
            && step.phase != AttackOperation.Phase.UNCERTAIN)
            || step.emitted >= step.count) return;
        // Adding to the step's UUID set makes counting idempotent: a repeated call for the same
        // flight, such as the 20-tick rescan, returns here.
        if (!step.flights.add(flight.func_110124_au())) return;
        step.emitted++;
        // actual stays negative until the first flight is counted, then keeps that first tick.
        if (step.actual < 0L) step.actual = flight.field_70170_p.func_82737_E();
        // With a count of 3, the third flight on an UNCERTAIN step moves it to DONE, clears its
        // reason and resolves its operation notice; ACCEPTED steps are counted but not closed
        // here.
        if (step.phase == AttackOperation.Phase.UNCERTAIN && step.emitted >= step.count)
        {
            step.phase = AttackOperation.Phase.DONE;
            step.completed = flight.field_70170_p.func_82737_E();
            step.reason = "";
            CommandCenterState notices = data.commandCenters.get(operation.scope);
            if (notices != null) notices.resolveNotice(
                "operation:" + operation.id + ":" + step.id, step.completed);
            // The revision is bumped only on this phase change, not on every counted flight.
            operation.revision++;
        }
        data.func_76185_a();
    }

    /** Records a defense shot fired by the given unit. */
    public static void defenseShot(World world, net.minecraft.entity.Entity source, net.minecraft.entity.Entity shot, net.minecraft.entity.Entity target)
    {
        if (source != null) defenseShot(world, PlanningAssetRegistry.key(source), PlanningAssetRegistry.scope(source), unitName(source), shot, target);
    }
    public static void defenseShot(World world, TileEntity source, net.minecraft.entity.Entity shot, net.minecraft.entity.Entity target)
    {
        if (source != null) defenseShot(world, PlanningAssetRegistry.key(source), PlanningAssetRegistry.scope(source), unitName(source), shot, target);
    }
    /**
     * Falls back to "pvo" when the source is neither kind or its description is null.
     */
    private static String unitName(Object source)
    {
        PlanningAsset asset = source instanceof EntityWarTechBase
            ? PlanningAssetRegistry.describe((EntityWarTechBase)source)
            : (source instanceof TileEntity ? PlanningAssetRegistry.describe((TileEntity)source) : null);
        return asset == null ? "pvo" : asset.name;
    }
    private static String targetName(net.minecraft.entity.Entity target)
    {
        // Strategic missiles are named by system id, other missiles by the translation key of the
        // item whose profile is the same instance, and anything else by unit or entity name.
        if (target instanceof EntityStrategicMissile)
            return "item.StrategicMissile." + ((EntityStrategicMissile) target).getStrategicSystem().getId() + ".name";
        if (target instanceof EntityWarTechMissile)
        {
            MissileProfile profile = ((EntityWarTechMissile) target).getMissileProfile();
            for (net.minecraft.item.Item item : WarTechContent.getItems())
            {
                // Profiles are compared by identity, so only an item holding the very same profile
                // object matches; a missile with no match falls through to the fallback below.
                if (item instanceof MissileItem && ((MissileItem) item).getProfile() == profile)
                    return item.func_77658_a() + ".name";
            }
        }
        return target instanceof EntityWarTechBase
            ? unitName(target) : target.func_70005_c_();
    }

    /** Translation key or name of a contact; empty for no contact. */
    public static String contactName(net.minecraft.entity.Entity target)
    {
        return target == null ? "" : targetName(target);
    }
    private static void defenseShot(World world, String asset, String scope, String name, net.minecraft.entity.Entity shot, net.minecraft.entity.Entity target)
    {
        // Nothing is logged for a world with field_72995_K set, a source without a scope, or a
        // missing shot.
        if (world == null || world.field_72995_K || scope.isEmpty() || shot == null) return;
        PlanningWorldData d = PlanningWorldData.get(world);
        DefenseBattleLog log = d.defense(scope);
        if (log == null) return;
        // This scope tag on the shot is how defenseOutcome later finds the same log.
        shot.getEntityData().func_74778_a("PlanningDefenseScope", scope);
        log.shot(shot.func_110124_au(), asset, name,
            target == null ? null : target.func_110124_au(), world.func_82737_E());
        d.func_76185_a();
        // Store the battery position and the shot's first path sample.
        NBTTagCompound entry = log.shots.get(shot.func_110124_au());
        // The battery is looked up by asset key; without a registered asset, the entry gets no
        // Source coordinates.
        PlanningAsset battery = d.assets.get(asset);
        if (battery != null)
        {
            entry.func_74780_a("SourceX", battery.x);
            entry.func_74780_a("SourceY", battery.y);
            entry.func_74780_a("SourceZ", battery.z);
        }
        // The first path sample is the shot's position at the tick it was logged.
        DefenseBattleLog.sample(entry, shot.field_70165_t, shot.field_70163_u, shot.field_70161_v, world.func_82737_E());
    }

    /** Records the result of a defense shot and notifies its command center. */
    public static void defenseOutcome(net.minecraft.entity.Entity shot, net.minecraft.entity.Entity target, boolean success)
    {
        if (shot == null || shot.field_70170_p.field_72995_K) return;
        // An absent tag reads as empty, so shots that defenseShot never logged are ignored.
        String scope = shot.getEntityData().func_74779_i("PlanningDefenseScope");
        if (scope.isEmpty()) return;
        PlanningWorldData d = PlanningWorldData.get(shot.field_70170_p);
        DefenseBattleLog log = d.defense(scope);
        if (log != null)
        {
            log.outcome(shot.func_110124_au(), target == null ? null : target.func_110124_au(), success,
                shot.field_70170_p.func_82737_E());
            d.func_76185_a();
        }
        // A successful hit resolves the "incoming" notice that detectedScope raised under the same
        // target key.
        if (success && target != null)
        {
            CommandCenterState center = d.commandCenters.get(scope);
            if (center != null)
                center.resolveNotice("target:" + target.func_110124_au(), shot.field_70170_p.func_82737_E());
        }
        // Store where the shot ended.
        if (log == null) return;
        NBTTagCompound entry = log.shots.get(shot.func_110124_au());
        if (entry == null) return;
        entry.func_74780_a("EndX", shot.field_70165_t);
        entry.func_74780_a("EndY", shot.field_70163_u);
        entry.func_74780_a("EndZ", shot.field_70161_v);
        DefenseBattleLog.sample(entry, shot.field_70165_t, shot.field_70163_u, shot.field_70161_v, shot.field_70170_p.func_82737_E());
        CommandCenterState center = d.commandCenters.get(scope);
        if (center != null)
            center.notify("shot:" + shot.func_110124_au(), success ? "intercepted" : "failed", entry.func_74779_i("Battery"), shot.field_70170_p.func_82737_E());
    }

    /** Logs a gun burst as one shot, not intercepted until told otherwise. */
    public static java.util.UUID gunBurst(EntityWarTechBase source, net.minecraft.entity.Entity target, int rounds)
    {
        // A burst gets a fresh random id as its log key; the caller keeps the returned id to
        // report a hit through gunOutcome.
        java.util.UUID id = java.util.UUID.randomUUID();
        String scope = PlanningAccessPolicy.scope(source);
        DefenseBattleLog log = PlanningWorldData.get(source.field_70170_p).defense(scope);
        if (log != null)
        {
            log.shot(id, PlanningAssetRegistry.key(source), unitName(source), target.func_110124_au(), source.field_70170_p.func_82737_E());
            log.shots.get(id).func_74768_a("Rounds", rounds);
            // The burst is closed as not intercepted at once; gunOutcome later overwrites it with
            // "intercepted".
            log.outcome(id, target.func_110124_au(), false, source.field_70170_p.func_82737_E());
            PlanningWorldData.get(source.field_70170_p).func_76185_a();
        }
        return id;
    }

    /** Reports a detection for the team's scope. */
    public static void detected(World world, String team, net.minecraft.entity.Entity target)
    {
        detectedScope(world, PlanningAccessPolicy.scope(team, null), target);
    }

    /** Tracks a threat in the scope's battle log and alerts on first contact. */
    public static void detectedScope(World world, String scope, net.minecraft.entity.Entity target)
    {
        // Targets whose threat tier is zero or below are never tracked.
        if (world == null || world.field_72995_K || MissileTrackingService.getThreatTier(target) <= 0) return;
        if (scope.isEmpty()) return;
        PlanningWorldData d = PlanningWorldData.get(world);
        DefenseBattleLog log = d.defense(scope);
        // A contact raises an alert only when it is first tracked.
        if (log != null && !log.targets.containsKey(target.func_110124_au()))
        {
            CommandCenterState center = d.commandCenters.get(scope);
            if (center != null)
            {
                String key = "target:" + target.func_110124_au();
                center.notify(key, "incoming", "", world.func_82737_E());
                NBTTagCompound alert = center.alerts.get(key);
                if (alert != null)
                {
                    alert.func_74778_a("Name", targetName(target));
                    alert.func_74757_a("Position", true);
                    alert.func_74768_a("ContactId", target.func_145782_y());
                    alert.func_74780_a("X", target.field_70165_t);
                    alert.func_74780_a("Y", target.field_70163_u);
                    alert.func_74780_a("Z", target.field_70161_v);
                }
            }
        }
        // Tracking runs on every detection, refreshing the name, tier, team, class and position
        // and adding a path sample.
        if (log != null)
        {
            log.track(target.func_110124_au(), world.func_82737_E());
            NBTTagCompound tag = log.targets.get(target.func_110124_au());
            tag.func_74778_a("Name", targetName(target));
            tag.func_74768_a("Tier", MissileTrackingService.getThreatTier(target));
            tag.func_74778_a("Team", NetworkTeamHelper.getEntityTeam(target));
            tag.func_74778_a("Class", MissileTrackingService.isBallisticTarget(target) ? "ballistic" : "air");
            // The first sighting is written only once, so later detections do not overwrite it.
            if (!tag.func_74764_b("FirstX"))
            {
                tag.func_74780_a("FirstX", target.field_70165_t);
                tag.func_74780_a("FirstY", target.field_70163_u);
                tag.func_74780_a("FirstZ", target.field_70161_v);
            }
            tag.func_74780_a("X", target.field_70165_t);
            tag.func_74780_a("Y", target.field_70163_u);
            tag.func_74780_a("Z", target.field_70161_v);
            DefenseBattleLog.sample(tag, target.field_70165_t, target.field_70163_u, target.field_70161_v, world.func_82737_E());
            d.func_76185_a();
        }
    }

    public static void gunOutcome(EntityWarTechBase source, java.util.UUID shot, net.minecraft.entity.Entity target)
    {
        PlanningWorldData d = PlanningWorldData.get(source.field_70170_p);
        // The log is read straight from the defense map; if that scope has no log there, nothing
        // is recorded.
        DefenseBattleLog log = d.defense.get(PlanningAccessPolicy.scope(source));
        if (log != null)
        {
            NBTTagCompound entry = log.shots.get(shot);
            if (entry != null) entry.func_74778_a("Outcome", "intercepted");
            // Both the burst entry and the target are marked intercepted.
            log.targetOutcome(target.func_110124_au(), "intercepted", source.field_70170_p.func_82737_E());
            d.func_76185_a();
        }
    }

    /**
     * Marks shots still flying after 40 ticks whose entity is no longer
     * loaded as unconfirmed.
     */
    public static void reconcileDefense(WorldServer world)
    {
        PlanningWorldData data = PlanningWorldData.get(world);
        for (DefenseBattleLog log : data.defense.values())
            for (NBTTagCompound shot : log.shots.values())
                if ("flying".equals(shot.func_74779_i("Outcome"))
                        && world.func_82737_E() - shot.func_74763_f("Tick") > 40L
                        && world.func_175733_a(shot.func_186857_a("Id")) == null)
                {
                    shot.func_74778_a("Outcome", "unconfirmed");
                    shot.func_74772_a("End", world.func_82737_E());
                    data.func_76185_a();
                }
    }

    /** Marks the target as a breakthrough in every battle log. */
    public static void impact(net.minecraft.entity.Entity target)
    {
        if (target.field_70170_p.field_72995_K) return;
        PlanningWorldData d = PlanningWorldData.get(target.field_70170_p);
        for (Map.Entry<String, DefenseBattleLog> entry : d.defense.entrySet())
        {
            NBTTagCompound tag = entry.getValue().targets.get(target.func_110124_au());
            // A breakthrough notice is raised only where the contact is still "unknown", but
            // targetOutcome is called for every log either way.
            if (tag != null && "unknown".equals(tag.func_74779_i("Outcome")))
            {
                CommandCenterState center = d.commandCenters.get(entry.getKey());
                if (center != null)
                {
                    center.notify("target:" + target.func_110124_au(), "breakthrough", "", target.field_70170_p.func_82737_E());
                    NBTTagCompound alert = center.alerts.get("target:" + target.func_110124_au());
                    if (alert != null)
                    {
                        alert.func_74778_a("Name", targetName(target));
                        alert.func_74757_a("Position", true);
                        alert.func_74780_a("X", target.field_70165_t);
                        alert.func_74780_a("Y", target.field_70163_u);
                        alert.func_74780_a("Z", target.field_70161_v);
                    }
                }
            }
            entry.getValue().targetOutcome(target.func_110124_au(), "breakthrough", target.field_70170_p.func_82737_E());
        }
        // The data is marked changed once, after all logs are updated.
        d.func_76185_a();
    }

    /** Samples the position of every loaded shot still in flight. */
    public static void sampleDefense(WorldServer world)
    {
        PlanningWorldData data = PlanningWorldData.get(world);
        for (DefenseBattleLog log : data.defense.values())
            for (NBTTagCompound row : log.shots.values())
            {
                // Only rows still flying are sampled; missing or dead entities are left for
                // reconcileDefense to settle.
                if (!"flying".equals(row.func_74779_i("Outcome"))) continue;
                net.minecraft.entity.Entity entity = world.func_175733_a(row.func_186857_a("Id"));
                if (entity != null && !entity.field_70128_L)
                {
                    DefenseBattleLog.sample(row, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, world.func_82737_E());
                    data.func_76185_a();
                }
            }
    }
}
