/*
 * Manages a garrison NPC's weapons across inventory slots 0 to 16, where slot 0 is the active
 * weapon mirrored into the main hand and slots 1 to 16 hold holstered weapons and ammunition. The
 * role rules in specialist, primary, secondary and accepts decide which weapons a role may carry.
 * equip and issueWeapon draw weapons and ammunition from a source inventory, while creative,
 * officerKit and loaded create them outright. activate is the swap into slot 0 used by reload,
 * equip and select, and it sets a 30-tick WeaponSwitchAt cooldown that select respects when
 * choosing a weapon.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.infantry.SupportWeapons;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumHand;

/** NPC weapon-role and reserve-pocket operations. */
public final class NpcLoadout {
    private NpcLoadout() {}


    /** Returns whether the role needs an explicit primary weapon assignment. */
    public static boolean specialist(GarrisonRole role) {
        return role == GarrisonRole.MARKSMAN
                || role == GarrisonRole.GRENADIER
                || role == GarrisonRole.MANPADS;
    }

    /** Returns the role-mandated weapon. */
    public static Item primary(GarrisonRole role) {
        // Any role not named falls to AK74, so a non-null role always gets an item.
        switch (role) {
            case MARKSMAN: return InfantryContent.SVD;
            case GRENADIER: return InfantryContent.RPG;
            case MANPADS: return InfantryContent.IGLA;
            case MACHINE_GUNNER: return InfantryContent.RPK;
            case AMMO_BEARER:
            case PILOT:
            case DRIVER:
            case UAV_OPERATOR:
            case ARTILLERIST:
            case ROCKET_TROOPER: return InfantryContent.AKSU;
            case MEDIC:
            case MECHANIC:
            case STOREKEEPER:
            case SIGNALMAN:
            case BUILDER: return InfantryContent.PM;
            default: return InfantryContent.AK74;
        }
    }

    /** Returns the fixed side-arm policy for specialist roles with one. */
    public static Item secondary(GarrisonRole role) {
        // Other roles get null, which issueWeapon and creative treat as having no side-arm.
        return role == GarrisonRole.MARKSMAN ? InfantryContent.PM
                : role == GarrisonRole.GRENADIER || role == GarrisonRole.MANPADS
                        ? InfantryContent.AKSU : null;
    }

    /** Equips an officer with a loaded AKSU and PM and two spare magazines each. */
    public static void officerKit(EntityGarrisonNpc npc) {
        // Slot 0 holds the AKSU, slot 6 the PM, slots 7-8 two 30-round AKSU magazines and slots
        // 9-10 two 8-round PM magazines, replacing whatever was there.
        npc.func_70299_a(0, loaded(InfantryContent.AKSU));
        npc.func_70299_a(6, loaded(InfantryContent.PM));
        for (int slot = 7; slot < 9; slot++)
            npc.func_70299_a(slot, InfantryContent.magazineFor(
                    new ItemStack(InfantryContent.AKSU), 30));
        for (int slot = 9; slot < 11; slot++)
            npc.func_70299_a(slot, InfantryContent.magazineFor(
                    new ItemStack(InfantryContent.PM), 8));
    }

    /** Whether an item is an acceptable live role weapon. */
    public static boolean accepts(GarrisonRole role, ItemStack gun) {
        if (!InfantryContent.weapon(gun))
            return false;
        if (role == GarrisonRole.MACHINE_GUNNER)
            return Arsenal.machineGun(gun);
        // A specialist needs exactly its primary item; every other role takes any weapon.
        return !specialist(role) || gun.func_77973_b() == primary(role);
    }

    /** Whether an issued weapon may be used by this role for practice. */
    public static boolean practiceWeapon(GarrisonRole role, ItemStack gun) {
        // For roles other than GRENADIER and MANPADS a launcher fails even when accepts would
        // allow it.
        return accepts(role, gun) && (!Arsenal.launcher(gun)
                || role == GarrisonRole.GRENADIER
                || role == GarrisonRole.MANPADS);
    }

    /** Activates a weapon if needed and starts its reload. */
    public static boolean reload(EntityGarrisonNpc npc, ItemStack gun) {
        // The stack is matched by identity, not item type; if it is absent the slot stays -1,
        // activate refuses it and no reload starts.
        if (npc.func_70301_a(0) != gun) {
            int slot = -1;
            for (int index = 1; index < 17; index++)
                if (npc.func_70301_a(index) == gun) {
                    slot = index;
                    break;
                }
            if (!activate(npc, slot))
                return false;
        }
        return InfantryWeapons.reload(npc, npc, gun);
    }

