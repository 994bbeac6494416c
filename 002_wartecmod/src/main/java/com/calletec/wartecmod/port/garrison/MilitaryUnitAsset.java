/*
 * Adapts a persisted organization unit to the operation planner: it supplies the unit's planning
 * key and description, checks permission and readiness, and drives the unit through one operation
 * step. A planner calls begin, which runs validate itself, then polls finished until it returns
 * true, or calls revoke to abandon the operation. begin fills unit.operation, unit.step and the
 * reserved member list, and finished and revoke clear the operation and the reservation again.
 * Each change marks the organization data dirty so it is saved. Members are looked up by UUID in
 * the world on every call, so unloaded or dead members make most checks fail.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.CommandCenterState;
import com.calletec.wartecmod.port.planning.PlanningAsset;
import com.calletec.wartecmod.port.planning.PlanningAssetRegistry;
import com.calletec.wartecmod.port.planning.PlanningCommand;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

/** A persistent organization viewed by operations as one strategic asset. */
public final class MilitaryUnitAsset {
    public final WorldServer world;
    public final MilitaryOrganization.Unit unit;

    public MilitaryUnitAsset(WorldServer world, MilitaryOrganization.Unit unit) {
        this.world = world;
        this.unit = unit;
    }

    /**
     * Unit keys carry the "u:" prefix, while individual members appear under "e:" keys (see keys).
     */
    public String key() {
        return "u:" + unit.id;
    }

    public List<UUID> actors() {
        return MilitaryOrganization.get(world).actors(unit);
    }

    /**
     * While an operation holds the unit, membership is judged by the reserved list taken in begin
     * instead of the live roster, so later roster changes are not seen until release.
     */
    public boolean contains(UUID actor) {
        return (unit.operation == null ? actors() : unit.reserved).contains(actor);
    }

    /** The given key plus the entity keys of the unit's current members. */
    public static Set<String> keys(WorldServer world, String key) {
        Set<String> out = new HashSet<>();
        out.add(key);
        Object value = PlanningAssetRegistry.resolve(world, key);
        if (value instanceof MilitaryUnitAsset) {
            for (UUID id : ((MilitaryUnitAsset) value).actors())
                out.add("e:" + id);
        }
        return out;
    }

    /** Whether an actor's direct command already permits the operation's members. */
    public static boolean mayPlan(WorldServer world, UUID actor, AttackOperation operation) {
        // A null actor, or an operation without steps, can never be planned.
        if (actor == null || operation.steps.isEmpty())
            return false;
        // A command center that lets the actor give orders permits the whole
        // operation; otherwise the actor must be able to order every step.
        CommandCenterState free = PlanningWorldData.get(world).commandCenters
                .get(operation.scope);
        if (free != null && free.mayOrder(actor))
            return true;
        MilitaryOrganization organization = MilitaryOrganization.get(world);
        for (AttackOperation.Step step : operation.steps) {
            Object asset = PlanningAssetRegistry.resolve(world, step.asset);
            // Each step's asset is mapped to a unit: a unit asset to itself, a garrison NPC to the
            // unit it belongs to, and any other asset to null, leaving the decision to canOrder.
            MilitaryOrganization.Unit units = asset instanceof MilitaryUnitAsset
                    ? ((MilitaryUnitAsset) asset).unit
                    : asset instanceof EntityGarrisonNpc
                    ? organization.member(((EntityGarrisonNpc) asset).func_110124_au()) : null;
            if (!organization.canOrder(actor, operation.scope, units))
                return false;
        }
        return true;
    }

