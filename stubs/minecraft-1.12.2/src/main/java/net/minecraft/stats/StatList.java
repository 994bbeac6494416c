// Stand-in for the host class net.minecraft.stats.StatList: holds only the members this mod calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.item.Item;

public final class StatList {
    private static final Map<Item, StatBase> USED = new HashMap<>();

    private StatList() {}

    /** The "used" statistic of the item. */
    public static synchronized StatBase func_188057_b(Item item) {
        return USED.computeIfAbsent(item, i -> new StatBase("stat.useItem." + i.getRegistryName()));
    }
}
