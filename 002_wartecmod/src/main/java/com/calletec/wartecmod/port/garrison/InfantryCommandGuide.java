/*
 * Picks the next command step for a unit from flags in its NBT, checking them in priority order so
 * earlier conditions win, and range-checks task parameters.
 */
package com.calletec.wartecmod.port.garrison;

import net.minecraft.nbt.NBTTagCompound;

public final class InfantryCommandGuide {
    private InfantryCommandGuide() {}
    public static String next(NBTTagCompound unit) {
        NBTTagCompound c = unit.func_74775_l("Command");
        if (!unit.func_186855_b("Id")) return "select";
        if (!unit.func_74767_n("MayOrder")) return "observer";
        if (c.func_74767_n("Busy")) return "reports";
        if (c.func_74762_e("Total") == 0 || c.func_74779_i("Blocker").equals("commander")) return "setup";
        if (!c.func_74779_i("Blocker").isEmpty()) return "people";
        if (c.func_74764_b("Leaf") && !c.func_74767_n("Leaf")) return "task";
        // When fewer than Total are Ready, returns "prepare" only if BaseBound and StockReady are
        // both set, and "base" otherwise.
        if (c.func_74762_e("Ready") < c.func_74762_e("Total")) return c.func_74767_n("BaseBound") && c.func_74767_n("StockReady") ? "prepare" : "base";
        return "task";
    }
    public static boolean validTask(int seconds, int radius, int loss) { return seconds >= 5 && seconds <= 300 && radius >= 4 && radius <= 24 && loss >= 25 && loss <= 100; }
}
