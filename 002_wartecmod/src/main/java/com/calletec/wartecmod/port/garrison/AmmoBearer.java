/*
 * Lets garrison NPCs in the AMMO_BEARER role carry spare ammunition for the other members of their
 * own unit. stock pulls one compatible item from a container for the first teammate the bearer
 * carries fewer than two for. tick runs on a staggered twenty-tick schedule and hands a single
 * item to the first teammate that transfer accepts, and transfer holds the range, sight, unit and
 * need checks. Slots 1 to 16 hold the carried stock. Items compatible with whatever sits in the
 * bearer's slot 0 are never handed over, and stock skips teammates whose magazine matches slot 0.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.SupportWeapons;

import java.util.UUID;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

/** Shares spare ammunition with nearby members of the same unit. */
public final class AmmoBearer {
    private AmmoBearer() {}

    /**
     * Returns what GarrisonTransfer.move reports for one item, or 0 when any check fails or
     * nothing suitable is carried.
     */
    public static int transfer(EntityGarrisonNpc bearer, EntityGarrisonNpc recipient) {
        // Refused when field_72995_K is set, across worlds or scopes, or when the recipient fails
        // func_70089_S. Also refused beyond the 9.0 limit of func_70068_e, or when
        // SupportWeapons.clearRay fails between the two positions.
        if (bearer == recipient || bearer.role() != GarrisonRole.AMMO_BEARER
                || bearer.field_70170_p.field_72995_K || bearer.field_70170_p != recipient.field_70170_p
                || !bearer.scope().equals(recipient.scope())
                || !recipient.func_70089_S() || bearer.func_70068_e(recipient) > 9.0
                || !SupportWeapons.clearRay(bearer.field_70170_p, bearer.func_174824_e(1.0F), recipient.func_174824_e(1.0F)))
            return 0;
        MilitaryOrganization org = MilitaryOrganization.get(bearer.field_70170_p);
        MilitaryOrganization.Unit transportUnit = org.member(bearer.func_110124_au());
        MilitaryOrganization.Unit gunUnit = org.member(recipient.func_110124_au());
        // Both must be direct members of the very same unit; a bearer outside any unit gives
        // nothing.
        if (transportUnit == null || transportUnit != gunUnit) return 0;
        ItemStack gun = NpcLoadout.main(recipient);
        // The recipient needs a weapon and less than two full loads; e.g. a capacity of 30 stops
        // transfers once its ammunition reaches 60.
        if (!InfantryContent.weapon(gun)
                || NpcLoadout.ammunition(recipient, gun) >= InfantryContent.capacity(gun) * 2)
            return 0;
        // Only the first suitable item in slots 1 to 16 is moved; for a weapon that is not a
        // launcher the item must also hold rounds above zero.
        for (int slot = 1; slot < 17; slot++) {
            ItemStack carried = bearer.func_70301_a(slot);
            if (InfantryContent.compatible(gun, carried) && (Arsenal.launcher(gun)
                    || InfantryContent.rounds(carried) > 0)
                    && !InfantryContent.compatible(bearer.func_70301_a(0), carried))
                return GarrisonTransfer.move(bearer, slot, recipient, 1);
        }
        return 0;
    }

    /** Takes one compatible item from the source for the first unit member the bearer carries fewer than two for. */
    public static void stock(EntityGarrisonNpc bearer, IInventory source) {
        if (bearer.role() != GarrisonRole.AMMO_BEARER) return;
        MilitaryOrganization org = MilitaryOrganization.get(bearer.field_70170_p);
        MilitaryOrganization.Unit unit = org.member(bearer.func_110124_au());
        if (unit == null) return;
        for (UUID id : unit.members) {
            net.minecraft.entity.Entity listed = ((net.minecraft.world.WorldServer) bearer.field_70170_p)
                    .func_175733_a(id);
            if (!(listed instanceof EntityGarrisonNpc) || listed == bearer
                    || !bearer.scope().equals(((EntityGarrisonNpc) listed).scope()))
                continue;
            ItemStack gun = NpcLoadout.main((EntityGarrisonNpc) listed);
            if (!InfantryContent.weapon(gun) || InfantryContent.compatible(bearer.func_70301_a(0),
                    new ItemStack(InfantryContent.magazineFor(gun))))
                continue;
            // For launchers every item in a matching stack counts, otherwise each matching slot
            // counts as one; e.g. two partly used magazines already reach the limit of 2.
            int carried = 0;
            for (int i = 1; i < 17; i++)
                if (InfantryContent.compatible(gun, bearer.func_70301_a(i)))
                    carried += Arsenal.launcher(gun) ? bearer.func_70301_a(i).func_190916_E() : 1;
            if (carried >= 2) continue;
            // Returns after the first successful move, so one call stocks at most one item for one
            // teammate.
            for (int s = 0; s < source.func_70302_i_(); s++)
                if (InfantryContent.compatible(gun, source.func_70301_a(s))
                        && (Arsenal.launcher(gun) || InfantryContent.rounds(source.func_70301_a(s)) > 0)
                        && GarrisonTransfer.move(source, s, bearer, 1) > 0)
                    return;
        }
    }

    /** Hands ammunition to one unit member about once each second. */
    public static void tick(EntityGarrisonNpc bearer) {
        // The modulo of 20 lets each bearer act on one tick in twenty, offset per bearer by
        // func_145782_y. GarrisonBudget.take is only consulted once the other conditions pass.
        if (bearer.role() != GarrisonRole.AMMO_BEARER || !bearer.infantryReady()
                || (bearer.field_70173_aa + bearer.func_145782_y()) % 20 != 0
                || !GarrisonBudget.take(bearer.field_70170_p, false)) return;
        MilitaryOrganization org = MilitaryOrganization.get(bearer.field_70170_p);
        MilitaryOrganization.Unit unit = org.member(bearer.func_110124_au());
        if (unit == null) return;
        for (UUID id : unit.members) {
            net.minecraft.entity.Entity candidate = ((net.minecraft.world.WorldServer) bearer.field_70170_p)
                    .func_175733_a(id);
            // The first teammate that receives anything ends this tick; both NPCs are marked
            // changed and the bearer gets serviceGain(1).
            if (candidate instanceof EntityGarrisonNpc && candidate != bearer
                    && transfer(bearer, (EntityGarrisonNpc) candidate) > 0) {
                bearer.func_184609_a(net.minecraft.util.EnumHand.MAIN_HAND);
                bearer.serviceGain(1);
                bearer.changed();
                ((EntityGarrisonNpc) candidate).changed();
                return;
            }
        }
    }
}