    /** Describes the unit at the average position of its loaded members. */
    public PlanningAsset describe() {
        PlanningAsset asset = new PlanningAsset();
        asset.key = key();
        asset.scope = unit.scope;
        asset.name = unit.name;
        asset.kind = "infantry_unit";
        asset.actions = "TRANSIT,HOLD,OBSERVE,RETURN,DEFEND,ADVANCE,COVER,ESCORT,WITHDRAW";
        asset.network = true;
        asset.defense = true;
        asset.range = 256;
        asset.dimension = world.field_73011_w.getDimension();
        asset.state = unit.status;
        asset.seen = world.func_82737_E();
        // loaded starts true only for a non-empty roster, and any member that is not a live
        // garrison NPC clears it and is left out of the sums.
        asset.loaded = !actors().isEmpty();
        int loaded = 0;
        for (UUID id : actors()) {
            Entity entity = world.func_175733_a(id);
            if (!(entity instanceof EntityGarrisonNpc) || !entity.func_70089_S()) {
                asset.loaded = false;
                continue;
            }
            EntityGarrisonNpc npc = (EntityGarrisonNpc) entity;
            asset.x += npc.field_70165_t;
            asset.y += npc.field_70163_u;
            asset.z += npc.field_70161_v;
            asset.health += npc.func_110143_aJ();
            asset.capacity += npc.func_110138_aP();
            loaded++;
        }
        // Summed coordinates become an average over counted members, e.g. members at x=10 and x=20
        // give x=15; with none counted the coordinates are left unchanged.
        if (loaded > 0) {
            asset.x /= loaded;
            asset.y /= loaded;
            asset.z /= loaded;
        }
        if (!asset.loaded)
            asset.readyReason = "unloaded";
        return asset;
    }

    /** Validates the whole formation before any wrapped NPC changes orders. */
    public String validate(AttackOperation operation, AttackOperation.Step step) {
        // Checks run in a fixed order and the first failing one names the reason; an empty string
        // means every check passed.
        if (!unit.scope.equals(operation.scope)
                || !mayPlan(world, operation.author, operation))
            return "access";
        if (UnitTransport.busy(MilitaryOrganization.get(world), unit)
                || UnitSustainment.busy(MilitaryOrganization.get(world), unit))
            return "not_ready";
        if (!describe().allows(step.action))
            return "unsupported";
        List<UUID> actors = actors();
        if (actors.isEmpty())
            return "empty_unit";
        // A unit held by a different operation conflicts, while one held by this same operation
        // passes, so it can move on to that operation's next step.
        if (unit.operation != null && !unit.operation.equals(operation.id))
            return "conflict";
        // Squad mission actions are judged entirely by SquadMission and skip the per-member checks
        // below.
        if (SquadMission.action(step.action))
            return SquadMission.validate(world, unit, step);
        // RETURN with at least one base heads three blocks north of the first base; every other
        // action, and RETURN without bases, uses the step's coordinates.
        BlockPos destination = step.action == AttackOperation.Action.RETURN
                && !unit.bases.isEmpty() ? unit.bases.get(0).func_177964_d(3)
                : new BlockPos(step.x, step.y, step.z);
        for (UUID id : actors) {
            Entity entity = world.func_175733_a(id);
            if (!(entity instanceof EntityGarrisonNpc) || !entity.func_70089_S())
                return "unloaded";
            EntityGarrisonNpc npc = (EntityGarrisonNpc) entity;
            if (!npc.scope().equals(unit.scope) || npc.trainingRole != null
                    || npc.career().course != 0)
                return "not_ready";
            // Distances are squared: 65536 is 256 squared, matching the range published by
            // describe.
            if (npc.func_174831_c(destination) > 65536.0D)
                return "range";
            String reason = GarrisonPlanning.validate(npc, step);
            if (!reason.isEmpty())
                return reason;
        }
        return "";
    }

