/*
 * Drives a reload as a fixed sequence of phases stored in the weapon's state compound, timed
 * against a per-weapon animation length. duration gives that length in seconds. step is called
 * repeatedly with an elapsed count, scales it into animation seconds, and moves the Phase value
 * forward as each weapon-specific threshold passes. Magazines move between the holder and the
 * Magazine and Reserved entries through InfantryWeapons, and clients are told through
 * InfantryEvents.
 */
package com.calletec.wartecmod.port.infantry;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/** Timed magazine swap performed while a weapon reloads. */
public final class ArsenalReload {
    private ArsenalReload() {
    }

    /** Reload animation length in seconds. */
    public static double duration(ItemStack gun, boolean emptyReload) {
        // Only the PKM and the PM differ; every other weapon, launchers included, uses 3.5 or 3.1.
        return gun.func_77973_b() == InfantryContent.PKM ? emptyReload ? 5.8 : 4.9
                : gun.func_77973_b() == InfantryContent.PM ? emptyReload ? 3.4 : 3.0
                : emptyReload ? 3.5 : 3.1;
    }

    /**
     * Advances the reload: phase 0 removes the old magazine and returns it to the holder, phase 1
     * inserts the reserved magazine, phase 2 chambers a round on an empty reload.
     */
    public static void step(EntityLivingBase holder, IInventory inventory, ItemStack gun, int elapsed) {
        NBTTagCompound state = InfantryWeapons.state(gun);
        boolean empty = state.func_74767_n("EmptyReload");
        // Maps elapsed onto the animation clock. With a stored Duration of 60 and an empty AK-74
        // reload of 3.5 s, elapsed 30 gives 30 * 3.5 / 60 = 1.75 s. Math.max keeps a missing or
        // zero Duration from dividing by zero.
        double time = elapsed * duration(gun, empty) / Math.max(1, state.func_74762_e("Duration"));
        boolean pkm = gun.func_77973_b() == InfantryContent.PKM;
        boolean pm = gun.func_77973_b() == InfantryContent.PM;
        boolean aksu = gun.func_77973_b() == InfantryContent.AKSU;
        // Each block checks both its time threshold and the current Phase, so it runs once and
        // only after the previous block. A large jump in elapsed can run several blocks in a
        // single call.
        if (time >= (pkm ? 2.02 : pm ? 0.66 : aksu ? 0.78 : 0.6) && state.func_74762_e("Phase") == 0) {
            ItemStack old = InfantryWeapons.loaded(gun);
            state.func_82580_o("Magazine");
            state.func_74768_a("Phase", 1);
            InfantryWeapons.give(holder, inventory, old);
        }
        if (time >= (pkm ? 3.05 : pm ? 2.0 : aksu ? 2.3 : 2.25) && state.func_74762_e("Phase") == 1) {
            // A missing Reserved entry yields an empty stack, which leaves the weapon with no
            // Magazine entry at all.
            ItemStack reserve = new ItemStack(state.func_74775_l("Reserved"));
            state.func_82580_o("Reserved");
            if (!reserve.func_190926_b()) {
                state.func_74782_a("Magazine", reserve.func_77955_b(new NBTTagCompound()));
            }
            state.func_74768_a("Phase", 2);
            InfantryEvents.broadcast(holder, 6, state.func_74762_e("Shots"));
        }
        // A reload that was not empty stops at Phase 2. Only an empty reload chambers a round and
        // reaches Phase 3, and Phase 3 is set even when the magazine had no rounds.
        if (empty && time >= (pkm ? 5.3 : pm ? 2.52 : aksu ? 3.0 : 2.65) && state.func_74762_e("Phase") == 2) {
            ItemStack magazine = InfantryWeapons.loaded(gun);
            int rounds = InfantryContent.rounds(magazine);
            if (rounds > 0) {
                // Move one round from the magazine into the chamber.
                InfantryContent.setRounds(magazine, rounds - 1);
                // Writes the decremented count back into the Magazine entry, so the stored
                // magazine matches the chambered round.
                state.func_74782_a("Magazine", magazine.func_77955_b(new NBTTagCompound()));
                state.func_74768_a("Chamber", 1);
            }
            state.func_74768_a("Phase", 3);
            InfantryEvents.broadcast(holder, 2, state.func_74762_e("Shots"));
        }
    }
}
