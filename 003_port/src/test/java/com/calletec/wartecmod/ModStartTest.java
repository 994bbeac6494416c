/*
 * Boots the mod once through HostLauncher and checks what that start left registered: the mod
 * instance and client proxy, the event-bus subscribers, the network channel, the GUI handler, and
 * the blocks, items, tile entity, sounds and recipes. The tests only assert and never change the
 * host, so they all read the same start.
 */
package com.calletec.wartecmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.client.ClientProxy;
import com.calletec.wartecmod.port.client.SiloClientDecor;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechVisual;
import com.calletec.wartecmod.port.gui.WarTechGuiHandler;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.HostLauncher;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B1-B4: what the host's start of the mod leaves registered. */
class ModStartTest {
    static HostLauncher host;

    @BeforeAll
    static void boot() throws Exception { host = HostLauncher.boot(true); }

    @Test
    void startFillsInstanceAndClientProxy() {
        assertSame(host.mod, WarTechReforged.instance);
        assertInstanceOf(ClientProxy.class, WarTechReforged.proxy);
        // Both classes must be on the Forge event bus after the start; the check is by class, as
        // registered() reports it.
        assertTrue(MinecraftForge.EVENT_BUS.registered().contains(WarTechContent.class));
        assertTrue(MinecraftForge.EVENT_BUS.registered().contains(SiloClientDecor.class));
    }

    @Test
    void channelCarriesEachMessageOnItsSide() {
        // The channel must be the very object the registry holds under "wartecmod".
        assertSame(WarTechNetwork.CHANNEL, NetworkRegistry.INSTANCE.channels().get("wartecmod"));
        // These strings fix the channel's description format: discriminator, message class, side
        // and handler class. Renaming a message or moving its discriminator breaks these checks.
        assertTrue(WarTechNetwork.CHANNEL.describe().contains("5 com.calletec.wartecmod.port.network.WarTechOptionsRequest -> SERVER com.calletec.wartecmod.port.network.WarTechOptionsRequest$Handler"));
        assertTrue(WarTechNetwork.CHANNEL.describe().contains("3 com.calletec.wartecmod.port.garrison.GarrisonSnapshot -> CLIENT com.calletec.wartecmod.port.garrison.GarrisonSnapshot$Handler"));
    }

    @Test
    void guiHandlerBelongsToTheMod() {
        assertInstanceOf(WarTechGuiHandler.class, NetworkRegistry.INSTANCE.guiHandler(WarTechReforged.instance));
    }

    @Test
    void contentIsRegisteredWithItsBlockItemsAndTile() {
        assertSame(WarTechContent.SILO_LIGHT, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("wartecmod", "silolight")));
        // The block and its item share the id "silolight", and the registered item must be the one
        // bound to the block.
        assertSame(Item.func_150898_a(WarTechContent.SILO_LIGHT), ForgeRegistries.ITEMS.getValue(new ResourceLocation("wartecmod", "silolight")));
        // SILO_INTERCEPTOR is looked up among the items, not the blocks.
        assertSame(WarTechContent.SILO_INTERCEPTOR, ForgeRegistries.ITEMS.getValue(new ResourceLocation("wartecmod", "silointerceptor")));
        // The mast segment is placed by the mast alone: no block item.
        assertSame(Items.field_190931_a, Item.func_150898_a(WarTechContent.LONG_RANGE_COMMUNICATION_MAST_SEGMENT));
        assertSame(TileEntityWarTechVisual.class, GameRegistry.TILE_ENTITIES.get(new ResourceLocation("wartecmod", "wartech_visual")));
    }

    /** B5: the garrison and infantry subscribers register their items, blocks, sounds and recipes by annotation. */
    @Test
    void garrisonAndInfantryContentRegisterByAnnotation() {
        // Only ids in the "wartecmod" namespace whose path starts with the prefix are counted, so
        // adding or removing such an entry changes these numbers.
        assertEquals(3, count(ForgeRegistries.BLOCKS, "garrison_"));
        assertEquals(12, count(ForgeRegistries.ITEMS, "garrison_"));
        assertEquals(9, count(ForgeRegistries.RECIPES, "garrison_"));
        assertEquals(25, count(ForgeRegistries.ITEMS, "infantry_"));
        // An empty prefix matches every path, so this counts all 36 of the mod's sound events.
        assertEquals(36, count(ForgeRegistries.SOUND_EVENTS, ""));
        assertEquals(25, count(ForgeRegistries.RECIPES, "infantry_"));
    }

    private static long count(IForgeRegistry<?> registry, String prefix) {
        // Maps each entry to its registry name, then keeps the names whose namespace is
        // "wartecmod" and whose path starts with the prefix.
        return registry.getValuesCollection().stream().map(e -> e.getRegistryName())
                .filter(id -> id.func_110624_b().equals("wartecmod") && id.func_110623_a().startsWith(prefix)).count();
    }
}
