/*
 * Mod entry point. On construction it registers ModContent on the mod event bus, registers the
 * network channel, subscribes this instance to the global Forge bus, and logs the item, missile,
 * vehicle and block counts read from WarTechCatalog.
 */
package com.calletec.reforged;

import com.mojang.logging.LogUtils;
import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.content.WarTechCatalog;
import com.calletec.reforged.network.WarTechNetwork;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(WarTechReforged.MOD_ID)
public final class WarTechReforged {
    public static final String MOD_ID = "wartecmod";
    public static final Logger LOGGER = LogUtils.getLogger();

    public WarTechReforged() {
        // ModContent needs this mod-specific bus, which is separate from MinecraftForge.EVENT_BUS
        // used below.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModContent.register(modBus);
        WarTechNetwork.register();
        MinecraftForge.EVENT_BUS.register(this);
        // Only reads catalog list sizes, so it runs after registration without depending on it.
        LOGGER.info(
            "WarTech Reforged standalone content manifest: {} items, {} missiles, {} vehicles, {} blocks",
            WarTechCatalog.simpleItems().size(),
            WarTechCatalog.missiles().size(),
            WarTechCatalog.vehicles().size(),
            WarTechCatalog.blocks().size()
        );
    }
}
