/*
 * Stores and validates a storekeeper's supply route from a parent base to a child base, kept as a
 * compound under BaseSupplyRoute in the NPC's entity data. assign records both base ids and their
 * supply revisions along with the item filter and the reserve. blocker later compares those values
 * with the current bases and with the NPC's stock and post. Items are identified by registry name
 * and metadata through key, which hasItem, choices and surplus all share, so a filter picked from
 * the screen matches stock stacks the same way.
 */
package com.calletec.wartecmod.port.garrison;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

final class BaseSupplyRoute {
    /**
     * Caps how many distinct items are offered to the screen.
     */
    private static final int MAX_CHOICES = 64;
    private static final String DATA = "BaseSupplyRoute";

    private BaseSupplyRoute() {}

    static void assign(EntityGarrisonNpc npc, MilitaryBaseData.Base upstream,
            MilitaryBaseData.Base base, String item, int reserve) {
        // blocker checks the revisions stored here, so any later change to either base's supply
        // revision invalidates the route.
        NBTTagCompound route = new NBTTagCompound();
        route.func_186854_a("From", upstream.id);
        route.func_186854_a("To", base.id);
        route.func_74768_a("FromRevision", upstream.supplyRevision);
        route.func_74768_a("ToRevision", base.supplyRevision);
        route.func_74778_a("Item", item);
        route.func_74768_a("Reserve", reserve);
        npc.getEntityData().func_74782_a(DATA, route);
    }

    static void detach(EntityGarrisonNpc npc) {
        npc.getEntityData().func_82580_o(DATA);
    }

    /**
     * Returns an empty compound when no route is stored, and blocker treats that as no route.
     */
    static NBTTagCompound get(EntityGarrisonNpc npc) {
        return npc.getEntityData().func_74775_l(DATA);
    }

    /**
     * Returns empty when the route is absent or usable, and unloaded when either headquarters is
     * not loaded. Returns supply_route_changed when the bases, the parent link, the scope, the
     * revisions, the stock points or a headquarters no longer match what was assigned.
     */
    static String blocker(EntityGarrisonNpc npc, NBTTagCompound route) {
        if (route.func_82582_d()) return "";
        MilitaryBaseData bases = MilitaryBaseData.get(npc.field_70170_p);
        MilitaryBaseData.Base upstream = bases.bases.get(route.func_186857_a("From"));
        MilitaryBaseData.Base base = bases.bases.get(route.func_186857_a("To"));
        if (upstream == null || base == null || !upstream.id.equals(base.parent)
                || !npc.scope().equals(upstream.scope) || !npc.scope().equals(base.scope)
                || upstream.supplyRevision != route.func_74762_e("FromRevision")
                || base.supplyRevision != route.func_74762_e("ToRevision")
                || upstream.stock == null || base.stock == null
                || !upstream.stock.equals(npc.stock) || !base.stock.equals(npc.post)) return "supply_route_changed";
        if (!npc.field_70170_p.func_175667_e(upstream.headquarters)
                || !npc.field_70170_p.func_175667_e(base.headquarters)) return "unloaded";
        if (!BaseConstruction.headquarters(npc.field_70170_p, upstream)
                || !BaseConstruction.headquarters(npc.field_70170_p, base)) return "supply_route_changed";
        return "";
    }

    /**
     * Empty stacks and unregistered items get an empty key, so they never match a filter and
     * choices skips them.
     */
    static String key(ItemStack stack) {
        return stack.func_190926_b() || stack.func_77973_b().getRegistryName() == null ? ""
                : stack.func_77973_b().getRegistryName() + "/" + stack.func_77960_j();
    }

    static boolean hasItem(IInventory inventory, String item) {
        // An empty filter accepts any item.
        if (item.isEmpty()) return true;
        for (int slot = 0; slot < inventory.func_70302_i_(); slot++)
            if (item.equals(key(inventory.func_70301_a(slot)))) return true;
        return false;
    }

    static NBTTagList choices(IInventory inventory) {
        NBTTagList list = new NBTTagList();
        Set<String> seen = new HashSet<>();
        // Each distinct key is listed once, as a single item with its metadata, and the scan stops
        // after MAX_CHOICES entries.
        for (int slot = 0; slot < inventory.func_70302_i_() && list.func_74745_c() < MAX_CHOICES; slot++) {
            ItemStack stack = inventory.func_70301_a(slot);
            String name = key(stack);
            if (name.isEmpty() || !seen.add(name)) continue;
            NBTTagCompound choice = new NBTTagCompound();
            choice.func_74778_a("Key", name);
            choice.func_74782_a("Item", new ItemStack(stack.func_77973_b(), 1, stack.func_77960_j()).serializeNBT());
            list.func_74742_a(choice);
        }
        return list;
    }

    /**
     * Returns 0 when the filter excludes the stack, the whole stack count when reserve is 0, and
     * otherwise the matching total across source minus reserve. Example: reserve 8 with 20
     * matching items spread over several slots gives 12.
     */
    static int surplus(IInventory source, ItemStack stack, NBTTagCompound route) {
        String filter = route.func_74779_i("Item");
        String name = key(stack);
        if (!filter.isEmpty() && !filter.equals(name)) return 0;
        int reserve = Math.max(0, route.func_74762_e("Reserve"));
        if (reserve == 0) return stack.func_190916_E();
        int count = 0;
        for (int slot = 0; slot < source.func_70302_i_(); slot++) {
            ItemStack item = source.func_70301_a(slot);
            if (ItemStack.func_179545_c(stack, item)) count += item.func_190916_E();
        }
        return Math.max(0, count - reserve);
    }
}
