/*
 * Decides whether an attack step's precondition holds, returning "" when it does and a condition
 * code when it does not. FRESH_INTEL looks up the team's intel cell for the step's chunk, and
 * LINK_READY checks the step's own asset. Any other condition needs every in-scope asset in the
 * step's fleet group to pass ready.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.entity.EntityCustomUav;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldServer;

public final class CommandConditions {
    private CommandConditions() {}
    public static String check(WorldServer world, AttackOperation operation, AttackOperation.Step step, long now) {
        PlanningWorldData data = PlanningWorldData.get(world);
        if (step.condition == AttackOperation.Condition.NONE) return "";
        if (step.condition == AttackOperation.Condition.FRESH_INTEL) {
            TeamIntelData intel = data.intel.get(operation.scope);
            // chunk coordinates packed as (chunkX << 32 | chunkZ)
            long key = ((long) Math.floorDiv(step.x, 16) << 32) | (Math.floorDiv(step.z, 16) & 0xFFFFFFFFL);
            NBTTagCompound cell = intel == null ? null : intel.cells.get(key);
            // Seen must not lie in the future and must be at most intelAge ticks old. With Seen
            // 1000 and intelAge 200, the check passes at now 1100 and fails at now 1300.
            return cell != null && cell.func_74763_f("Seen") <= now && now - cell.func_74763_f("Seen") <= step.intelAge ? "" : "condition_intel";
        }
        if (step.condition == AttackOperation.Condition.LINK_READY) {
            Object unit = PlanningAssetRegistry.resolve(world, step.asset);
            if (unit instanceof EntityCustomUav) {
                // The step is copied through write and read, so setting HOLD, slot and count on
                // the probe leaves the real step unchanged. Only a "link" verdict counts as a
                // failed link.
                AttackOperation.Step probe = AttackOperation.Step.read(step.write());
                probe.action = AttackOperation.Action.HOLD; probe.slot = -1; probe.count = 1;
                return "link".equals(PlanningAssetAdapter.validate(world, operation, probe)) ? "condition_link" : "";
            }
            PlanningAsset a = data.assets.get(step.asset);
            // Non-UAV units need a loaded, in-scope record; defensive assets must also be
            // networked.
            return a != null && a.loaded && PlanningAccessPolicy.same(operation.scope, a.scope) && (!a.defense || a.network) ? "" : "condition_link";
        }
        CommandCenterState center = data.commandCenters.get(operation.scope); int count = 0;
        for (PlanningAsset a : data.assets.values()) {
            if (!PlanningAccessPolicy.same(operation.scope, a.scope)) continue;
            NBTTagCompound meta = center == null ? null : center.fleet.get(a.key);
            // Assets without a fleet entry or with another Group are ignored. One unready member
            // fails the group, and a group with no members fails as well.
            if (meta == null || !step.conditionGroup.equals(meta.func_74779_i("Group"))) continue;
            count++; if (!ready(a)) return "condition_group";
        }
        return count > 0 ? "" : "condition_group";
    }
    /**
     * Ready means loaded, with no readyReason and health above 0 when a capacity is set. It also
     * requires being armed or able to observe, and having at least the launch energy. Air-defence
     * assets additionally need a network and ammo, and the asset must not be in any of the busy or
     * disabled states listed.
     */
    public static boolean ready(PlanningAsset a) {
        if (!a.loaded || !a.readyReason.isEmpty() || a.capacity > 0 && a.health <= 0) return false;
        if (a.attack && a.ammo == 0 && !a.allows(AttackOperation.Action.OBSERVE)) return false;
        if (a.power < CommandCenterService.launchEnergy(a)) return false;
        if ("pvo".equals(a.kind) && (!a.network || a.ammo == 0)) return false;
        if ("empty".equals(a.state) || "offline".equals(a.state) || "no_radar".equals(a.state) || "stowed".equals(a.state)
                || "preparing".equals(a.state) || "reload".equals(a.state) || "firing".equals(a.state) || "off".equals(a.state)) return false;
        return true;
    }
}
