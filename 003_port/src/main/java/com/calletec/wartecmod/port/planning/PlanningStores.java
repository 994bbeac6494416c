/*
 * Copies an item stack that an entity is about to release and, when that entity is tied to an
 * accepted release step of a planned operation, writes a cruise mission aimed at the step's block
 * into the copy. The entity's own NBT names the operation and step. The operation is looked up in
 * the world's planning archive and must share the entity's access scope.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.cruise.CruiseMission;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;

import net.minecraft.item.ItemStack;
import net.minecraft.util.math.Vec3d;

/** Gives stores released by a planned step the target of that step. */
public final class PlanningStores {

    private PlanningStores() {}

    public static ItemStack prepare(EntityWarTechBase source, ItemStack prepared) {
        // On the client world, and for entities not flagged as planning-managed or without a step
        // id, the stack passes through untouched.
        if (source.field_70170_p == null || source.field_70170_p.field_72995_K || !source.getEntityData().func_74767_n("PlanningManaged")
                || !source.getEntityData().func_186855_b("PlanningStep")) return prepared;
        AttackOperation operation = PlanningWorldData.get(source.field_70170_p)
                .operations.get(source.getEntityData().func_186857_a("PlanningOperation"));
        if (operation == null
                || !PlanningAccessPolicy.same(operation.scope, PlanningAccessPolicy.scope(source))) return prepared;
        AttackOperation.Step step = operation.step(source.getEntityData()
                .func_186857_a("PlanningStep"));
        // Only an accepted release step gets a target; otherwise the stack is returned unchanged.
        if (step == null || step.action != AttackOperation.Action.RELEASE
                || step.phase != AttackOperation.Phase.ACCEPTED) return prepared;
        // The mission is written into a copy, so the caller's stack is left as it was.
        ItemStack stack = prepared.func_77946_l();
        CruiseMission mission = new CruiseMission();
        // Adding 0.5 aims at the block centre: a step at (10, 64, -3) gives the target (10.5,
        // 64.5, -2.5) in the entity's dimension.
        mission.setTarget(new Vec3d(step.x + 0.5, step.y + 0.5, step.z + 0.5), source.field_71093_bK);
        mission.writeToStack(stack);
        return stack;
    }
}
