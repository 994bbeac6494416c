/*
 * Client start-up and message routing for the proxy. preInit registers entity renderers, this
 * object and three client handlers on the event bus, and a resource-reload hook. Because this
 * object is subscribed there, the model, texture-stitch and client-tick handlers receive their
 * events. init runs after preInit (WarTechReforged calls them in that order); it binds tile-entity
 * renderers and registers the input, menu, infantry and field-order clients. The accept and open
 * methods take server data or requests and pass them to the screen or client helper that shows
 * them.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.CommonProxy;
import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.content.DeployableItem;
import com.calletec.wartecmod.port.content.MissileItem;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntitySiloInterceptor;
import com.calletec.wartecmod.port.entity.EntityStrategicMissile;
import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechArtilleryProjectile;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.EntityWarTechMissile;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechVisual;
import com.calletec.wartecmod.port.infantry.EntityInfantryRocket;
import com.calletec.wartecmod.port.infantry.InfantryEventMessage;
import com.calletec.wartecmod.port.network.FactionCommandSnapshot;
import com.calletec.wartecmod.port.network.WarTechOptionsState;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreenBook;
import net.minecraft.client.resources.IReloadableResourceManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/** The client side of the proxy: each message to the part that shows it. */
public final class ClientProxy extends CommonProxy {
    @Override
    public void preInit() {
        super.preInit();
        RenderingRegistry.registerEntityRenderingHandler(EntityInfantryRocket.class, RenderInfantryRocket::new);
        // Without this registration, models, stitch and tick below would never be called.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new VehicleHud());
        MinecraftForge.EVENT_BUS.register(new VehicleDriveEffects());
        MinecraftForge.EVENT_BUS.register(new VehicleCockpitCamera());
        // All eight entity types use the same renderer class; the constructor reference builds a
        // separate instance for each type's handler.
        for (Class<? extends Entity> type : Arrays.<Class<? extends Entity>>asList(EntityWarTechGroundVehicle.class, EntityModernVehicle.class,
                EntityTubeArtillery.class, EntityStrategicTel.class, EntityWarTechMissile.class, EntityStrategicMissile.class,
                EntitySiloInterceptor.class, EntityWarTechArtilleryProjectile.class))
            RenderingRegistry.registerEntityRenderingHandler(type, RenderWarTechEntity::new);
        // The animated models reread their OBJ and scene files after a resource reload.
        ((IReloadableResourceManager) Minecraft.func_71410_x().func_110442_L()).func_110542_a(manager -> {
            // Both models reload on every reload the manager runs, in this order.
            AnimatedModernModel.reload();
            AnimatedStrategicModel.reload();
        });
        RenderingRegistry.registerEntityRenderingHandler(EntityGarrisonNpc.class, RenderGarrisonNpc::new);
    }

    /** Deploy items, rounds and SAM launchers draw their models in hand and in the inventory. */
    @SubscribeEvent
    public void models(ModelRegistryEvent event) {
        // One renderer instance is shared by every item selected below.
        RenderWarTechItem renderer = new RenderWarTechItem();
        // Selected items are deploy items, missile items, and the block items of the Patriot and
        // S-400 launcher blocks; every other item keeps its default rendering.
        for (Item item : WarTechContent.getItems())
            if (item instanceof DeployableItem || item instanceof MissileItem
                    || item == Item.func_150898_a(WarTechContent.PATRIOT_LAUNCHER) || item == Item.func_150898_a(WarTechContent.S400_LAUNCHER))
                item.setTileEntityItemStackRenderer(renderer);
    }

    /** The two sprites drawn straight from the block atlas: the silo deck trim and the launch smoke. */
    @SubscribeEvent
    public void stitch(TextureStitchEvent.Pre event) {
        // Registered in the Pre phase so both sprites are stitched into the atlas and can be
        // looked up from it afterwards.
        event.getMap().func_174942_a(new ResourceLocation("wartecmod", "blocks/silo_deck"));
        event.getMap().func_174942_a(new ResourceLocation("wartecmod", "particle/strategic_smoke"));
    }

    @Override
    public void init() {
        super.init();
        WarTechMenuClient.register();
        // Machine and visual tile entities share this one renderer; the silo and cruise launcher
        // each get their own.
        RenderWarTechTileEntity machines = new RenderWarTechTileEntity();
        ClientRegistry.bindTileEntitySpecialRenderer(TileEntityWarTechMachine.class, machines);
        ClientRegistry.bindTileEntitySpecialRenderer(TileEntityWarTechVisual.class, machines);
        ClientRegistry.bindTileEntitySpecialRenderer(TileEntityMissileSilo.class, new RenderMissileSilo());
        ClientRegistry.bindTileEntitySpecialRenderer(TileEntityCruiseLauncher.class, new RenderCruiseLauncher());
        // These client services start only in init, after everything preInit registered.
        VehicleInputController.register();
        InfantryClient.register();
        FieldOrders.register();
    }

    @Override
    public void acceptGarrisonPlacement(NBTTagCompound data) {
        // Placement data is forwarded whatever screen is open.
        GarrisonProjection.accept(data);
    }

    @Override
    public void acceptGarrisonSnapshot(NBTTagCompound data) {
        // Field replies feed the field orders overlay; the others the open garrison screen.
        if (data.func_74767_n("Field")) FieldOrders.accept(data);
        else if (Minecraft.func_71410_x().field_71462_r instanceof GuiGarrison) ((GuiGarrison) Minecraft.func_71410_x().field_71462_r).accept(data);
    }

    @Override
    public void openIffSelector() {
        // Each call opens a new selector screen.
        Minecraft.func_71410_x().func_147108_a(new GuiIffSelector());
    }

    /** Launch clouds and engine sounds of the strategic launches the client world shows. */
    @SubscribeEvent
    public void tick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Runs once per client tick, in the END phase only. It is skipped when no client world is
        // loaded or when func_147113_T returns true.
        if (event.phase == TickEvent.Phase.END && mc.field_71441_e != null && !mc.func_147113_T()) StrategicLaunchEffects.tick(mc.field_71441_e);
    }

    @Override
    public void acceptModOptions(WarTechOptionsState state) {
        WarTechMenuClient.accept(state);
    }

    @Override
    public void openGuideBook(EntityPlayer player, ItemStack book) {
        // The false argument opens the book for reading rather than editing.
        Minecraft.func_71410_x().func_147108_a(new GuiScreenBook(player, book, false));
    }

    @Override
    public void acceptPlanningSnapshot(NBTTagCompound data) {
        // Like garrison replies, a planning snapshot is dropped unless a GuiPlanningTerminal is
        // the open screen.
        if (Minecraft.func_71410_x().field_71462_r instanceof GuiPlanningTerminal) ((GuiPlanningTerminal) Minecraft.func_71410_x().field_71462_r).accept(data);
    }

    @Override
    public void acceptFactionCommand(FactionCommandSnapshot snapshot) {
        FactionCommandClient.accept(snapshot);
    }

    /** Arrives on the network thread; the client's world and effects are touched on the client thread. */
    @Override
    public void infantryEvent(InfantryEventMessage message) {
        // The event is queued as a task, so this method returns before InfantryClient handles it.
        Minecraft.func_71410_x().func_152344_a(() -> InfantryClient.event(message));
    }
}
