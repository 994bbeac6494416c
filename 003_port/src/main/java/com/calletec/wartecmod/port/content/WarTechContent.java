package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.port.entity.EntityStrategicMissile;
import com.calletec.wartecmod.port.entity.EntityCustomCruise;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechVisual;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.registry.GameRegistry;

/**
 * The mod's own blocks, items and tile entities outside the garrison, infantry and production
 * sets, registered when the host asks for each registry.
 */
@Mod.EventBusSubscriber(modid = "wartecmod")
public final class WarTechContent {
    public static final Block SILO_DECK = new SiloDecorBlock(false);
    public static final Block SILO_LIGHT = new SiloLightBlock();
    public static final Block LONG_RANGE_COMMUNICATION_MAST_SEGMENT = new CommunicationMastSegmentBlock();
    // Production: the armour-steel block the catalog unpacks into ingots, and the display block an interceptor packs into.
    public static final Block ARMOR_STEEL_BLOCK = new Block(Material.field_151573_f).func_149711_c(5.0F).func_149752_b(10.0F)
            .func_149663_c("blockArmorSteel").func_149647_a(WarTechCreativeTabs.PARTS).setRegistryName("wartecmod", "blockarmorsteel");
    public static final Block INTERCEPTOR_DISPLAY = new LegacyDecorationBlock("decoblock_interceptor", Material.field_151573_f, WarTechCreativeTabs.AIR_DEFENSE, SoundType.field_185852_e);

    public static final Item SILO_INTERCEPTOR = new SiloInterceptorItem();
    public static final Item WARTECH_IFF_CONFIGURATOR = new IffConfiguratorItem("WarTechIffConfigurator", WarTechCreativeTabs.AIR_DEFENSE);
    public static final Item PANTSIR_30MM_BELT = new PantsirAmmoBeltItem();
    public static final Item ARMOR_STEEL_INGOT = new PortItem("itemIngotArmorSteel", WarTechCreativeTabs.PARTS, 64);

    // Silo and strategic launchers.
    public static final Item STRATEGIC_MISSILE = new StrategicMissileItem();

    // Cruise missiles and UAVs.
    public static final Item S8000_MISSILE = new CruiseMissileItem("S8000Missile");
    public static final Item ASSEMBLED_CRUISE = new CruiseMissileItem("AssembledCruise");

    private static final List<Item> ITEMS = new ArrayList<>();

    private WarTechContent() { }

    /** Every item registered here, block items included. */
    public static Iterable<Item> getItems() {
        return Collections.unmodifiableList(ITEMS);
    }

    @SubscribeEvent
    public static void blocks(RegistryEvent.Register<Block> event) {
        event.getRegistry().registerAll(SILO_DECK, SILO_LIGHT, LONG_RANGE_COMMUNICATION_MAST_SEGMENT);
        event.getRegistry().registerAll(ARMOR_STEEL_BLOCK, INTERCEPTOR_DISPLAY);
        GameRegistry.registerTileEntity(TileEntityWarTechVisual.class, new ResourceLocation("wartecmod", "wartech_visual"));
    }

    @SubscribeEvent
    public static void items(RegistryEvent.Register<Item> event) {
        ITEMS.add(SILO_INTERCEPTOR);
        ITEMS.add(WARTECH_IFF_CONFIGURATOR);
        ITEMS.add(PANTSIR_30MM_BELT);
        ITEMS.add(ARMOR_STEEL_INGOT);
        // The segment is placed only by the mast and has no block item.
        for (Block block : new Block[] {SILO_DECK, SILO_LIGHT}) ITEMS.add(new ItemBlock(block).setRegistryName(block.getRegistryName()));
        ITEMS.add(STRATEGIC_MISSILE);
        for (Block block : new Block[] {ARMOR_STEEL_BLOCK, INTERCEPTOR_DISPLAY}) ITEMS.add(new ItemBlock(block).setRegistryName(block.getRegistryName()));
        ITEMS.add(S8000_MISSILE);
        ITEMS.add(ASSEMBLED_CRUISE);
        for (Item item : ITEMS) event.getRegistry().register(item);
    }

    @SubscribeEvent
    public static void strategicEntities(RegistryEvent.Register<EntityEntry> event) {
        event.getRegistry().register(new EntityEntry(EntityStrategicMissile.class, "strategic_missile").setRegistryName("wartecmod", "strategic_missile"));
    }

    @SubscribeEvent
    public static void cruiseUavEntities(RegistryEvent.Register<EntityEntry> event) {
        event.getRegistry().register(new EntityEntry(EntityCustomCruise.class, "custom_cruise").setRegistryName("wartecmod", "custom_cruise"));
    }
}
