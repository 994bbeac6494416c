package com.calletec.wartecmod;

import com.calletec.wartecmod.port.entity.GroundVehicleEvents;
import com.calletec.wartecmod.port.garrison.BaseFacilities;
import com.calletec.wartecmod.port.garrison.StaffReplenishment;
import com.calletec.wartecmod.port.garrison.UnitSustainment;
import com.calletec.wartecmod.port.gui.WarTechGuiHandler;
import com.calletec.wartecmod.port.network.WarTechNetwork;
import com.calletec.wartecmod.port.planning.PlanningEvents;
import com.calletec.wartecmod.port.production.ProductionRecipes;

import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.Config;
import net.minecraftforge.common.config.ConfigManager;
import net.minecraftforge.fml.client.event.ConfigChangedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;

/**
 * The 1.12.2 mod. Content, recipes and most handlers register themselves through
 * {@code @Mod.EventBusSubscriber}; this class starts the rest: the network channel, the GUI handler
 * and, through the proxy, the side's own handlers.
 */
@Mod(modid = "wartecmod", name = "WarTech Reforged", version = "1.0.0")
public final class WarTechReforged {
    @Mod.Instance("wartecmod")
    public static WarTechReforged instance;

    @SidedProxy(clientSide = "com.calletec.wartecmod.port.client.ClientProxy", serverSide = "com.calletec.wartecmod.CommonProxy")
    public static CommonProxy proxy;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        WarTechNetwork.register();
        MinecraftForge.EVENT_BUS.register(new GroundVehicleEvents());
        MinecraftForge.EVENT_BUS.register(new PlanningEvents());
        MinecraftForge.EVENT_BUS.register(this);
        proxy.preInit();
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        NetworkRegistry.INSTANCE.registerGuiHandler(instance, new WarTechGuiHandler());
        proxy.init();
    }

    /** The catalog's machine recipes go into HBM's tables once every item is registered. */
    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent event) {
        ProductionRecipes.registerMachines();
    }

    /** A setting changed in the mod options screen reaches the {@code @Config} classes (InfantrySettings, StrategicFeature). */
    @SubscribeEvent
    public void configChanged(ConfigChangedEvent.OnConfigChangedEvent event) {
        if (event.getModID().equals("wartecmod")) ConfigManager.sync("wartecmod", Config.Type.INSTANCE);
    }

    /** The garrison services that advance with the server world: supply orders, staff refills, base modules. */
    @SubscribeEvent
    public void worldTick(TickEvent.WorldTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.world instanceof WorldServer)) return;
        UnitSustainment.tick((WorldServer) event.world);
        StaffReplenishment.tick((WorldServer) event.world);
        BaseFacilities.tick((WorldServer) event.world);
    }
}
