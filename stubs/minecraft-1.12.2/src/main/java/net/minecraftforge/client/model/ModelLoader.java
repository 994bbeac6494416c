// Stand-in for the host class net.minecraftforge.client.model.ModelLoader: holds only the members this mod calls (keeps the model location set for each item and metadata).
package net.minecraftforge.client.model;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.item.Item;
import org.apache.commons.lang3.tuple.Pair;

public final class ModelLoader {
    private static final Map<Pair<Item, Integer>, ModelResourceLocation> CUSTOM = new LinkedHashMap<>();

    private ModelLoader() {}

    public static void setCustomModelResourceLocation(Item item, int meta, ModelResourceLocation model) { CUSTOM.put(Pair.of(item, meta), model); }

}