    /** Finds an item anywhere in the weapon and reserve slots. */
    public static int find(EntityGarrisonNpc npc, Item item) {
        if (item == null)
            return -1;
        // Slot 0 is searched first, so a held match wins over holstered copies.
        for (int index = 0; index < 17; index++)
            if (npc.func_70301_a(index).func_77973_b() == item)
                return index;
        return -1;
    }

    /** Returns a specialist's primary weapon wherever it is kept, else the held weapon. */
    public static ItemStack main(EntityGarrisonNpc npc) {
        if (specialist(npc.role())) {
            // Specialists keep their primary tool alive in an inventory slot
            // while the Minecraft main hand temporarily holds a side-arm.
            int specialist = find(npc, primary(npc.role()));
            // A specialist carrying no primary gets the empty stack.
            return specialist < 0 ? ItemStack.field_190927_a : npc.func_70301_a(specialist);
        }
        return npc.func_70301_a(0);
    }

    /** Aggregates all loaded, reserved and pocketed rounds for a weapon. */
    public static int ammunition(EntityGarrisonNpc npc, ItemStack gun) {
        if (gun.func_190926_b())
            return 0;
        int total = InfantryWeapons.ammunition(gun);
        // Rounds come from three places: the gun, the stack stored under Reserved in its state,
        // and compatible items in slots 1-16. Launchers count stack sizes, other weapons the
        // rounds inside magazines.
        ItemStack reserved = new ItemStack(InfantryWeapons.view(gun).func_74775_l("Reserved"));
        total += Arsenal.launcher(gun) ? reserved.func_190916_E()
                : InfantryContent.rounds(reserved);
        for (int i = 1; i < 17; i++)
            if (InfantryContent.compatible(gun, npc.func_70301_a(i)))
                total += Arsenal.launcher(gun) ? npc.func_70301_a(i).func_190916_E()
                        : InfantryContent.rounds(npc.func_70301_a(i));
        return total;
    }

    /** Exchanges a weapon into the actual Minecraft main hand. */
    public static boolean activate(EntityGarrisonNpc npc, int slot) {
        // Slot 0 is rejected because it is already the held slot; a busy outgoing or incoming
        // weapon blocks the swap.
        if (slot < 1 || slot >= 17
                || !InfantryContent.weapon(npc.func_70301_a(slot)))
            return false;
        ItemStack old = npc.func_70301_a(0);
        ItemStack next = npc.func_70301_a(slot);
        if (InfantryWeapons.busy(old) || InfantryWeapons.busy(next))
            return false;
        // The outgoing weapon gets the same holstered update that advanceHolstered applies before
        // it leaves the hand.
        InfantryWeapons.update(npc, npc, old, false);
        npc.func_70299_a(slot, old);
        npc.func_70299_a(0, next);
        // The hand receives a copy, so the hand and slot 0 hold separate stacks.
        npc.func_184611_a(EnumHand.MAIN_HAND, next.func_77946_l());
        npc.setWeaponAim(false);
        npc.getEntityData().func_74772_a("WeaponSwitchAt",
                npc.field_70170_p.func_82737_E() + 30L);
        npc.changed();
        return true;
    }

    /** Transfers one of an item not yet carried from the source into the first free slot. */
    public static boolean issueWeapon(EntityGarrisonNpc npc,
            IInventory source, Item item) {
        // A null item or one already carried is refused, so repeated calls never duplicate a
        // weapon. The first empty slot may be slot 0.
        if (item == null || find(npc, item) >= 0)
            return false;
        int slot = -1;
        for (int i = 0; i < 17; i++)
            if (npc.func_70301_a(i).func_190926_b()) {
                slot = i;
                break;
            }
        if (slot < 0)
            return false;
        // One item is taken from the first source slot holding it; if none does, nothing changes
        // and false is returned.
        for (int source_slot = 0; source_slot < source.func_70302_i_(); source_slot++)
            if (source.func_70301_a(source_slot).func_77973_b() == item) {
                ItemStack paid = source.func_70298_a(source_slot, 1);
                npc.func_70299_a(slot, paid);
                source.func_70296_d();
                npc.func_70296_d();
                return true;
            }
        return false;
    }

