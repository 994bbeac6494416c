// Stand-in for the host class net.minecraftforge.fml.common.registry.ForgeRegistries: holds only the members this mod calls.
package net.minecraftforge.fml.common.registry;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.registries.IForgeRegistry;

public final class ForgeRegistries {
    private ForgeRegistries() {}

    /**
     * Each registry here is a new standalone Simple instance; in Forge these fields come from its
     * registry manager.
     */
    public static final IForgeRegistry<Block> BLOCKS = new IForgeRegistry.Simple<>(Block.class);
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry.Simple<>(Item.class);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new IForgeRegistry.Simple<>(SoundEvent.class);
    public static final IForgeRegistry<IRecipe> RECIPES = new IForgeRegistry.Simple<>(IRecipe.class);
    public static final IForgeRegistry<EntityEntry> ENTITIES = new IForgeRegistry.Simple<>(EntityEntry.class);
}
