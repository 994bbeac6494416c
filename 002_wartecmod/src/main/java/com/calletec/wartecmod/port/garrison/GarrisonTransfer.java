/*
 * Moves items between two inventories, one source slot at a time. freeSpace estimates how many of
 * a stack a target could take, and move does the transfer by merging into matching stacks and
 * filling empty slots in slot order. Both limit each slot to the smaller of the inventory limit
 * and the item's own stack size, and both skip slots the target rejects for that item.
 */
package com.calletec.wartecmod.port.garrison;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public final class GarrisonTransfer {
    private GarrisonTransfer() {}

    /**
     * Adds up room over accepted slots that are empty or hold the same item with equal tags, and
     * stops once room reaches maximum. For example, with limit 64, maximum 10 and slots holding 60
     * and then nothing, room goes to 4, then 68, and is clamped to 10.
     */
    static int freeSpace(IInventory target, ItemStack stack, int maximum) {
        int room = 0;
        int limit = Math.min(target.func_70297_j_(), stack.func_77976_d());
        for (int i = 0; i < target.func_70302_i_() && room < maximum; i++) {
            if (target.func_94041_b(i, stack)) {
                ItemStack existing = target.func_70301_a(i);
                if (existing.func_190926_b() || ItemStack.func_179545_c(existing, stack) && ItemStack.func_77970_a(existing, stack)) {
                    room += Math.max(0, limit - existing.func_190916_E());
                }
            }
        }
        return Math.min(room, maximum);
    }

    public static int move(IInventory source, int from, IInventory target, int maximum) {
        if (source == target || maximum <= 0 || from < 0 || from >= source.func_70302_i_()) return 0;
        ItemStack input = source.func_70301_a(from);
        if (input.func_190926_b()) return 0;
        int moved = 0;
        for (int i = 0; i < target.func_70302_i_() && moved < maximum && !input.func_190926_b(); i++) {
            if (!target.func_94041_b(i, input)) continue;
            ItemStack existing = target.func_70301_a(i);
            if (!existing.func_190926_b() && (!ItemStack.func_179545_c(existing, input) || !ItemStack.func_77970_a(existing, input))) continue;
            int capacity = Math.min(target.func_70297_j_(), input.func_77976_d()) - (existing.func_190926_b() ? 0 : existing.func_190916_E());
            int count = Math.min(Math.min(capacity, input.func_190916_E()), maximum - moved);
            if (count <= 0) continue;
            ItemStack taken = source.func_70298_a(from, count);
            if (taken.func_190926_b()) continue;
            if (existing.func_190926_b()) target.func_70299_a(i, taken); else { existing.func_190917_f(taken.func_190916_E()); target.func_70296_d(); }
            // Reads the source slot again because the take shrank it; the loop ends once that slot
            // is empty.
            moved += taken.func_190916_E(); input = source.func_70301_a(from);
        }
        return moved;
    }
}