    /** Issues the role's fixed tools and tops up its magazine reserve. */
    public static void equip(EntityGarrisonNpc npc, IInventory source, GarrisonRole role) {
        boolean possible = false;
        for (int index = 0; index < 17; index++)
            possible |= accepts(role, npc.func_70301_a(index));
        // The else binds to the inner if: a machine gunner gets a PKM, or an RPK only when no PKM
        // could be issued, and other roles get their primary.
        if (!possible)
            if (role == GarrisonRole.MACHINE_GUNNER && !issueWeapon(npc, source,
                    InfantryContent.PKM))
                issueWeapon(npc, source, InfantryContent.RPK);
            else if (role != GarrisonRole.MACHINE_GUNNER)
                issueWeapon(npc, source, primary(role));
        issueWeapon(npc, source, secondary(role));
        // An unacceptable held weapon is replaced by the first acceptable holstered one;
        // specialists then switch to their exact primary.
        if (!accepts(role, npc.func_70301_a(0)))
            for (int index = 1; index < 17; index++)
                if (accepts(role, npc.func_70301_a(index))) {
                    activate(npc, index);
                    break;
                }
        if (specialist(role)) {
            int primaryWeapon = find(npc, primary(role));
            if (primaryWeapon > 0)
                activate(npc, primaryWeapon);
        }
        // Each carried weapon should have two compatible reserve items in slots 1-16, counted by
        // stack size for launchers and by magazine for other weapons. Below two, one transfer is
        // made from the first compatible source slot holding rounds (any stack for launchers):
        // launchers take up to 2-have, others one magazine. A rifle with no magazines therefore
        // gains one per call.
        for (int index = 0; index < 17; index++) {
            ItemStack gun = npc.func_70301_a(index);
            if (!InfantryContent.weapon(gun))
                continue;
            int have = 0;
            for (int pocket = 1; pocket < 17; pocket++)
                if (InfantryContent.compatible(gun, npc.func_70301_a(pocket)))
                    have += Arsenal.launcher(gun)
                            ? npc.func_70301_a(pocket).func_190916_E() : 1;
            if (have >= 2)
                continue;
            for (int sourceSlot = 0; sourceSlot < source.func_70302_i_(); sourceSlot++) {
                ItemStack candidate = source.func_70301_a(sourceSlot);
                if (InfantryContent.compatible(gun, candidate)
                        && (Arsenal.launcher(gun) || InfantryContent.rounds(candidate) > 0)) {
                    GarrisonTransfer.move(source, sourceSlot, npc,
                            Arsenal.launcher(gun) ? Math.min(2 - have,
                                    candidate.func_190916_E()) : 1);
                    break;
                }
            }
        }
    }

    /** Gives the role's weapons, loaded, with two full magazines each. */
    public static void creative(EntityGarrisonNpc npc) {
        // Marksman example: loaded SVD in slot 0, loaded PM in slot 6, SVD magazines in 7-8 and PM
        // magazines in 9-10. Roles without a side-arm put their two magazines in 6-7. Launchers
        // get a plain magazineFor stack, other weapons a magazine filled to capacity.
        GarrisonRole role = npc.role();
        ItemStack gun = loaded(primary(role));
        npc.func_70299_a(0, gun);
        int slot = 6;
        if (secondary(role) != null)
            npc.func_70299_a(slot++, loaded(secondary(role)));
        for (Item item : new Item[] {primary(role), secondary(role)}) {
            if (item == null)
                continue;
            ItemStack weapon = new ItemStack(item);
            for (int i = 0; i < 2; i++)
                npc.func_70299_a(slot++, Arsenal.launcher(weapon)
                        ? new ItemStack(InfantryContent.magazineFor(weapon))
                        : InfantryContent.magazineFor(weapon, InfantryContent.capacity(weapon)));
        }
    }

    /**
     * One round is chambered and non-launchers get a magazine of capacity minus one, so a 30-round
     * weapon holds 1 plus 29, its full capacity.
     */
    public static ItemStack loaded(Item item) {
        ItemStack gun = new ItemStack(item);
        NBTTagCompound state = InfantryWeapons.state(gun);
        state.func_74768_a("Chamber", 1);
        if (!Arsenal.launcher(gun))
            state.func_74782_a("Magazine", InfantryContent
                    .magazineFor(gun, InfantryContent.capacity(gun) - 1)
                    .func_77955_b(new NBTTagCompound()));
        return gun;
    }

