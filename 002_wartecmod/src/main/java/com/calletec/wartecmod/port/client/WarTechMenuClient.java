/*
 * Client-side event hooks for the mod's options menu: they register the menu key, keep the newest
 * options state sent by the server, and open the menu when the key is pressed with no other screen
 * up. On the first client tick with a world and player after connecting, a greeting with a
 * clickable link and the shortcut name is posted to chat and the options are requested. Over
 * container screens for a crewed target, a banner warns when the required crew role is missing.
 * Disconnecting clears the greeting flag and the stored state, so the next connection greets and
 * requests again.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.CrewRequirement;
import com.calletec.wartecmod.port.gui.ContainerLegacyEntity;
import com.calletec.wartecmod.port.gui.ContainerLegacyTile;
import com.calletec.wartecmod.port.gui.ContainerModernVehicle;
import com.calletec.wartecmod.port.gui.ContainerTubeArtillery;
import com.calletec.wartecmod.port.network.WarTechNetwork;
import com.calletec.wartecmod.port.network.WarTechOptionsRequest;
import com.calletec.wartecmod.port.network.WarTechOptionsState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.resources.I18n;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.inventory.Container;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;
import net.minecraftforge.fml.relauncher.Side;

@Mod.EventBusSubscriber(modid = "wartecmod", value = Side.CLIENT)
public final class WarTechMenuClient {
    public static final KeyBinding MENU = new KeyBinding("calletec.menu.key", 66,
        "WarTech Reforged");
    /**
     * The greeting flag and stored state are reset on disconnect; the serial rises with each
     * request.
     */
    private static boolean greeted; public static WarTechOptionsState state; private static int serial;
    public static void register(){ClientRegistry.registerKeyBinding(MENU);}
    /**
     * Without a network connection no request is sent and the serial stays unchanged.
     */
    public static void request(){if(Minecraft.func_71410_x().func_147114_u()==null)return;
        WarTechNetwork.CHANNEL.sendToServer(new WarTechOptionsRequest(0,0,false,++serial));}
    /**
     * Older revisions are dropped and equal ones replace the state: with stored revision 5,
     * revision 4 is ignored and 5 is accepted; an accepted state is also passed to the menu if it
     * is open.
     */
    public static void accept(WarTechOptionsState incoming){if(state==null||incoming.revision>=state.revision){state=incoming;
        if(Minecraft.func_71410_x().field_71462_r instanceof GuiWarTechMenu)
            ((GuiWarTechMenu)Minecraft.func_71410_x().field_71462_r).accept(incoming);}}

    @SubscribeEvent public static void panel(GuiScreenEvent.DrawScreenEvent.Post event){
        Minecraft mc=Minecraft.func_71410_x(); if(mc.field_71439_g==null||!(event.getGui() instanceof GuiContainer))return;
        // The target comes from whichever of the four known container types the player has open;
        // any other container leaves it null and nothing is drawn.
        Container container=mc.field_71439_g.field_71070_bA;Object target=null;
        if(container instanceof ContainerLegacyEntity)target=((ContainerLegacyEntity)container).getTarget();
        else if(container instanceof ContainerModernVehicle)target=((ContainerModernVehicle)container).vehicle;
        else if(container instanceof ContainerTubeArtillery)target=((ContainerTubeArtillery)container).vehicle;
        else if(container instanceof ContainerLegacyTile)target=((ContainerLegacyTile)container).getTile();
        // The banner is drawn only when the target has a crew role and that role is not currently
        // available.
        if(target==null||CrewRequirement.role(target)==null||CrewRequirement.available(target))return;
        String text=I18n.func_135052_a("calletec.menu.crew_needed",
            I18n.func_135052_a("garrison.role."+CrewRequirement.role(target).name()));
        // The text is centred at the top of the screen, with a dark box extending 8 pixels past
        // each side and from 3 above to 12 below the baseline.
        int x=event.getGui().field_146294_l/2,y=5;
        // Lighting and depth testing are turned off so the banner draws over the container screen,
        // and depth testing is turned back on afterwards.
        GlStateManager.func_179140_f();GlStateManager.func_179097_i();
        Gui.func_73734_a(x-mc.field_71466_p.func_78256_a(text)/2-8,y-3,x+
            mc.field_71466_p.func_78256_a(text)/2+8,y+12,0xEE18242E);
        mc.field_71466_p.func_175063_a(text,x-mc.field_71466_p.func_78256_a(text)/2,y,0xF2B982);
        GlStateManager.func_179126_j();
    }

    @SubscribeEvent public static void disconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent e){
        // The reset is scheduled onto the client thread, where the tick handler reads these
        // fields.
        Minecraft.func_71410_x().func_152344_a(()->{greeted=false;state=null;});
    }
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e){
        // Only the end phase of each tick runs, and only once both world and player exist.
        if(e.phase!=TickEvent.Phase.END)return;Minecraft mc=Minecraft.func_71410_x();
        if(mc.field_71441_e==null||mc.field_71439_g==null)return;
        // The flag is set before sending, so the greeting and the options request happen once per
        // connection.
        if(!greeted){greeted=true;mc.field_71439_g.func_145747_a(new TextComponentTranslation("calletec.menu.welcome"));
            ITextComponent discord=new TextComponentString("[Discord]");discord.func_150256_b().func_150238_a(TextFormatting.AQUA).func_150228_d(true)
                .func_150241_a(new ClickEvent(ClickEvent.Action.OPEN_URL,"https://discord.example/invite"));
            mc.field_71439_g.func_145747_a(new TextComponentString("").func_150257_a(discord)
                .func_150257_a(new TextComponentTranslation("calletec.menu.shortcut",MENU.getDisplayName())));request();}
        while(MENU.func_151468_f())if(mc.field_71462_r==null)mc.func_147108_a(new GuiWarTechMenu());
    }
}
