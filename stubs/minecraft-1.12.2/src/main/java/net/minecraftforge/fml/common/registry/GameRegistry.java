// Stand-in for the host class net.minecraftforge.fml.common.registry.GameRegistry: holds only the members this mod calls.
package net.minecraftforge.fml.common.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;

public final class GameRegistry {
    private GameRegistry() {}

    /** Tile entity classes by name, as the host keeps them for saving and loading. */
    public static final Map<ResourceLocation, Class<? extends TileEntity>> TILE_ENTITIES = new LinkedHashMap<>();
    /** Smelting results by input stack. */
    public static final Map<ItemStack, ItemStack> SMELTING = new LinkedHashMap<>();

    public static void registerTileEntity(Class<? extends TileEntity> type, ResourceLocation key) {
        if (TILE_ENTITIES.containsKey(key)) throw new IllegalArgumentException("Attempted to register a tile entity with a duplicate name: " + key);
        TILE_ENTITIES.put(key, type);
    }

    /** A second recipe for a known input is ignored; the first stays. */
    public static void addSmelting(ItemStack input, ItemStack output, float xp) {
        for (ItemStack known : SMELTING.keySet())
            if (ItemStack.func_179545_c(known, input)) return;
        SMELTING.put(input, output);
    }
}
