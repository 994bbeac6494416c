// Stand-in for the host class net.minecraftforge.oredict.OreDictionary: holds only the members this mod calls.
package net.minecraftforge.oredict;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

public final class OreDictionary {
    private static final Map<String, NonNullList<ItemStack>> ORES = new HashMap<>();

    private OreDictionary() {}

    public static synchronized void registerOre(String name, ItemStack stack) { getOres(name).add(stack); }

    public static synchronized NonNullList<ItemStack> getOres(String name) { return ORES.computeIfAbsent(name, n -> NonNullList.func_191196_a()); }
}