    /**
     * Gives each actor a standing block in a grid around center: candidate c maps to x offset
     * c%4*2-3 (-3, -1, 1 or 3) and z offset c/4*2, so c=5 lands at (-1, 0, +2). Each actor tries
     * up to 16 candidates from the shared index, keeps the first foot block not already used, and
     * moves the index past it. An unloaded or dead actor, or one with no free candidate, empties
     * the whole result.
     */
    public static Map<EntityGarrisonNpc, BlockPos> positions(WorldServer world,
            List<UUID> actors, BlockPos center) {
        Map<EntityGarrisonNpc, BlockPos> out = new LinkedHashMap<>();
        Set<BlockPos> used = new HashSet<>();
        int index = 0;
        for (UUID id : actors) {
            Entity entity = world.func_175733_a(id);
            if (!(entity instanceof EntityGarrisonNpc) || !entity.func_70089_S())
                return Collections.emptyMap();
            EntityGarrisonNpc npc = (EntityGarrisonNpc) entity;
            BlockPos slot = null;
            for (int attempt = 0; attempt < 16; attempt++) {
                int candidate = index + attempt;
                BlockPos column = center.func_177982_a(candidate % 4 * 2 - 3,
                        0, candidate / 4 * 2);
                BlockPos foot = SquadTactics.foot(npc, column);
                if (foot != null && used.add(foot)) {
                    slot = foot;
                    index = candidate + 1;
                    break;
                }
            }
            if (slot == null)
                return Collections.emptyMap();
            out.put(npc, slot);
        }
        return out;
    }

    /** Reserves and synchronously assigns every member, or makes no change. */
    public boolean begin(PlanningCommand command, AttackOperation operation,
            AttackOperation.Step step) {
        if (!command.owns(this) || !validate(operation, step).isEmpty())
            return false;
        // Calling begin again for the step already running reports success without reassigning
        // members.
        if (unit.operation != null && unit.operation.equals(operation.id)
                && step.id.equals(unit.step))
            return true;
        if (SquadMission.action(step.action)) {
            if (!SquadMission.validate(world, unit, step).isEmpty())
                return false;
            // The mission path reserves the current roster and hands movement to the SquadMission
            // it creates instead of posting members one by one.
            unit.operation = operation.id;
            unit.step = step.id;
            unit.reserved.clear();
            unit.reserved.addAll(actors());
            unit.status = "in_operation";
            unit.mission = SquadMission.begin(world, unit, step);
            MilitaryOrganization.get(world).func_76185_a();
            return true;
        }
        BlockPos center = step.action == AttackOperation.Action.RETURN
                && !unit.bases.isEmpty() ? unit.bases.get(0).func_177964_d(3)
                : new BlockPos(step.x, step.y, step.z);
        Map<EntityGarrisonNpc, BlockPos> slots = positions(world, actors(), center);
        // positions empties its map on any failure, so a size mismatch means a member could not be
        // placed; this and the busy check run before the unit is touched.
        if (slots.size() != actors().size())
            return false;
        for (EntityGarrisonNpc npc : slots.keySet())
            if (GarrisonPlanning.busy(npc))
                return false;
        unit.mission = null;
        unit.operation = operation.id;
        unit.step = step.id;
        unit.reserved.clear();
        unit.reserved.addAll(actors());
        unit.status = "in_operation";
        MilitaryOrganization.get(world).func_76185_a();
        for (Map.Entry<EntityGarrisonNpc, BlockPos> slot : slots.entrySet()) {
            EntityGarrisonNpc npc = slot.getKey();
            if (!GarrisonPlanning.begin(npc, command, step))
                throw new IllegalStateException(
                        "Validated unit member rejected its command");
            npc.post = slot.getValue();
            npc.order = GarrisonOrder.HOLD;
            // MilitaryTaskStart stores the starting block as a packed long so finished can measure
            // how far each member travelled; GarrisonTimedHold marks HOLD steps.
            NBTTagCompound data = npc.getEntityData();
            data.func_74772_a("GarrisonPlanDestination",
                    slot.getValue().func_177986_g());
            data.func_74757_a("GarrisonTimedHold",
                    step.action == AttackOperation.Action.HOLD);
            data.func_74772_a("MilitaryTaskStart", npc.func_180425_c().func_177986_g());
            npc.changed();
        }
        return true;
    }

