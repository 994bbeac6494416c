// Stand-in for the host class net.minecraft.util.CooldownTracker: holds only the members this mod calls.
// Cooldowns are counted against the owner's age in ticks.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntSupplier;
import net.minecraft.item.Item;

public class CooldownTracker {
    private final Map<Item, Integer> until = new HashMap<>();
    private final IntSupplier clock;

    public CooldownTracker(IntSupplier clock) { this.clock = clock; }

    public boolean func_185141_a(Item item) {
        Integer end = until.get(item);
        return end != null && end > clock.getAsInt();
    }

    public void func_185145_a(Item item, int ticks) { until.put(item, clock.getAsInt() + ticks); }
}
