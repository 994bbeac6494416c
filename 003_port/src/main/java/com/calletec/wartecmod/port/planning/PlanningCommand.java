/*
 * Binds a world, an operation's scope and id, a step id and the step's asset key, so a game object
 * can check whether a planning order still applies to it.
 */
package com.calletec.wartecmod.port.planning;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public final class PlanningCommand {
    public final World world; public final String scope, asset; public final UUID operation, step;
    PlanningCommand(World worldValue, AttackOperation operationValue, AttackOperation.Step stepValue) {
        world = worldValue; scope = operationValue.scope; operation = operationValue.id; step = stepValue.id; asset = stepValue.asset;
    }

    /**
     * True only when the object is in this same World instance, the operation still exists and is
     * RUNNING, the step still exists, the object's registry key equals the step's asset and its
     * scope matches the operation's. An object that is neither an entity nor a tile fails the
     * world check.
     */
    public boolean owns(Object object) {
        World objectWorld = object instanceof Entity ? ((Entity) object).field_70170_p : object instanceof TileEntity ? ((TileEntity) object).func_145831_w() : null;
        String objectAsset = object instanceof Entity ? PlanningAssetRegistry.key((Entity) object) : object instanceof TileEntity ? PlanningAssetRegistry.key((TileEntity) object) : "";
        AttackOperation current = PlanningWorldData.get(world).operations.get(operation);
        return objectWorld == world && current != null && current.state == AttackOperation.State.RUNNING
                && current.step(step) != null && objectAsset.equals(asset)
                && com.calletec.wartecmod.port.planning.PlanningAccessPolicy.same(scope, PlanningAssetRegistry.scope(object));
    }
}
