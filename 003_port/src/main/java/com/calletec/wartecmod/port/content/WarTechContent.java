package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.port.entity.EntityCustomCruise;
import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntitySiloInterceptor;
import com.calletec.wartecmod.port.entity.EntityStrategicMissile;
import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechAircraft;
import com.calletec.wartecmod.port.entity.EntityWarTechArtilleryProjectile;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.EntityWarTechMissile;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gameplay.TileEntityUavFabricator;
import com.calletec.wartecmod.port.gameplay.TileEntityUavMissionStation;
import com.calletec.wartecmod.port.gameplay.TileEntityPlanningTerminal;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechVisual;
import com.calletec.wartecmod.port.uav.UavPartDefinition;
import com.calletec.wartecmod.port.production.ProductionRecipes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.registry.EntityEntry;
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
    public static final Block LONG_RANGE_COMMUNICATION_MAST = new CommunicationMastBlock();
    public static final Block AIR_RAID_SIREN_RELAY = new AirRaidRelayBlock();
    public static final Block PATRIOT_LAUNCHER = new PortBlock("PatriotLauncher", Material.field_151573_f,
            WarTechCreativeTabs.AIR_DEFENSE, 5.0F, 30.0F, SoundType.field_185852_e);
    public static final Block S400_LAUNCHER = new PortBlock("S400Launcher", Material.field_151573_f,
            WarTechCreativeTabs.AIR_DEFENSE, 5.0F, 30.0F, SoundType.field_185852_e);
    public static final Block PLANNING_TERMINAL = new PlanningTerminalBlock();

    public static final Item SILO_INTERCEPTOR = new SiloInterceptorItem();
    public static final Item WARTECH_IFF_CONFIGURATOR = new IffConfiguratorItem("WarTechIffConfigurator", WarTechCreativeTabs.AIR_DEFENSE);
    public static final Item PANTSIR_30MM_BELT = new PantsirAmmoBeltItem();
    public static final Item ARMOR_STEEL_INGOT = new PortItem("itemIngotArmorSteel", WarTechCreativeTabs.PARTS, 64);

    // Silo and strategic launchers: the build site and the launch core (SiloStructure needs both), the HBM-detonated launcher.
    public static final Block MISSILE_SILO = new SiloBlock(true);
    public static final Block SILO_START = new SiloBlock(false);
    public static final Block BALLISTIC_LAUNCHER = new BallisticLauncherBlock("BallisticLauncher", WarTechCreativeTabs.GEAR);
    public static final Item STRATEGIC_MISSILE = new StrategicMissileItem();

    // Cruise missiles and UAVs.
    public static final Block CRUISE_RAIL = new CruiseLaunchPointBlock(true);
    public static final Block CRUISE_LAUNCHER = new CruiseLaunchPointBlock(false);
    public static final Block UAV_MISSION_STATION = new UavMissionStationBlock();
    public static final Block UAV_FABRICATOR = new UavFabricatorBlock();
    public static final Item S8000_MISSILE = new CruiseMissileItem("S8000Missile");
    public static final Item ASSEMBLED_UAV = new AssembledUavItem();
    public static final Item ASSEMBLED_CRUISE = new CruiseMissileItem("AssembledCruise");

    // Vehicles, deployed from their items, and the rounds they fire.
    public static final Item D30 = vehicle("D30", WarTechEntityProfile.ARTILLERY_D30);
    public static final Item CAESAR = vehicle("Caesar", WarTechEntityProfile.ARTILLERY_CAESAR);
    public static final Item GRAD = vehicle("Grad", WarTechEntityProfile.MODERN_GRAD);
    public static final Item HIMARS = vehicle("Himars", WarTechEntityProfile.MODERN_HIMARS);
    public static final Item URAGAN = vehicle("Uragan", WarTechEntityProfile.MODERN_URAGAN);
    public static final Item SMERCH = vehicle("Smerch", WarTechEntityProfile.MODERN_SMERCH);
    public static final Item BUK_M3 = vehicle("BukM3", WarTechEntityProfile.MODERN_BUK_M3);
    public static final Item OSA = vehicle("Osa", WarTechEntityProfile.MODERN_OSA);
    public static final Item RADAR_9S18 = vehicle("Radar9S18", WarTechEntityProfile.MODERN_RADAR_9S18);
    public static final Item COMMAND_TRUCK = vehicle("CommandTruck", WarTechEntityProfile.COMMAND_TRUCK);
    public static final Item MOBILE_ARTILLERY = vehicle("MobileArtillery", WarTechEntityProfile.MOBILE_ARTILLERY);
    public static final Item MOBILE_AIR_DEFENSE = vehicle("MobileAirDefense", WarTechEntityProfile.MOBILE_AIR_DEFENSE);
    public static final Item GRAD_ROCKET = missile("GradRocket", MissileProfile.GRAD_ROCKET);
    public static final Item HIMARS_ROCKET = missile("HimarsRocket", MissileProfile.HIMARS_ROCKET);
    public static final Item URAGAN_ROCKET = missile("UraganRocket", MissileProfile.URAGAN_ROCKET);
    public static final Item SMERCH_ROCKET = missile("SmerchRocket", MissileProfile.SMERCH_ROCKET);
    public static final Item ITEM_MISSILE_ANTI_AIR_TIER_1 = missile("ItemMissileAntiAirTier1", MissileProfile.ANTI_AIR_TIER_1);
    public static final Item ITEM_MISSILE_ANTI_AIR_TIER_2 = missile("ItemMissileAntiAirTier2", MissileProfile.ANTI_AIR_TIER_2);
    /** Tube artillery shells; the metadata (0-11) picks the shell. */
    public static final Item ARTILLERY_AMMO = new Item().func_77627_a(true).setRegistryName("wartecmod", "artilleryammo").func_77655_b("ArtilleryAmmo").func_77637_a(WarTechCreativeTabs.SUPPORT);

    private static final List<Item> ITEMS = new ArrayList<>();

    private WarTechContent() { }

    private static Item vehicle(String name, WarTechEntityProfile profile) {
        return new DeployableItem(profile).setRegistryName("wartecmod", name.toLowerCase(java.util.Locale.ROOT)).func_77655_b(name).func_77637_a(WarTechCreativeTabs.SUPPORT);
    }

    private static Item missile(String name, MissileProfile profile) {
        return new MissileItem(profile).setRegistryName("wartecmod", name.toLowerCase(java.util.Locale.ROOT)).func_77655_b(name).func_77637_a(WarTechCreativeTabs.AIR_DEFENSE);
    }

    /** Every item registered here, block items included. */
    public static Iterable<Item> getItems() {
        return Collections.unmodifiableList(ITEMS);
    }

    @SubscribeEvent
    public static void blocks(RegistryEvent.Register<Block> event) {
        event.getRegistry().registerAll(SILO_DECK, SILO_LIGHT, LONG_RANGE_COMMUNICATION_MAST_SEGMENT);
        event.getRegistry().registerAll(MISSILE_SILO, SILO_START, BALLISTIC_LAUNCHER);
        GameRegistry.registerTileEntity(TileEntityMissileSilo.class, new ResourceLocation("wartecmod", "missile_silo"));
        event.getRegistry().registerAll(ARMOR_STEEL_BLOCK, INTERCEPTOR_DISPLAY);
        event.getRegistry().registerAll(LONG_RANGE_COMMUNICATION_MAST, AIR_RAID_SIREN_RELAY, PATRIOT_LAUNCHER, S400_LAUNCHER);
        GameRegistry.registerTileEntity(TileEntityWarTechMachine.class, new ResourceLocation("wartecmod", "wartech_machine"));
        GameRegistry.registerTileEntity(TileEntityWarTechVisual.class, new ResourceLocation("wartecmod", "wartech_visual"));
        event.getRegistry().registerAll(CRUISE_RAIL, CRUISE_LAUNCHER, UAV_MISSION_STATION, UAV_FABRICATOR);
        GameRegistry.registerTileEntity(TileEntityCruiseLauncher.class, new ResourceLocation("wartecmod", "cruise_launcher"));
        GameRegistry.registerTileEntity(TileEntityUavMissionStation.class, new ResourceLocation("wartecmod", "uav_mission_station"));
        GameRegistry.registerTileEntity(TileEntityUavFabricator.class, new ResourceLocation("wartecmod", "uav_fabricator"));
        event.getRegistry().register(PLANNING_TERMINAL);
        GameRegistry.registerTileEntity(TileEntityPlanningTerminal.class, new ResourceLocation("wartecmod", "planningterminal"));
    }

    @SubscribeEvent
    public static void items(RegistryEvent.Register<Item> event) {
        ITEMS.add(SILO_INTERCEPTOR);
        ITEMS.add(WARTECH_IFF_CONFIGURATOR);
        ITEMS.add(PANTSIR_30MM_BELT);
        ITEMS.add(ARMOR_STEEL_INGOT);
        for (Item item : new Item[] {D30, CAESAR, GRAD, HIMARS, URAGAN, SMERCH, BUK_M3, OSA, RADAR_9S18, COMMAND_TRUCK, MOBILE_ARTILLERY,
                MOBILE_AIR_DEFENSE, GRAD_ROCKET, HIMARS_ROCKET, URAGAN_ROCKET, SMERCH_ROCKET, ITEM_MISSILE_ANTI_AIR_TIER_1,
                ITEM_MISSILE_ANTI_AIR_TIER_2, ARTILLERY_AMMO}) ITEMS.add(item);
        for (Block block : new Block[] {LONG_RANGE_COMMUNICATION_MAST, AIR_RAID_SIREN_RELAY, PATRIOT_LAUNCHER, S400_LAUNCHER}) ITEMS.add(new ItemBlock(block).setRegistryName(block.getRegistryName()));
        // The segment is placed only by the mast and has no block item.
        for (Block block : new Block[] {SILO_DECK, SILO_LIGHT}) ITEMS.add(new ItemBlock(block).setRegistryName(block.getRegistryName()));
        ITEMS.add(STRATEGIC_MISSILE);
        for (Block block : new Block[] {MISSILE_SILO, SILO_START, BALLISTIC_LAUNCHER}) ITEMS.add(new ItemBlock(block).setRegistryName(block.getRegistryName()));
        for (Block block : new Block[] {ARMOR_STEEL_BLOCK, INTERCEPTOR_DISPLAY}) ITEMS.add(new ItemBlock(block).setRegistryName(block.getRegistryName()));
        ITEMS.add(S8000_MISSILE);
        ITEMS.add(ASSEMBLED_CRUISE);
        ITEMS.add(ASSEMBLED_UAV);
        // One part item per UAV part, found again by the fabricator through its name.
        for (UavPartDefinition part : UavPartDefinition.values())
            ITEMS.add(new PortItem("uav_" + part.name().toLowerCase(java.util.Locale.ROOT), WarTechCreativeTabs.CUSTOM_UAV, 16));
        for (Block block : new Block[] {CRUISE_RAIL, CRUISE_LAUNCHER, UAV_MISSION_STATION, UAV_FABRICATOR}) ITEMS.add(new ItemBlock(block).setRegistryName(block.getRegistryName()));
        ITEMS.add(new ItemBlock(PLANNING_TERMINAL).setRegistryName(PLANNING_TERMINAL.getRegistryName()));
        for (Item item : ITEMS) event.getRegistry().register(item);
    }

    @SubscribeEvent
    public static void strategicEntities(RegistryEvent.Register<EntityEntry> event) {
        event.getRegistry().register(new EntityEntry(EntityStrategicMissile.class, "strategic_missile").setRegistryName("wartecmod", "strategic_missile"));
        event.getRegistry().register(new EntityEntry(EntityStrategicTel.class, "strategic_tel").setRegistryName("wartecmod", "strategic_tel"));
        event.getRegistry().register(new EntityEntry(EntitySiloInterceptor.class, "silo_interceptor").setRegistryName("wartecmod", "silo_interceptor"));
    }

    @SubscribeEvent
    public static void cruiseUavEntities(RegistryEvent.Register<EntityEntry> event) {
        event.getRegistry().register(new EntityEntry(EntityCustomCruise.class, "custom_cruise").setRegistryName("wartecmod", "custom_cruise"));
        event.getRegistry().register(new EntityEntry(EntityCustomUav.class, "custom_uav").setRegistryName("wartecmod", "custom_uav"));
    }

    @SubscribeEvent
    public static void vehicleEntities(RegistryEvent.Register<EntityEntry> event) {
        event.getRegistry().registerAll(
                new EntityEntry(EntityWarTechGroundVehicle.class, "ground_vehicle").setRegistryName("wartecmod", "ground_vehicle"),
                new EntityEntry(EntityTubeArtillery.class, "tube_artillery").setRegistryName("wartecmod", "tube_artillery"),
                new EntityEntry(EntityModernVehicle.class, "modern_vehicle").setRegistryName("wartecmod", "modern_vehicle"),
                new EntityEntry(EntityWarTechMissile.class, "missile").setRegistryName("wartecmod", "missile"),
                new EntityEntry(EntityWarTechArtilleryProjectile.class, "artillery_projectile").setRegistryName("wartecmod", "artillery_projectile"),
                new EntityEntry(EntityWarTechAircraft.class, "aircraft").setRegistryName("wartecmod", "aircraft"));
    }

    /** The production catalog's crafting, pack/unpack, armour-steel and belt-refill recipes. */
    @SubscribeEvent
    public static void recipes(RegistryEvent.Register<IRecipe> event) {
        ProductionRecipes.registerCrafting(event.getRegistry());
    }
}