    public boolean finished(AttackOperation.Step step) {
        // A completed step keeps reporting true, so repeated polls do no harm; a step the unit is
        // not running reports false.
        if (step.id.equals(unit.completedStep))
            return true;
        if (unit.step == null || !unit.step.equals(step.id))
            return false;
        if (SquadMission.action(step.action)) {
            if (unit.mission == null || !unit.mission.complete)
                return false;
            // Read as losses OR (retreating AND not WITHDRAW): a retreat counts as success only
            // when withdrawal was the order.
            boolean failed = unit.mission.reason.equals("losses")
                    || unit.mission.retreating && step.action != AttackOperation.Action.WITHDRAW;
            if (failed) {
                step.phase = AttackOperation.Phase.FAILED;
                step.reason = "casualties";
                step.completed = world.func_82737_E();
                PlanningWorldData.get(world).func_76185_a();
            } else {
                unit.completedStep = step.id;
                // 64 is 8 squared, so command and TACTICS rewards are granted only when the rally
                // point lay at least 8 blocks from the goal.
                if (unit.mission.rally.func_177951_i(unit.mission.goal) >= 64.0D) {
                    MilitaryOrganization organization = MilitaryOrganization.get(world);
                    organization.rewardCommand(organization.commander(world, unit),
                            unit, world.func_82737_E());
                    for (UUID id : unit.reserved) {
                        Entity entity = world.func_175733_a(id);
                        if (entity instanceof EntityGarrisonNpc) {
                            EntityGarrisonNpc npc = (EntityGarrisonNpc) entity;
                            npc.career().award("service", "movement:" + unit.id,
                                    2, world.func_82737_E(),
                                    SoldierProfile.Skill.TACTICS, npc.role());
                        }
                    }
                }
            }
            // Whether the mission failed or not, the unit is released and every loaded reserved
            // member holds where it now stands and stops its task.
            unit.operation = null;
            unit.status = "ready";
            for (UUID id : unit.reserved) {
                Entity entity = world.func_175733_a(id);
                if (entity instanceof EntityGarrisonNpc) {
                    EntityGarrisonNpc npc = (EntityGarrisonNpc) entity;
                    npc.order = GarrisonOrder.HOLD;
                    npc.post = npc.func_180425_c();
                    npc.militaryStop();
                    npc.changed();
                }
            }
            unit.reserved.clear();
            MilitaryOrganization.get(world).func_76185_a();
            return !failed;
        }
        // Outside missions the step ends only when every reserved member is loaded, alive and
        // reports the step finished; an empty reservation passes at once.
        for (UUID id : unit.reserved) {
            Entity entity = world.func_175733_a(id);
            if (!(entity instanceof EntityGarrisonNpc) || !entity.func_70089_S()
                    || !GarrisonPlanning.finished((EntityGarrisonNpc) entity, step))
                return false;
        }
        Entity commander = MilitaryOrganization.get(world).commander(world, unit);
        boolean moved = false;
        // The cast relies on the loop above having returned unless every reserved id was a live
        // garrison NPC. One reward goes to the commander if any member ended 8 or more blocks from
        // its recorded start.
        for (UUID id : unit.reserved) {
            EntityGarrisonNpc npc = (EntityGarrisonNpc) world.func_175733_a(id);
            moved |= npc.func_174831_c(BlockPos.func_177969_a(
                    npc.getEntityData().func_74763_f("MilitaryTaskStart"))) >= 64.0D;
        }
        if (moved)
            MilitaryOrganization.get(world).rewardCommand(commander, unit,
                    world.func_82737_E());
        unit.completedStep = step.id;
        unit.operation = null;
        unit.status = "ready";
        unit.reserved.clear();
        MilitaryOrganization.get(world).func_76185_a();
        return true;
    }

    /**
     * Only the operation now holding the unit can release it. Unloaded reserved members get no
     * revoke call but are still dropped from the reservation.
     */
    public void revoke(UUID operation) {
        if (!operation.equals(unit.operation))
            return;
        if (unit.mission != null)
            unit.mission.stop(world, unit, "cancelled");
        for (UUID id : unit.reserved) {
            Entity entity = world.func_175733_a(id);
            if (entity instanceof EntityGarrisonNpc)
                GarrisonPlanning.revoke((EntityGarrisonNpc) entity, operation);
        }
        unit.operation = null;
        unit.reserved.clear();
        unit.status = "ready";
        MilitaryOrganization.get(world).func_76185_a();
    }
}
