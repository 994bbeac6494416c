/*
 * Declares every deferred register under the wartecmod namespace and fills them from
 * WarTechCatalog definitions in the static initializer: items, missile and vehicle entity types,
 * blocks with their block items, one shared block entity type, menus, sounds and creative tabs.
 * The public maps, keyed by catalog id, let other code look up registry objects, for example the
 * target_finder lookup used by the designator check. Static fields run in textual order, so sounds
 * and menus are registered before the static block, and the tab fields are assigned at its end.
 * The register suppliers run later, at registry time, so the maps and MACHINE_BLOCKS must be fully
 * populated before register(modBus) lets those suppliers fire.
 */
package com.calletec.reforged.content;

import com.calletec.reforged.block.WarMachineBlock;
import com.calletec.reforged.block.entity.WarMachineBlockEntity;
import com.calletec.reforged.entity.WarMissileEntity;
import com.calletec.reforged.entity.WarVehicleEntity;
import com.calletec.reforged.item.MissileItem;
import com.calletec.reforged.item.VehicleBatteryItem;
import com.calletec.reforged.item.VehicleItem;
import com.calletec.reforged.item.WarBlockItem;
import com.calletec.reforged.item.WarToolItem;
import com.calletec.reforged.menu.WarMachineMenu;
import com.calletec.reforged.menu.WarVehicleMenu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModContent {
    /**
     * Every register uses wartecmod, the same namespace that sound(), acceptBlocks and the blocks
     * tab build their ResourceLocations from.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wartecmod");
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "wartecmod");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wartecmod");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "wartecmod");
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "wartecmod");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "wartecmod");
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "wartecmod");

    /**
     * LinkedHashMaps keep catalog insertion order, and the tab fillers iterate them, so creative
     * tab order follows the catalog.
     */
    public static final Map<String, RegistryObject<Item>> SIMPLE_ITEMS = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Item>> MISSILE_ITEMS = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Item>> VEHICLE_ITEMS = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Block>> BLOCK_OBJECTS = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<EntityType<WarMissileEntity>>> MISSILE_ENTITIES = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<EntityType<WarVehicleEntity>>> VEHICLE_ENTITIES = new LinkedHashMap<>();
    /**
     * Holds only the non-simple blocks; the war_machine block entity supplier reads this list when
     * it runs, not when it is declared.
     */
    private static final List<RegistryObject<Block>> MACHINE_BLOCKS = new ArrayList<>();

    /**
     * These initializers run before the static block because static fields and blocks run in
     * textual order; each call registers one sound under its own id.
     */
    public static final RegistryObject<SoundEvent> MISSILE_TAKEOFF = sound("missile_takeoff");
    public static final RegistryObject<SoundEvent> MISSILE_ENGINE = sound("missile_engine");
    public static final RegistryObject<SoundEvent> BALLISTIC_TAKEOFF = sound("ballistic_takeoff");
    public static final RegistryObject<SoundEvent> IMPACT = sound("impact");
    public static final RegistryObject<SoundEvent> INTERCEPT = sound("intercept");
    public static final RegistryObject<SoundEvent> AIRCRAFT_JET_LOOP = sound("aircraft_jet_loop");
    public static final RegistryObject<SoundEvent> AIRCRAFT_PROP_LOOP = sound("aircraft_prop_loop");
    public static final RegistryObject<SoundEvent> AIRCRAFT_TAKEOFF = sound("aircraft_takeoff");
    public static final RegistryObject<SoundEvent> BOMB_RELEASE = sound("bomb_release");
    public static final RegistryObject<SoundEvent> ROCKET_LAUNCH = sound("rocket_launch");
    public static final RegistryObject<SoundEvent> HEAVY_EXPLOSION = sound("heavy_explosion");

    /**
     * Assigned in the static block only after every machine block has been added to
     * MACHINE_BLOCKS.
     */
    public static final RegistryObject<BlockEntityType<WarMachineBlockEntity>> MACHINE_BLOCK_ENTITY;
    /**
     * Each client-side factory reads one value from the extra data buffer, so the server must
     * write a matching value when it opens the menu.
     */
    public static final RegistryObject<MenuType<WarMachineMenu>> MACHINE_MENU = MENUS.register("war_machine",
            () -> IForgeMenuType.create((id, inv, data) -> new WarMachineMenu(id, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<WarVehicleMenu>> VEHICLE_MENU = MENUS.register("war_vehicle",
            () -> IForgeMenuType.create((id, inv, data) -> new WarVehicleMenu(id, inv, data.m_130242_())));

    public static final RegistryObject<CreativeModeTab> MISSILES_TAB;
    public static final RegistryObject<CreativeModeTab> PARTS_TAB;
    public static final RegistryObject<CreativeModeTab> BLOCKS_TAB;
    public static final RegistryObject<CreativeModeTab> DEFENSE_TAB;
    public static final RegistryObject<CreativeModeTab> AVIATION_TAB;
    public static final RegistryObject<CreativeModeTab> SUPPORT_TAB;
    public static final RegistryObject<CreativeModeTab> CONSUMABLES_TAB;

    private ModContent() {
    }

    /**
     * Attaches every register to the mod event bus, which is what makes the queued suppliers run;
     * blocks are attached before items.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        SOUNDS.register(modBus);
        MENUS.register(modBus);
        TABS.register(modBus);
    }

    static {
        for (WarTechCatalog.SimpleItemDef def : WarTechCatalog.simpleItems()) {
            // The item is built lazily by createSimpleItem when the registry fires, not during
            // class loading.
            SIMPLE_ITEMS.put(def.id(), ITEMS.register(def.id(), () -> createSimpleItem(def)));
        }

        // Each missile definition yields an item and an entity type that share the same id. Bombs
        // get a 0.55 by 0.55 hitbox and other missiles 0.38; a range above 1000 gives a tracking
        // range of 32, otherwise 16, so a range of 1500 gives 32 and exactly 1000 gives 16.
        for (WarTechCatalog.MissileDef def : WarTechCatalog.missiles()) {
            MISSILE_ITEMS.put(def.id(), ITEMS.register(def.id(), () -> new MissileItem(def)));
            RegistryObject<EntityType<WarMissileEntity>> entity = ENTITIES.register(def.id(),
                    () -> EntityType.Builder.<WarMissileEntity>m_20704_((type, level) -> new WarMissileEntity(type, level, def.id()), MobCategory.MISC)
                            .m_20699_(def.isBomb() ? 0.55F : 0.38F, def.isBomb() ? 0.55F : 0.38F)
                            .m_20702_(def.range() > 1000 ? 32 : 16)
                            .m_20717_(1)
                            .setShouldReceiveVelocityUpdates(true)
                            .m_20712_(def.id()));
            MISSILE_ENTITIES.put(def.id(), entity);
        }

        // Aircraft get a 3.8 wide by 1.4 tall box and other vehicles 2.8 by 2.5; the tracking
        // range is 64 only when the range exceeds 2000, otherwise 24.
        for (WarTechCatalog.VehicleDef def : WarTechCatalog.vehicles()) {
            VEHICLE_ITEMS.put(def.id(), ITEMS.register(def.id(), () -> new VehicleItem(def)));
            RegistryObject<EntityType<WarVehicleEntity>> entity = ENTITIES.register(def.id(),
                    () -> EntityType.Builder.<WarVehicleEntity>m_20704_((type, level) -> new WarVehicleEntity(type, level, def.id()), MobCategory.MISC)
                            .m_20699_(def.isAircraft() ? 3.8F : 2.8F, def.isAircraft() ? 1.4F : 2.5F)
                            .m_20702_(def.range() > 2000 ? 64 : 24)
                            .m_20717_(1)
                            .setShouldReceiveVelocityUpdates(true)
                            .m_20712_(def.id()));
            VEHICLE_ENTITIES.put(def.id(), entity);
        }

        for (WarTechCatalog.BlockDef def : WarTechCatalog.blocks()) {
            // Every block definition also registers a block item with the same id; WarBlockItem is
            // used only when the definition has a model. The item supplier calls block.get(),
            // which relies on blocks being registered before items.
            RegistryObject<Block> block = BLOCKS.register(def.id(), () -> createBlock(def));
            BLOCK_OBJECTS.put(def.id(), block);
            // Non-simple blocks are the ones built as WarMachineBlock, and all of them share the
            // one war_machine block entity type.
            if (!def.isSimple()) {
                MACHINE_BLOCKS.add(block);
            }
            ITEMS.register(def.id(), () -> def.hasModel()
                    ? new WarBlockItem(block.get(), def, new Item.Properties())
                    : new BlockItem(block.get(), new Item.Properties()));
        }

        // The valid-block array is built from MACHINE_BLOCKS when the supplier runs, so every
        // machine block must already be registered and in the list by then.
        MACHINE_BLOCK_ENTITY = BLOCK_ENTITIES.register("war_machine",
                () -> BlockEntityType.Builder.m_155273_(WarMachineBlockEntity::new, MACHINE_BLOCKS.stream().map(RegistryObject::get).toArray(Block[]::new))
                        .m_58966_(null));

        // The missiles tab lists every missile item in catalog order except those whose definition
        // is hidden.
        MISSILES_TAB = tab("missiles", "WarTech Missiles", () -> MISSILE_ITEMS.get("cruise_missile_he").get(),
                output -> MISSILE_ITEMS.forEach((id, item) -> {
                    if (!WarTechCatalog.missile(id).isHidden()) {
                        output.m_246326_(item.get());
                    }
                }));
        // The parts tab drops items with food or tool data and any id containing flare or belt.
        // Each id is matched back to its definition by a linear search, which throws if the id is
        // not found in the catalog list.
        PARTS_TAB = tab("parts", "WarTech Resources and Parts", () -> SIMPLE_ITEMS.get("guidance_system_tier_4").get(),
                output -> SIMPLE_ITEMS.forEach((id, item) -> {
                    WarTechCatalog.SimpleItemDef def = WarTechCatalog.simpleItems().stream().filter(value -> value.id().equals(id)).findFirst().orElseThrow();
                    if (def.food() == null && def.tool() == null && !id.contains("flare") && !id.contains("belt")) {
                        output.m_246326_(item.get());
                    }
                }));
        // The icon is found by scanning the registered item entries for the path armor_steel_block
        // and throws if no entry matches; the filler lists non-hidden blocks through a registry
        // lookup by id.
        BLOCKS_TAB = tab("blocks", "WarTech Blocks", () -> ITEMS.getEntries().stream().filter(entry -> entry.getId().m_135815_().equals("armor_steel_block")).findFirst().orElseThrow().get(),
                output -> WarTechCatalog.blocks().forEach(def -> {
                    if (!def.isHidden()) {
                        output.m_246326_(ForgeRegistries.ITEMS.getValue(new ResourceLocation("wartecmod", def.id())));
                    }
                }));
        // This tab mixes vehicles chosen by kind with fixed id lists; iff_configurator also
        // appears in the support tab, and salvage_wrench in both aviation and support, so one item
        // can show up in several tabs.
        DEFENSE_TAB = tab("air_defense", "WarTech Air Defense", () -> MISSILE_ITEMS.get("interceptor_tier_2").get(), output -> {
            acceptVehicles(output, "radar", "command", "jammer", "esm", "decoy", "air_defense");
            acceptMissiles(output, "interceptor_tier_1", "interceptor_tier_2", "interceptor_tier_3", "agm_88_harm");
            acceptItems(output, "pantsir_30mm_belt", "iff_configurator");
            acceptBlocks(output, "patriot_launcher", "s400_launcher", "air_raid_siren_relay", "communication_mast", "strategic_early_warning_radar");
        });
        AVIATION_TAB = tab("aviation", "WarTech Aviation", () -> VEHICLE_ITEMS.get("mq9_reaper").get(), output -> {
            acceptVehicles(output, "drone", "aircraft", "fighter");
            acceptMissiles(output, "agm_114_hellfire", "gbu_12_paveway", "mk_82_bomb", "hj_10", "agm_65_maverick", "kh_29", "kab_500l", "jdam", "wt_aam_skyguard", "kh_555", "fab_5000", "kab_3000");
            acceptItems(output, "mq9_flares", "salvage_wrench");
        });
        SUPPORT_TAB = tab("support", "WarTech Support", () -> SIMPLE_ITEMS.get("target_finder").get(), output -> {
            acceptVehicles(output, "artillery");
            acceptItems(output, "target_finder", "vehicle_battery", "missile_strike_caller", "satellite_nuclear", "satellite_emp", "kinetic_bombardment_satellite", "iff_configurator", "salvage_wrench");
        });
        CONSUMABLES_TAB = tab("consumables", "WarTech Consumables", () -> SIMPLE_ITEMS.get("raw_minced_meat").get(),
                output -> acceptItems(output, "raw_minced_meat", "fried_minced_meat"));
    }

    /**
     * Food items use the definition's food value with a fixed 0.2 saturation. The vehicle_battery
     * check comes after the food step, so it keeps any food properties. Tool items are built with
     * a stack size of 1.
     */
    private static Item createSimpleItem(WarTechCatalog.SimpleItemDef def) {
        Item.Properties properties = new Item.Properties();
        if (def.food() != null) {
            properties.m_41489_(new FoodProperties.Builder().m_38760_(def.food()).m_38758_(0.2F).m_38767_());
        }
        if (def.id().equals("vehicle_battery")) {
            return new VehicleBatteryItem(properties);
        }
        return def.tool() == null ? new Item(properties) : new WarToolItem(def, properties.m_41487_(1));
    }

    private static Block createBlock(WarTechCatalog.BlockDef def) {
        // Ids containing wood get the wood color and sound. Ids containing armor get hardness 7.5
        // and resistance 20, and all others 5 and 10, so armor_steel_block ends up at 7.5 and 20.
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.m_284310_()
                .m_284180_(def.id().contains("wood") ? MapColor.f_283825_ : MapColor.f_283906_)
                .m_60913_(def.id().contains("armor") ? 7.5F : 5.0F, def.id().contains("armor") ? 20.0F : 10.0F)
                .m_60918_(def.id().contains("wood") ? SoundType.f_56736_ : SoundType.f_56743_);
        // Only machine blocks take the extra property call before construction; simple blocks use
        // the properties as built above.
        return def.isSimple() ? new Block(properties) : new WarMachineBlock(def, properties.m_60955_());
    }

    private static RegistryObject<SoundEvent> sound(String id) {
        // The sound event id is the same wartecmod location as the registry name.
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation("wartecmod", id)));
    }

    /**
     * The title is literal text, not a translation key. The icon supplier is resolved only when
     * the icon is first needed, and the filler ignores the display parameters.
     */
    private static RegistryObject<CreativeModeTab> tab(String id, String name, Supplier<Item> icon, Consumer<CreativeModeTab.Output> filler) {
        return TABS.register(id, () -> CreativeModeTab.builder()
                .m_257941_(Component.m_237113_(name))
                .m_257737_(() -> new ItemStack(icon.get()))
                .m_257501_((parameters, output) -> filler.accept(output))
                .m_257652_());
    }

    /**
     * Unknown ids are skipped here, unlike acceptMissiles, where every id must exist in
     * MISSILE_ITEMS for get(id) to return an entry.
     */
    private static void acceptItems(CreativeModeTab.Output output, String... ids) {
        for (String id : ids) {
            RegistryObject<Item> item = SIMPLE_ITEMS.get(id);
            if (item != null) {
                output.m_246326_(item.get());
            }
        }
    }

    private static void acceptMissiles(CreativeModeTab.Output output, String... ids) {
        for (String id : ids) {
            output.m_246326_(MISSILE_ITEMS.get(id).get());
        }
    }

    private static void acceptBlocks(CreativeModeTab.Output output, String... ids) {
        for (String id : ids) {
            // Looks items up in the live registry by wartecmod id, so each id must name a
            // registered block item.
            output.m_246326_(ForgeRegistries.ITEMS.getValue(new ResourceLocation("wartecmod", id)));
        }
    }

    /**
     * Items appear in catalog order, not in the order the kinds are given; hidden vehicles are
     * left out even when their kind matches.
     */
    private static void acceptVehicles(CreativeModeTab.Output output, String... kinds) {
        List<String> accepted = List.of(kinds);
        WarTechCatalog.vehicles().forEach(def -> {
            if (accepted.contains(def.kind()) && !def.isHidden()) {
                output.m_246326_(VEHICLE_ITEMS.get(def.id()).get());
            }
        });
    }
}