    /** Advances every holstered weapon without touching the held one. */
    public static void advanceHolstered(EntityGarrisonNpc npc) {
        for (int index = 1; index < 17; index++)
            if (InfantryContent.weapon(npc.func_70301_a(index)))
                InfantryWeapons.update(npc, npc, npc.func_70301_a(index), false);
    }

    /** Reflexive draw, weapon choice, and empty-clip reload. */
    public static void select(EntityGarrisonNpc npc) {
        // Nothing changes while the NPC is training or not infantry-ready.
        if (TrainingAcademy.active(npc) || !npc.infantryReady())
            return;
        if (specialist(npc.role())) {
            // recorded is the primary's slot and reserve the side-arm's, each -1 when absent;
            // without a primary no choice is made.
            int recorded = find(npc, primary(npc.role()));
            int reserve = find(npc, secondary(npc.role()));
            if (recorded < 0)
                return;
            ItemStack weapon = npc.func_70301_a(recorded);
            EntityLivingBase target = npc.func_70638_az();
            boolean valid = target != null && target.func_70089_S()
                    && !GarrisonAccess.friendly(npc, target)
                    && npc.func_70685_l(target);
            // close true selects the primary, false the side-arm.
            boolean close;
            if (npc.role() == GarrisonRole.MARKSMAN) {
                // With no valid target the distance is maximal, so the rifle is kept; at 18 blocks
                // a held rifle stays, while a drawn side-arm is kept until the target is beyond
                // 22.
                double distance = valid ? npc.func_70068_e(target) : Double.MAX_VALUE;
                // A held rifle is kept down to a shorter range than is needed
                // to draw it, so the choice does not flip back and forth.
                close = distance > (recorded == 0 ? 14.0D * 14.0D : 22.0D * 22.0D);
            } else {
                // Launchers and manpads are used only against their specialty
                // target and outside a minimum standoff.
                Entity authored = SupportWeapons.specialtyTarget(npc, weapon);
                // Read as (specialty target 12 or more blocks away) OR no valid target, so with
                // nothing to shoot the launcher is chosen.
                close = authored != null && npc.func_70068_e(authored) >= 12.0D * 12.0D
                        || !valid;
            }
            // Ammunition overrides range: an empty primary yields to a side-arm with rounds, and a
            // missing or empty side-arm falls back to the primary.
            if (ammunition(npc, weapon) == 0 && reserve >= 0
                    && ammunition(npc, npc.func_70301_a(reserve)) > 0)
                close = false;
            if (!close && (reserve < 0
                    || ammunition(npc, npc.func_70301_a(reserve)) == 0))
                close = true;
            // By the checks above next is never -1; 0 means the choice is already held, so only a
            // positive slot swaps. A target within 8 blocks overrides the WeaponSwitchAt cooldown.
            int next = close ? recorded : reserve;
            boolean emergency = valid && npc.func_70068_e(target) < 8.0D * 8.0D;
            if (next > 0 && (emergency || npc.field_70170_p.func_82737_E()
                    >= npc.getEntityData().func_74763_f("WeaponSwitchAt")))
                activate(npc, next);
            ItemStack activated = npc.func_70301_a(0);
            // The held weapon reloads only when it has no rounds loaded, is idle and there is no
            // valid target.
            if (!valid && InfantryContent.weapon(activated)
                    && InfantryWeapons.ammunition(activated) == 0
                    && !InfantryWeapons.busy(activated))
                InfantryWeapons.reload(npc, npc, activated);
            return;
        }
        // Switch away from an empty held weapon to a non-launcher that still
        // has ammunition.
        ItemStack current = npc.func_70301_a(0);
        // A switch needs the held weapon to have no rounds anywhere, loaded, reserved or pocketed,
        // to be idle, and the cooldown to have passed.
        if (!InfantryContent.weapon(current)
                || ammunition(npc, current) != 0 || InfantryWeapons.busy(current)
                || npc.field_70170_p.func_82737_E()
                    < npc.getEntityData().func_74763_f("WeaponSwitchAt"))
            return;
        for (int index = 1; index < 17; index++) {
            ItemStack fallback = npc.func_70301_a(index);
            if (InfantryContent.weapon(fallback)
                    && !Arsenal.launcher(fallback)
                    && ammunition(npc, fallback) > 0) {
                activate(npc, index);
                return;
            }
        }
    }
}
