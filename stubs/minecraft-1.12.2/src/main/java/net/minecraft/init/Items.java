// Stand-in for the host class net.minecraft.init.Items: holds only the vanilla items this mod names,
// each registered under its name in ForgeRegistries.ITEMS.
package net.minecraft.init;

import net.minecraft.item.Item;
import net.minecraft.item.ItemFood;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * Creates and registers each listed vanilla item at class load, where Minecraft instead fetches
 * already-registered ones by name.
 */
public final class Items {
    private Items() {}

    public static final Item field_190931_a = reg("air", new Item());
    public static final Item field_151042_j = reg("iron_ingot", new Item());
    public static final Item field_151043_k = reg("gold_ingot", new Item());
    public static final Item field_151055_y = reg("stick", new Item());
    public static final Item field_151016_H = reg("gunpowder", new Item());
    public static final Item field_151025_P = reg("bread", new ItemFood());
    /**
     * Cauldron, repeater, comparator and both doors are plain items here and place nothing when
     * used, unlike Minecraft's, which place their blocks.
     */
    public static final Item field_151066_bu = reg("cauldron", new Item());
    public static final Item field_151069_bo = reg("glass_bottle", new Item());
    public static final Item field_151074_bl = reg("gold_nugget", new Item());
    public static final Item field_151100_aR = reg("dye", new Item().func_77627_a(true));
    public static final Item field_151102_aT = reg("sugar", new Item());
    public static final Item field_151104_aV = reg("bed", new Item().func_77627_a(true).func_77625_d(1));
    public static final Item field_151107_aW = reg("repeater", new Item());
    public static final Item field_151111_aL = reg("compass", new Item().func_77625_d(1));
    public static final Item field_151116_aA = reg("leather", new Item());
    public static final Item field_151121_aF = reg("paper", new Item());
    public static final Item field_151122_aG = reg("book", new Item());
    public static final Item field_151132_bS = reg("comparator", new Item());
    public static final Item field_151137_ax = reg("redstone", new Item());
    public static final Item field_151166_bC = reg("emerald", new Item());
    public static final Item field_179568_as = reg("birch_door", new Item());
    public static final Item field_179570_aq = reg("wooden_door", new Item());
    public static final Item field_191525_da = reg("iron_nugget", new Item());

    private static Item reg(String name, Item item) {
        item.setRegistryName("minecraft", name);
        item.func_77655_b(name);
        ForgeRegistries.ITEMS.register(item);
        return item;
    }
}
