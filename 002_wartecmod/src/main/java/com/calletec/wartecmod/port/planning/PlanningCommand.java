/*
 * Captures the world, scope, operation id, step id and asset key of one step of an
 * AttackOperation, and decides whether a given unit, entity or tile may act under that step.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.garrison.MilitaryUnitAsset;

import java.util.UUID;

import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/** Authorisation snapshot for one step of a running attack operation. */
public final class PlanningCommand {
    public final World world;
    public final String scope, asset;
    public final UUID operation, step;
    PlanningCommand(World world, AttackOperation operation, AttackOperation.Step step) {
        this.world = world; scope = operation.scope; this.operation = operation.id;
        this.step = step.id; asset = step.asset;
    }

    /**
     * The operation is read again from PlanningWorldData on every call, so a state other than
     * RUNNING or a removed step withdraws permission at once. The object must be in the same World
     * instance, match the step's asset key, and have a scope that PlanningAccessPolicy.same
     * accepts. Other object types get a null world and an empty key.
     */
    public boolean owns(Object controlled) {
        World controlledWorld = controlled instanceof MilitaryUnitAsset
            ? ((MilitaryUnitAsset) controlled).world : controlled instanceof net.minecraft.entity.Entity
            ? ((net.minecraft.entity.Entity) controlled).field_70170_p
            : controlled instanceof net.minecraft.tileentity.TileEntity
            ? ((net.minecraft.tileentity.TileEntity) controlled).func_145831_w() : null;
        String key = controlled instanceof MilitaryUnitAsset
            ? ((MilitaryUnitAsset) controlled).key() : controlled instanceof net.minecraft.entity.Entity
            ? PlanningAssetRegistry.key((net.minecraft.entity.Entity) controlled)
            : controlled instanceof net.minecraft.tileentity.TileEntity
            ? PlanningAssetRegistry.key((net.minecraft.tileentity.TileEntity) controlled) : "";
        AttackOperation operation = PlanningWorldData.get(world).operations.get(this.operation);
        boolean matches = key.equals(asset);
        // A garrison NPC can act for a unit step only when that unit is bound to this operation
        // and step and its reserved set holds the NPC's identity value.
        if (!matches && controlled instanceof EntityGarrisonNpc && asset.startsWith("u:")
                && world instanceof WorldServer) {
            Object source = PlanningAssetRegistry.resolve((WorldServer) world, asset);
            if (source instanceof MilitaryUnitAsset) {
                MilitaryUnitAsset unit = (MilitaryUnitAsset) source;
                matches = this.operation.equals(unit.unit.operation) && step.equals(unit.unit.step)
                    && unit.unit.reserved.contains(((net.minecraft.entity.Entity) controlled).func_110124_au());
            }
        }
        return controlledWorld == world && operation != null
            && operation.state == AttackOperation.State.RUNNING
            && operation.step(step) != null && matches
            && PlanningAccessPolicy.same(scope, PlanningAssetRegistry.scope(controlled));
    }
}
