/*
 * Role-specific combat rules for garrison NPCs: whether another garrison NPC counts as a threat,
 * how candidate targets are weighted, when a machine gunner's bipod goes down, and where a
 * marksman steps back to fire from. tick and combat keep timers in the NPC's entity data under
 * BipodStableAt and MarksmanShiftAt, so these keys carry state from one call to the next. combat
 * also spends a GarrisonBudget grant and reserves its spot through SquadTactics before moving.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.infantry.SupportWeapons;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;

public final class NpcRoleTactics {
    private NpcRoleTactics() {}

    /**
     * Only garrison NPCs qualify. Under policy 2 a specialist treats any candidate as a threat
     * when both owner teams are non-empty; otherwise the candidate is a threat when the entity
     * from its func_70638_az is friendly to this NPC.
     */
    public static boolean militaryThreat(EntityGarrisonNpc npc, EntityLivingBase candidate) {
        if (!(candidate instanceof EntityGarrisonNpc)) return false;
        EntityGarrisonNpc other = (EntityGarrisonNpc) candidate;
        if (npc.policy == 2 && NpcLoadout.specialist(npc.role())
            && !npc.getOwnerTeam().isEmpty() && !other.getOwnerTeam().isEmpty()) return true;
        EntityLivingBase focus = other.func_70638_az();
        return focus != null && GarrisonAccess.friendly(npc, focus);
    }

    /**
     * Higher is better: 100 over one plus func_70068_e, so a value of 24 gives 4.0. A candidate
     * whose func_70638_az is this NPC adds 20, and a marksman adds 25 against a machine gunner,
     * observer or marksman.
     */
    public static double targetScore(EntityGarrisonNpc npc, EntityLivingBase candidate) {
        double value = 100.0 / (1.0 + npc.func_70068_e(candidate));
        if (candidate instanceof EntityLiving && ((EntityLiving) candidate).func_70638_az() == npc) value += 20.0;
        if (npc.role() == GarrisonRole.MARKSMAN && candidate instanceof EntityGarrisonNpc) {
            GarrisonRole role = ((EntityGarrisonNpc) candidate).role();
            if (role == GarrisonRole.MACHINE_GUNNER || role == GarrisonRole.OBSERVER || role == GarrisonRole.MARKSMAN) value += 25.0;
        }
        return value;
    }

    public static void tick(EntityGarrisonNpc npc) {
        ItemStack stack = npc.func_70301_a(0);
        if (npc.role() != GarrisonRole.MACHINE_GUNNER || !Arsenal.machineGun(stack)) return;
        // Ready also needs a func_70068_e to the target above 196, and field_70159_w and
        // field_70179_y with squares summing under 0.0004, that is, a combined magnitude below
        // 0.02.
        boolean ready = npc.infantryReady() && npc.func_70638_az() != null && npc.func_70068_e(npc.func_70638_az()) > 196.0
            && npc.field_70122_E && npc.field_70159_w * npc.field_70159_w + npc.field_70179_y * npc.field_70179_y < 0.0004
            && npc.func_70661_as().func_75500_f();
        long time = npc.field_70170_p.func_82737_E();
        // Rewriting BipodStableAt on every unready call restarts the wait, so desired turns true
        // only after ready has held for 20 units of world time; ready from 100 gives true at 120.
        if (!ready) npc.getEntityData().func_74772_a("BipodStableAt", time);
        boolean desired = ready && time - npc.getEntityData().func_74763_f("BipodStableAt") >= 20L;
        // bipod is called only when the stack's Bipod flag differs from desired and the weapon is
        // not busy; func_70095_a still receives desired.
        if (desired != InfantryWeapons.view(stack).func_74767_n("Bipod") && !InfantryWeapons.busy(stack)) InfantryWeapons.bipod(npc, stack);
        npc.func_70095_a(desired);
    }

    public static boolean combat(EntityGarrisonNpc npc, EntityLivingBase target) {
        // GarrisonBudget.take comes last in the short-circuit, so a grant is taken only when the
        // role, order, range and cooldown checks all pass.
        if (npc.role() != GarrisonRole.MARKSMAN || npc.order == GarrisonOrder.HOLD || npc.func_70068_e(target) >= 256.0
            || npc.field_70170_p.func_82737_E() < npc.getEntityData().func_74763_f("MarksmanShiftAt")
            || !GarrisonBudget.take(npc.field_70170_p, true)) return false;
        // The cooldown is set before the search, so a search that finds nothing still waits 50.
        npc.getEntityData().func_74772_a("MarksmanShiftAt", npc.field_70170_p.func_82737_E() + 50L);
        // Unit vector pointing from the target to the NPC.
        Vec3d backward = npc.func_174791_d().func_178788_d(target.func_174791_d()).func_72432_b();
        // score starts at the NPC's own func_70068_e, so a spot is kept only if its func_174831_c
        // from the target exceeds the best found so far.
        BlockPos best = null; double score = npc.func_70068_e(target);
        // For backward (1,0,0), sides 0, -1 and 1 give offsets (5,0), (5,3) and (5,-3) in x and z.
        for (int side : new int[]{0,-1,1}) {
            BlockPos feet = SquadTactics.foot(npc, new BlockPos(npc.field_70165_t + backward.field_72450_a * 5.0 + backward.field_72449_c * side * 3.0, npc.field_70163_u, npc.field_70161_v + backward.field_72449_c * 5.0 - backward.field_72450_a * side * 3.0));
            if (feet == null || !SquadTactics.available(npc, feet)) continue;
            if (npc.order == GarrisonOrder.GUARD && feet.func_177951_i(npc.post) > npc.radius * npc.radius) continue;
            if (npc.order == GarrisonOrder.FOLLOW) { Entity leader = SquadTactics.leader(npc); if (leader == null || leader.func_174831_c(feet) > 64.0) continue; }
            double distance = target.func_174831_c(feet);
            // Sight runs from 1.5 above the block's centre to the target's func_174824_e point.
            if (!(distance > score) || !SupportWeapons.clearRay(npc.field_70170_p, new Vec3d(feet).func_72441_c(.5,1.5,.5), target.func_174824_e(1f))) continue;
            score = distance; best = feet;
        }
        // If the reservation fails, the NPC does not move, yet the cooldown and budget grant are
        // already spent.
        if (best == null || !SquadTactics.reserve(npc, best)) return false;
        npc.militaryMove(best, .8); npc.militaryStatus("contact");
        return true;
    }
}
