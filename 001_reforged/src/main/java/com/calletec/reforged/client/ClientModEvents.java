/*
 * Wires up the mod's client-side visuals during startup. Entity and block entity renderers are
 * registered when the renderer registration event fires, and menu screens are bound once client
 * setup runs. Both handlers are static and are picked up through the annotation on the mod event
 * bus, for the client distribution only.
 */
package com.calletec.reforged.client;

import com.calletec.reforged.client.screen.WarMachineScreen;
import com.calletec.reforged.client.screen.WarVehicleScreen;
import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.menu.WarMachineMenu;
import com.calletec.reforged.menu.WarVehicleMenu;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "wartecmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each missile and vehicle entity type gets its own renderer instance built with its map
        // key, so one renderer class serves every entry and tells the entries apart by that id.
        ModContent.MISSILE_ENTITIES.forEach((id, entity) ->
                event.registerEntityRenderer(entity.get(), context -> new WarMissileRenderer(context, id)));
        ModContent.VEHICLE_ENTITIES.forEach((id, entity) ->
                event.registerEntityRenderer(entity.get(), context -> new WarVehicleRenderer(context, id)));
        // The single machine block entity type gets one renderer, so every machine definition is
        // drawn by the same renderer class.
        event.registerBlockEntityRenderer(ModContent.MACHINE_BLOCK_ENTITY.get(), WarMachineRenderer::new);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Screen binding is queued through enqueueWork rather than run directly, because the setup
        // event is dispatched off the main thread; the registry lookups inside assume the menu
        // types are already registered by then.
        event.enqueueWork(() -> {
            MenuScreens.<WarMachineMenu, WarMachineScreen>m_96206_(ModContent.MACHINE_MENU.get(),
                    (menu, playerInventory, title) -> new WarMachineScreen(menu, playerInventory, title));
            MenuScreens.<WarVehicleMenu, WarVehicleScreen>m_96206_(ModContent.VEHICLE_MENU.get(),
                    (menu, playerInventory, title) -> new WarVehicleScreen(menu, playerInventory, title));
        });
    }

}
