/*
 * Turns a garrison NPC into a planning asset and carries it through one attack-operation step,
 * keeping the step's progress in the entity's persistent NBT data. begin validates the step,
 * records the operation and step ids, action and counters, then sets the NPC's order and post.
 * tick runs on updates: it drops the plan if the operation or step is gone, cancelled, failed or
 * skipped, and otherwise marks the step done on arrival, after any observe wait. work counts
 * service progress for PREPARE steps. finished, busy and reserved read these flags, and revoke
 * clears them and leaves the NPC holding where it stands.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.PlanningAsset;
import com.calletec.wartecmod.port.planning.PlanningAssetRegistry;
import com.calletec.wartecmod.port.planning.PlanningCommand;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;

public final class GarrisonPlanning {
	private GarrisonPlanning() {}

	/**
	 * The 256 range matches the horizontal distance limit in validate. Combat roles are offered
	 * four actions and other roles five.
	 */
	public static PlanningAsset describe(EntityGarrisonNpc npc) {
		PlanningAsset result = new PlanningAsset();
		result.key = PlanningAssetRegistry.key(npc); result.scope = npc.scope(); result.name = npc.func_70005_c_();
		result.kind = "infantry"; result.x = npc.field_70165_t; result.y = npc.field_70163_u; result.z = npc.field_70161_v;
		result.loaded = npc.func_70089_S(); result.dimension = npc.field_71093_bK; result.seen = npc.field_70170_p.func_82737_E();
		result.health = npc.func_110143_aJ(); result.capacity = npc.func_110138_aP(); result.range = 256;
		result.network = true; result.defense = true; result.state = npc.status(); result.readyReason = "";
		// Non-combat roles can additionally prepare (service work)
		result.actions = "TRANSIT,HOLD,RETURN,OBSERVE"
				+ (npc.role().combat() ? "" : ",PREPARE");
		return result;
	}

	/**
	 * Returns an empty string when the step is acceptable, or the first failing reason code,
	 * checked in this order: readiness, allowed action, coordinates (y from 1 to 254 and inside
	 * the world border), then range. For example, an NPC at x=0, z=0 given a HOLD at x=200, z=200
	 * is about 282.8 away and gets "range". PREPARE steps skip the distance check.
	 */
	public static String validate(EntityGarrisonNpc npc, AttackOperation.Step step) {
		if (UnitSustainment.busy(npc) || BaseConstruction.busy(npc) || TrainingAcademy.active(npc)
				|| !npc.func_70089_S() || npc.trainingRole != null || npc.career().course != 0) return "not_ready";
		if (!describe(npc).allows(step.action)) return "unsupported";
		BlockPos target = new BlockPos(step.x, step.y, step.z);
		if (step.y < 1 || step.y > 254 || !npc.field_70170_p.func_175723_af().func_177746_a(target)) return "coordinates";
		if (step.action != AttackOperation.Action.PREPARE && Math.hypot(step.x - npc.field_70165_t, step.z - npc.field_70161_v) > 256.0D) return "range";
		return "";
	}

	public static boolean begin(EntityGarrisonNpc npc, PlanningCommand command, AttackOperation.Step step) {
		if (!command.owns(npc) || !validate(npc, step).isEmpty()) return false;
		NBTTagCompound data = npc.getEntityData();
		// Re-issuing the step already recorded returns true without resetting the counters, so
		// repeated calls do not restart progress.
		if (data.func_186855_b("GarrisonPlanStep") && step.id.equals(data.func_186857_a("GarrisonPlanStep"))) return true;
		data.func_186854_a("GarrisonPlanStep", step.id);
		data.func_186854_a("GarrisonPlanOperation", command.operation);
		data.func_74778_a("GarrisonPlanAction", step.action.name());
		data.func_82580_o("GarrisonPlanDestination");
		// The observe duration is at least 20 ticks: an interval of 5 with a count of 2 gives 10,
		// which is raised to 20.
		data.func_74757_a("GarrisonTimedHold", false); data.func_74757_a("GarrisonPlanDone", false); data.func_74768_a("GarrisonWork", 0); data.func_74768_a("GarrisonWorkGoal", step.count); data.func_74772_a("GarrisonObserveUntil", 0L); data.func_74772_a("GarrisonObserveDuration", Math.max(20, step.interval * step.count));
		// PREPARE maps to SERVICE, RETURN to WITHDRAW, and every other action to HOLD.
		npc.order = step.action == AttackOperation.Action.PREPARE ? GarrisonOrder.SERVICE : step.action == AttackOperation.Action.RETURN ? GarrisonOrder.WITHDRAW : GarrisonOrder.HOLD;
		// PREPARE and RETURN keep the existing post, so only movement-type actions retarget it.
		if (step.action != AttackOperation.Action.PREPARE && step.action != AttackOperation.Action.RETURN) npc.post = new BlockPos(step.x, step.y, step.z);
		npc.changed();
		return true;
	}

	public static boolean tick(EntityGarrisonNpc npc) {
		NBTTagCompound data = npc.getEntityData();
		// Returns false only when the plan was revoked or the operation is paused. It returns true
		// when there is no plan or the step is already done.
		if (!data.func_186855_b("GarrisonPlanOperation") || data.func_74767_n("GarrisonPlanDone")) return true;
		AttackOperation operation = PlanningWorldData.get(npc.field_70170_p).operations.get(data.func_186857_a("GarrisonPlanOperation"));
		AttackOperation.Step step = operation == null ? null : operation.step(data.func_186857_a("GarrisonPlanStep"));
		if (operation == null || !operation.scope.equals(npc.scope()) || step == null || operation.state == AttackOperation.State.CANCELLED || step.phase == AttackOperation.Phase.FAILED || step.phase == AttackOperation.Phase.SKIPPED) {
			revoke(npc); return false;
		}
		if (operation.state == AttackOperation.State.PAUSED) { npc.militaryStop(); return false; }
		if (step.action == AttackOperation.Action.PREPARE) return true;
		// A stored destination wins, then the rest position for RETURN when one is set, and
		// otherwise the post.
		BlockPos target = data.func_74764_b("GarrisonPlanDestination") ? BlockPos.func_177969_a(data.func_74763_f("GarrisonPlanDestination")) : step.action == AttackOperation.Action.RETURN && npc.rest != null ? npc.rest : npc.post;
		// While the distance measure to the target is above 4.0, the step stays in progress.
		if (npc.func_174831_c(target) > 4.0D) return true;
		// Observing or timed holds wait out their duration once the target is reached
		if ((step.action == AttackOperation.Action.OBSERVE || data.func_74767_n("GarrisonTimedHold")) && data.func_74763_f("GarrisonObserveUntil") == 0L) data.func_74772_a("GarrisonObserveUntil", npc.field_70170_p.func_82737_E() + data.func_74763_f("GarrisonObserveDuration"));
		// The zero check above sets the deadline only once, so later ticks compare against the
		// same deadline.
		if ((step.action == AttackOperation.Action.OBSERVE || data.func_74767_n("GarrisonTimedHold")) && npc.field_70170_p.func_82737_E() < data.func_74763_f("GarrisonObserveUntil")) return true;
		data.func_74757_a("GarrisonPlanDone", true);
		return true;
	}

	/**
	 * Counts only toward an unfinished PREPARE step, and negative quantities add nothing. Reaching
	 * the goal marks the step done and switches the NPC to holding at its current position.
	 */
	public static void work(EntityGarrisonNpc npc, int quantity) {
		NBTTagCompound data = npc.getEntityData();
		if (!data.func_186855_b("GarrisonPlanOperation") || data.func_74767_n("GarrisonPlanDone") || !"PREPARE".equals(data.func_74779_i("GarrisonPlanAction"))) return;
		data.func_74768_a("GarrisonWork", data.func_74762_e("GarrisonWork") + Math.max(0, quantity));
		if (data.func_74762_e("GarrisonWork") < data.func_74762_e("GarrisonWorkGoal")) return;
		data.func_74757_a("GarrisonPlanDone", true); npc.order = GarrisonOrder.HOLD; npc.post = npc.func_180425_c(); npc.changed();
	}
	public static boolean finished(EntityGarrisonNpc npc, AttackOperation.Step step) { NBTTagCompound data=npc.getEntityData(); return data.func_186855_b("GarrisonPlanStep") && step.id.equals(data.func_186857_a("GarrisonPlanStep")) && data.func_74767_n("GarrisonPlanDone"); }
	/**
	 * Transport also counts as busy, even with no plan active.
	 */
	public static boolean busy(EntityGarrisonNpc npc) { if (UnitTransport.busy(npc)) return true; NBTTagCompound data=npc.getEntityData(); return data.func_186855_b("GarrisonPlanOperation") && !data.func_74767_n("GarrisonPlanDone"); }
	/**
	 * Also reserved while training or while the NPC's organization unit is busy.
	 */
	public static boolean reserved(EntityGarrisonNpc npc) { if (TrainingAcademy.active(npc) || busy(npc)) return true; MilitaryOrganization organization=MilitaryOrganization.get(npc.field_70170_p); MilitaryOrganization.Unit unit=organization.member(npc.func_110124_au()); return unit != null && organization.busy(npc.field_70170_p, unit); }
	/**
	 * Revokes only when the recorded operation matches the given id.
	 */
	public static void revoke(EntityGarrisonNpc npc, UUID operation) { if (npc.getEntityData().func_186855_b("GarrisonPlanOperation") && operation.equals(npc.getEntityData().func_186857_a("GarrisonPlanOperation"))) revoke(npc); }
	/**
	 * The ids are removed through their Most and Least keys, the two long halves under which the
	 * UUIDs were stored. The action and work counters stay, but work and busy ignore them once the
	 * operation key is gone.
	 */
	public static void revoke(EntityGarrisonNpc npc) { NBTTagCompound data=npc.getEntityData(); data.func_82580_o("GarrisonPlanOperationMost"); data.func_82580_o("GarrisonPlanOperationLeast"); data.func_82580_o("GarrisonPlanStepMost"); data.func_82580_o("GarrisonPlanStepLeast"); data.func_82580_o("GarrisonPlanDestination"); data.func_74757_a("GarrisonTimedHold", false); data.func_74757_a("GarrisonPlanDone", false); npc.order=GarrisonOrder.HOLD; npc.post=npc.func_180425_c(); npc.func_70661_as().func_75499_g(); npc.changed(); }
}
