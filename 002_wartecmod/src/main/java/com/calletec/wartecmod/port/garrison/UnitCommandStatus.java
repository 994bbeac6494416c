/*
 * Builds an NBT summary of whether a unit can be tasked right now. snapshot walks the unit's
 * actors and checks each loaded one twice: unavailable gives a structural block, and
 * UnitEstablishment.personalReason gives readiness advice. The first problem found becomes the
 * single Blocker string. Stage is then chosen from transport, sustainment, operation and busy
 * state, and a paused attack operation overrides it.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.WorldServer;

/**
 * Reports whether a unit and its actors can currently take orders.
 */
public final class UnitCommandStatus {
    private UnitCommandStatus() {}

    /** Returns the reason an actor cannot take an order, or an empty string. */
    public static String unavailable(EntityGarrisonNpc npc) {
        // Checks run in this order and the first match wins, so an actor who is both training and
        // carrying cargo reports "training". Wounds, fatigue and equipment are not checked here;
        // those only appear in the personal advice.
        if (!npc.func_70089_S()) return "dead";
        if (npc.func_175446_cd()) return "disabled";
        if (TrainingAcademy.active(npc) || npc.trainingRole != null || npc.career().course != 0)
            return "training";
        if (BaseConstruction.busy(npc)) return "construction";
        // Either of the two entity flags, or any service target or service block, makes the actor
        // count as crew.
        if (npc.func_184218_aH() || npc.func_184207_aI() || npc.serviceTarget != null
                || npc.serviceBlock != null) return "crew";
        // Anything held in slot 17 counts as carried cargo.
        if (!npc.func_70301_a(17).func_190926_b()) return "cargo";
        // An empty string means no structural block, and snapshot tests this with isEmpty.
        return "";
    }

