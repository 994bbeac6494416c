/*
 * Checks whether planning stamps still apply and tears down operations. live looks up an operation
 * and a step in the world's planning data, and stampedLive does the same using the
 * PlanningOperation and PlanningStep UUIDs stored on an entity. revoke tells each distinct asset
 * of an operation to drop its planning, then closes the open steps and marks the operation
 * cancelled with a new revision.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechAircraft;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.garrison.GarrisonPlanning;
import com.calletec.wartecmod.port.garrison.MilitaryUnitAsset;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public final class PlanningControl {
    private PlanningControl() {
    }

    /**
     * At the operation level only cancellation is rejected, so operations in any other state pass.
     * The step must exist and must not be uncertain, skipped or failed. An unknown operation or
     * step id returns false.
     */
    public static boolean live(World world, UUID operationId, UUID stepId) {
        AttackOperation operation = PlanningWorldData.get(world).operations.get(operationId);
        AttackOperation.Step step = operation == null ? null : operation.step(stepId);
        return operation != null && operation.state != AttackOperation.State.CANCELLED
                && step != null && step.phase != AttackOperation.Phase.UNCERTAIN
                && step.phase != AttackOperation.Phase.SKIPPED
                && step.phase != AttackOperation.Phase.FAILED;
    }

    /** Entities without a complete planning stamp count as live. */
    public static boolean stampedLive(EntityWarTechBase entity) {
        // An entity carrying only one of the two tags also counts as live.
        NBTTagCompound data = entity.getEntityData();
        return !data.func_186855_b("PlanningOperation") || !data.func_186855_b("PlanningStep")
                || live(entity.field_70170_p, data.func_186857_a("PlanningOperation"), data.func_186857_a("PlanningStep"));
    }

    /** True when the entity is stamped with the given operation. */
    public static boolean matches(EntityWarTechBase entity, UUID operationId) {
        return entity.getEntityData().func_186855_b("PlanningOperation")
                && operationId.equals(entity.getEntityData().func_186857_a("PlanningOperation"));
    }

    /**
     * Each asset is handled once even when several steps use it. Objects whose scope differs from
     * the operation's are skipped, each resolved type has its own revoke call, and returnCarriers
     * reaches only aircraft and UAVs.
     */
    public static void revoke(WorldServer world, AttackOperation operation, boolean returnCarriers) {
        Set<String> seen = new HashSet<String>();
        for (AttackOperation.Step step : operation.steps) if (seen.add(step.asset)) { Object object = PlanningAssetRegistry.resolve(world, step.asset);
                // A key that does not resolve gives a null object here, and that null has an empty
                // scope.
                if (!PlanningAccessPolicy.same(operation.scope, PlanningAssetRegistry.scope(object))) continue;
            if (object instanceof EntityTubeArtillery) ((EntityTubeArtillery) object).revokePlanning(operation.id);
            else if (object instanceof EntityModernVehicle) ((EntityModernVehicle) object).revokePlanning(operation.id);
            else if (object instanceof EntityStrategicTel) ((EntityStrategicTel) object).revokePlanning(operation.id);
            else if (object instanceof TileEntityMissileSilo) ((TileEntityMissileSilo) object).revokePlanning(operation.id);
            else if (object instanceof EntityWarTechAircraft) ((EntityWarTechAircraft) object).revokePlanning(operation.id, returnCarriers);
            else if (object instanceof EntityCustomUav) ((EntityCustomUav) object).revokePlanning(operation.id, returnCarriers);
            else if (object instanceof MilitaryUnitAsset) ((MilitaryUnitAsset) object).revoke(operation.id);
            else if (object instanceof EntityGarrisonNpc) GarrisonPlanning.revoke((EntityGarrisonNpc) object, operation.id);
        }
        long now = world.func_82737_E();
        // Steps that are already terminal keep their phase. Open steps become SKIPPED, with
        // cancelled_partial when anything was emitted, and all of them share one completion tick.
        for (AttackOperation.Step step : operation.steps) if (!step.terminal()) {
            step.phase = AttackOperation.Phase.SKIPPED;
            step.reason = step.emitted > 0 ? "cancelled_partial" : "cancelled";
            step.completed = now;
        }
        operation.state = AttackOperation.State.CANCELLED;
        operation.reason = returnCarriers ? "return_carriers" : "cancelled";
        // The revision rises once for the whole cancellation, after every step has been updated.
        operation.revision++;
        PlanningWorldData.get(world).func_76185_a();
    }
}
