package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.CommonProxy;
import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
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
 * VehicleCockpitCamera(); init calling InfantryClient and WarTechMenuClient.register(); infantryEvent
 * to InfantryClient.event; acceptModOptions to WarTechMenuClient.accept.
 */
public final class ClientProxy extends CommonProxy {
    @Override
    public void preInit() {
        super.preInit();
        MinecraftForge.EVENT_BUS.register(this);
        // The animated models reread their OBJ and scene files after a resource reload.
        Minecraft.func_71410_x().func_110442_L().func_110542_a(manager -> {
            AnimatedModernModel.reload();
            AnimatedStrategicModel.reload();
        });
        RenderingRegistry.registerEntityRenderingHandler(EntityGarrisonNpc.class, RenderGarrisonNpc::new);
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
        FieldOrders.register();
    }

    @Override
    public void acceptGarrisonPlacement(NBTTagCompound data) {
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
}