    /** Summarizes a unit's command state and up to 64 of its actors. */
    public static NBTTagCompound snapshot(WorldServer world, MilitaryOrganization.Unit unit) {
        MilitaryOrganization organization = MilitaryOrganization.get(world);
        NBTTagCompound out = new NBTTagCompound();
        NBTTagList rows = new NBTTagList();
        List<UUID> ids = organization.actors(unit);
        boolean transport = unit.transport != null && unit.transport.active;
        boolean supply = unit.sustainment != null && unit.sustainment.active;
        boolean busy = organization.busy(world, unit);
        // A unit is a leaf only if no unit in the organization names it as parent, which takes a
        // full scan of all units.
        boolean leaf = true;
        // A unit without child units is a leaf.
        for (MilitaryOrganization.Unit child : organization.units.values())
            if (unit.id.equals(child.parent)) { leaf = false; break; }
        // Non-leaf units are blocked by "formation_size" only when FormationOrders.structure
        // returns something. A leaf passes only at SQUAD echelon or below with 1 to 16 actors; it
        // then gets "commander", then "busy", or nothing. A leaf with 20 actors, or one above
        // SQUAD, gets "squad_size".
        String blocker = !leaf ? (FormationOrders.structure(organization, unit).isEmpty()
                ? "" : "formation_size")
                : unit.echelon.ordinal() <= MilitaryOrganization.Echelon.SQUAD.ordinal()
                && !ids.isEmpty() && ids.size() <= 16 ? (organization.commander(world, unit) == null
                ? "commander" : (busy ? "busy" : "")) : "squad_size";
        int ready = 0, blocked = 0;
        for (UUID id : ids) {
            // Actors past the 64th are not listed, and they do not add to Ready or BlockedPaths.
            if (rows.func_74745_c() >= 64) break;
            NBTTagCompound row = new NBTTagCompound();
            row.func_186854_a("Npc", id);
            Entity actor = world.func_175733_a(id);
            // Any id that does not resolve to a loaded garrison NPC is reported as unloaded. Its
            // name comes from the roster, or else from the first 8 characters of the UUID.
            if (!(actor instanceof EntityGarrisonNpc)) {
                NBTTagCompound old = GarrisonData.get(world).roster.get(id);
                row.func_74778_a("Name", old == null ? id.toString().substring(0, 8)
                        : old.func_74779_i("Name"));
                row.func_74778_a("Reason", "unloaded");
                row.func_74778_a("Advice", "unloaded");
                if (blocker.isEmpty()) blocker = "unloaded";
            } else {
                EntityGarrisonNpc npc = (EntityGarrisonNpc) actor;
                // A scope mismatch takes precedence over every reason from unavailable.
                String structural = !unit.scope.equals(npc.scope()) ? "scope" : unavailable(npc);
                String advice = UnitEstablishment.personalReason(npc);
                row.func_74778_a("Name", npc.func_70005_c_());
                row.func_74778_a("Role", npc.role().name());
                row.func_74778_a("Reason", structural);
                row.func_74778_a("Advice", advice);
                row.func_74778_a("Status", npc.status());
                row.func_74778_a("Navigation", npc.getEntityData().func_74779_i("NavState"));
                if (npc.getEntityData().func_74764_b("NavGoal"))
                    row.func_74772_a("Destination", npc.getEntityData().func_74763_f("NavGoal"));
                // An actor counts as ready only if it has no structural block and its personal
                // advice is exactly "ready".
                if (structural.isEmpty() && advice.equals("ready")) ready++;
                if (!structural.isEmpty() && blocker.isEmpty()) blocker = structural;
                if (row.func_74779_i("Navigation").equals("BLOCKED")) blocked++;
            }
            rows.func_74742_a(row);
        }
        // These two checks matter mainly for non-leaf units, because the earlier derivation tests
        // commander and busy only for leaves that pass the size rule.
        if (blocker.isEmpty() && organization.commander(world, unit) == null) blocker = "commander";
        if (blocker.isEmpty() && busy) blocker = "busy";
        // Stage precedence is active transport, then active sustainment, then an operation id,
        // then busy. "ready" needs every actor counted ready, at least one actor and no blocker;
        // anything else is "attention".
        String stage = transport ? (unit.transport.paused ? "paused" : "mission")
                : supply ? (unit.sustainment.paused ? "paused" : "preparing")
                : unit.operation != null ? "mission"
                : busy ? "reserved"
                : ready == ids.size() && !ids.isEmpty() && blocker.isEmpty()
                ? "ready" : "attention";
        AttackOperation operation =
                unit.operation == null ? null : PlanningWorldData.get(world).operations.get(unit.operation);
        // A paused attack operation forces "paused" even when a transport or sustainment stage was
        // picked.
        if (operation != null && operation.state == AttackOperation.State.PAUSED) stage = "paused";
        GarrisonStationTile base = UnitSustainment.station(world, unit);
        out.func_74757_a("BaseBound", base != null);
        out.func_74757_a("StockReady", base != null && UnitSustainment.stock(base,
                unit.scope) != null);
        out.func_74757_a("Leaf", leaf);
        out.func_74768_a("CommandSkill", organization.commandSkill(organization
                .commander(world, unit)));
        if (unit.mission != null) {
            out.func_74768_a("Coordination", unit.mission.coordination);
            out.func_74778_a("Movement", unit.mission.bounding ? "bounding"
                    : unit.mission.contact != null ? "cautious" : "travel");
        }
        out.func_74778_a("Stage", stage);
        out.func_74778_a("Blocker", blocker);
        out.func_74757_a("CanTask", blocker.isEmpty());
        // CanPrepare ignores the blocker, echelon and commander; it needs a leaf with 1 to 16
        // actors that is not busy.
        out.func_74757_a("CanPrepare", leaf && ids.size() > 0 && ids.size() <= 16 && !busy);
        out.func_74757_a("Busy", busy);
        out.func_74757_a("Supply", supply);
        out.func_74757_a("Paused", stage.equals("paused"));
        out.func_74768_a("Ready", ready);
        out.func_74768_a("Total", ids.size());
        out.func_74768_a("BlockedPaths", blocked);
        out.func_74782_a("People", rows);
        return out;
    }
}
