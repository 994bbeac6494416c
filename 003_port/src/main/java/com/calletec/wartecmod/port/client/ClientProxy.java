package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.CommonProxy;
import com.calletec.wartecmod.port.infantry.EntityInfantryRocket;
import com.calletec.wartecmod.port.infantry.InfantryEventMessage;
import com.calletec.wartecmod.port.network.FactionCommandSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreenBook;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * The client side of the proxy: each message to the part that shows it. Still inherited as no-ops until
 * their classes build: preInit registering new VehicleHud(), VehicleDriveEffects() and
 * VehicleCockpitCamera(); init calling FieldOrders and WarTechMenuClient.register();
 * acceptGarrisonPlacement to GarrisonProjection.accept; acceptGarrisonSnapshot to FieldOrders.accept
 * (Field set) or the open GuiGarrison; acceptModOptions to
 * WarTechMenuClient.accept.
 */
public final class ClientProxy extends CommonProxy {
    @Override
    public void preInit() {
        super.preInit();
        RenderingRegistry.registerEntityRenderingHandler(EntityInfantryRocket.class, RenderInfantryRocket::new);
        MinecraftForge.EVENT_BUS.register(this);
        // The animated models reread their OBJ and scene files after a resource reload.
        Minecraft.func_71410_x().func_110442_L().func_110542_a(manager -> {
            AnimatedModernModel.reload();
            AnimatedStrategicModel.reload();
        });
    }

    /** The two sprites drawn straight from the block atlas: the silo deck trim and the launch smoke. */
    @SubscribeEvent
    public void stitch(TextureStitchEvent.Pre event) {
        event.getMap().func_174942_a(new ResourceLocation("wartecmod", "blocks/silo_deck"));
        event.getMap().func_174942_a(new ResourceLocation("wartecmod", "particle/strategic_smoke"));
    }

    @Override
    public void init() {
        super.init();
        VehicleInputController.register();
        InfantryClient.register();
    }

    @Override
    public void openIffSelector() {
        Minecraft.func_71410_x().func_147108_a(new GuiIffSelector());
    }

    @Override
    public void openGuideBook(EntityPlayer player, ItemStack book) {
        Minecraft.func_71410_x().func_147108_a(new GuiScreenBook(player, book, false));
    }

    @Override
    public void acceptPlanningSnapshot(NBTTagCompound data) {
        if (Minecraft.func_71410_x().field_71462_r instanceof GuiPlanningTerminal) ((GuiPlanningTerminal) Minecraft.func_71410_x().field_71462_r).accept(data);
    }

    @Override
    public void acceptFactionCommand(FactionCommandSnapshot snapshot) {
        FactionCommandClient.accept(snapshot);
    }

    /** Arrives on the network thread; the client's world and effects are touched on the client thread. */
    @Override
    public void infantryEvent(InfantryEventMessage message) {
        Minecraft.func_71410_x().func_152344_a(() -> InfantryClient.event(message));
    }
}
