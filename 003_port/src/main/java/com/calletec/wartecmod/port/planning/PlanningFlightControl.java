/*
 * Keeps a carrier's release plan as tags in its own entity data. gate() writes the step's count,
 * slot and interval along with a hold position. mayRelease() checks those tags before each
 * release, and emitted() pushes the next allowed release tick forward after one; the count itself
 * is decremented, and the hold set at zero, by PlanningHooks.fromSource, which emitted() calls.
 * revoke() freezes the plan, and clear() drops the flags, after which the carrier is no longer
 * gated.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Gates a carrier's releases by the count, slot and interval of its planned
 * step, keeping the state in the carrier's entity data.
 */
public final class PlanningFlightControl
{
    private PlanningFlightControl()
    {
    }

    /**
     * True only while both flags are set; an absent tag reads as false, so an unmanaged carrier
     * never reports holding.
     */
    public static boolean holding(EntityWarTechBase carrier)
    {
        return carrier.getEntityData().func_74767_n("PlanningManaged")
            && carrier.getEntityData().func_74767_n("PlanningHold");
    }

    public static void gate(EntityWarTechBase carrier, PlanningCommand command, AttackOperation.Step step, boolean hold)
    {
        NBTTagCompound nbt = carrier.getEntityData();
        nbt.func_74757_a("PlanningManaged", true);
        nbt.func_74757_a("PlanningHold", hold);
        nbt.func_74757_a("PlanningHolding", false);
        nbt.func_74768_a("PlanningRemaining", step.count);
        nbt.func_74768_a("PlanningSlot", step.slot);
        nbt.func_74768_a("PlanningInterval", step.interval);
        // A next-release tick of 0 lets the first release go at once, since any current tick is at
        // or past it.
        nbt.func_74772_a("PlanningNextRelease", 0L);
        nbt.func_74780_a("PlanningOrbitX", carrier.field_70165_t);
        nbt.func_74780_a("PlanningOrbitZ", carrier.field_70161_v);
        // The orbit altitude is at least 45 above the carrier's target height: at y 60 with a
        // target y of 30 it becomes max(60, 75) = 75.
        nbt.func_74780_a("PlanningOrbitY", Math.max(carrier.field_70163_u, carrier.getTargetY() + 45.0));
        PlanningHooks.command(carrier, command);
    }

    public static boolean mayRelease(EntityWarTechBase carrier, int slot)
    {
        NBTTagCompound nbt = carrier.getEntityData();
        // Carriers without PlanningManaged are never gated.
        if (!nbt.func_74767_n("PlanningManaged")) return true;
        // Every check must pass: a live stamp, no hold, a count left, a matching slot (a negative
        // step slot accepts any slot), and the release tick reached.
        return PlanningControl.stampedLive(carrier) && !nbt.func_74767_n("PlanningHold")
            && nbt.func_74762_e("PlanningRemaining") > 0
            && (nbt.func_74762_e("PlanningSlot") < 0
                || nbt.func_74762_e("PlanningSlot") == slot)
            && carrier.field_70170_p.func_82737_E() >= nbt.func_74763_f("PlanningNextRelease");
    }

    public static void emitted(EntityWarTechBase source, net.minecraft.entity.Entity flight)
    {
        PlanningHooks.fromSource(source, flight);
        // The next release is now plus the interval, floored at 1, so an interval of 0 still
        // spaces releases one tick apart; at tick 100 with an interval of 20, the next release is
        // allowed at 120.
        source.getEntityData().func_74772_a("PlanningNextRelease",
            source.field_70170_p.func_82737_E()
            + Math.max(1, source.getEntityData().func_74762_e("PlanningInterval")));
    }

    /** Stops all further releases from the carrier. */
    public static void revoke(EntityWarTechBase carrier)
    {
        NBTTagCompound nbt = carrier.getEntityData();
        nbt.func_74757_a("PlanningManaged", true);
        nbt.func_74757_a("PlanningHold", true);
        // A remaining count of 0 already blocks mayRelease; the hold flag also keeps holding()
        // true.
        nbt.func_74768_a("PlanningRemaining", 0);
        // Hold at the carrier's current position.
        nbt.func_74780_a("PlanningOrbitX", carrier.field_70165_t);
        nbt.func_74780_a("PlanningOrbitZ", carrier.field_70161_v);
        nbt.func_74780_a("PlanningOrbitY", carrier.field_70163_u);
    }

    /**
     * Remaining, Slot, Interval, NextRelease and the orbit tags stay in place, but with
     * PlanningManaged gone, mayRelease and holding ignore them.
     */
    public static void clear(EntityWarTechBase carrier)
    {
        carrier.getEntityData().func_82580_o("PlanningManaged");
        carrier.getEntityData().func_82580_o("PlanningHold");
        carrier.getEntityData().func_82580_o("PlanningStep");
        carrier.getEntityData().func_82580_o("PlanningOperation");
    }
}
