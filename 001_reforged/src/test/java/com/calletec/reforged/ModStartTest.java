/*
 * Checks that starting the mod fills the game registries with the expected number of entries and,
 * on the client side, attaches renderers, menu screens and key mappings to the registered content.
 * One test reads registry sizes through a small counting helper. It then walks the mod's missile
 * and vehicle entity maps against the host's renderer tables. It relies on the host that Play
 * boots once for the whole test JVM.
 */
package com.calletec.reforged;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.reforged.content.ModContent;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.fml.HostLauncher;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

import org.junit.jupiter.api.Test;

class ModStartTest {
    /**
     * Counts entries through the Forge registry found by the registry's own key. Every registry
     * total below goes through this helper, except the one keyed directly by Registries.f_279569_.
     */
    private static int count(IForgeRegistry<?> registry) {
        return ForgeRegistry.of(registry.getRegistryKey()).getEntries().size();
    }

    /**
     * A1, A2, A6, A21: the start reads the manifest (38 items, 43 missiles, 15 vehicles, 32 blocks) into
     * the registries and, on the client, binds a renderer to every missile, vehicle and the machine block
     * entity, both menu screens and the three remote-flight keys.
     */
    @Test
    void startRegistersTheCatalogAndBindsTheClient() {
        // Reading Play.HOST forces Play's static initialiser, which boots the host with the client
        // on. Every assertion below depends on that boot having happened.
        HostLauncher host = Play.HOST;
        // 38 + 43 + 15 + 32 = 128 items: each missile, vehicle and block is expected to add an
        // item of its own on top of the 38 plain items.
        assertEquals(38 + 43 + 15 + 32, count(ForgeRegistries.ITEMS));
        assertEquals(32, count(ForgeRegistries.BLOCKS));
        // 43 + 15 = 58, so missiles and vehicles are the only entity types the mod may register.
        assertEquals(43 + 15, count(ForgeRegistries.ENTITY_TYPES));
        assertEquals(11, count(ForgeRegistries.SOUND_EVENTS));
        assertEquals(7, ForgeRegistry.of(Registries.f_279569_).getEntries().size());

        ModContent.MISSILE_ENTITIES.values().forEach(type -> assertTrue(host.renderers.getEntityRenderers().containsKey(type.get())));
        ModContent.VEHICLE_ENTITIES.values().forEach(type -> assertTrue(host.renderers.getEntityRenderers().containsKey(type.get())));
        assertTrue(host.renderers.getBlockEntityRenderers().containsKey(ModContent.MACHINE_BLOCK_ENTITY.get()));
        assertTrue(MenuScreens.has(ModContent.MACHINE_MENU.get()) && MenuScreens.has(ModContent.VEHICLE_MENU.get()));
        // List.equals compares in order, so the three keys must be registered in exactly this
        // sequence, with no other mapping present.
        assertEquals(List.of("key.wartecmod.fire", "key.wartecmod.flare", "key.wartecmod.exit_remote"),
                host.keyMappings.getMappings().stream().map(KeyMapping::getName).toList());
    }
}
