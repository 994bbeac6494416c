// Stand-in for the host class net.minecraftforge.fml.common.network.NetworkRegistry: holds only the members this mod calls.
// Keeps the channels and each mod's IGuiHandler, and opens GUIs the way Forge does: the server side gets the
// container (with a new window id, the player as its listener), the client side in this process gets the screen.
package net.minecraftforge.fml.common.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;

public enum NetworkRegistry {
    INSTANCE;

    public static class TargetPoint {
        public final double x, y, z, range;
        public final int dimension;

        public TargetPoint(int dimension, double x, double y, double z, double range) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.range = range;
        }
    }

    private final Map<String, SimpleNetworkWrapper> channels = new LinkedHashMap<>();
    private final Map<Object, IGuiHandler> guiHandlers = new LinkedHashMap<>();

    public SimpleNetworkWrapper newSimpleChannel(String name) {
        if (channels.containsKey(name)) throw new RuntimeException("That channel is already registered: " + name);
        SimpleNetworkWrapper channel = new SimpleNetworkWrapper(name);
        channels.put(name, channel);
        return channel;
    }

    public Map<String, SimpleNetworkWrapper> channels() { return Collections.unmodifiableMap(channels); }

    /**
     * Forge looks up the mod's container and throws when there is none; this stub stores the
     * handler under any object without checking.
     */
    public void registerGuiHandler(Object mod, IGuiHandler handler) { guiHandlers.put(mod, handler); }

    public IGuiHandler guiHandler(Object mod) { return guiHandlers.get(mod); }

    /** The server's players, if a server runs in this process. */
    public static List<EntityPlayerMP> serverPlayers() {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        return server == null ? new ArrayList<>() : server.func_184103_al().func_181057_v();
    }

    /** The server-side player of this process's client player, if both sides run here. */
    public static EntityPlayerMP serverPlayerOfClient() {
        Minecraft mc = Minecraft.func_71410_x();
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (mc == null || mc.field_71439_g == null || server == null) return null;
        return server.func_184103_al().func_177451_a(mc.field_71439_g.func_110124_au());
    }

    public void openGui(EntityPlayer player, Object mod, int id, World world, int x, int y, int z) {
        IGuiHandler handler = guiHandlers.get(mod);
        // When a mod has no handler, Forge returns no container and opens nothing; this stub
        // throws instead.
        if (handler == null) throw new IllegalArgumentException("No GUI handler registered for " + mod);
        // Forge skips a FakePlayer here and opens nothing for it; this stub treats it like any
        // other server player.
        if (player instanceof EntityPlayerMP) {
            EntityPlayerMP server = (EntityPlayerMP) player;
            Object element = handler.getServerGuiElement(id, server, world, x, y, z);
            if (!(element instanceof Container)) return;
            server.func_71117_bO();
            if (server.field_71070_bA != server.field_71069_bz) server.func_71053_j();
            Container container = (Container) element;
            container.field_75152_c = server.field_71139_cq;
            server.field_71070_bA = container;
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71439_g != null && mc.field_71439_g.func_110124_au().equals(server.func_110124_au())) {
                Object gui = handler.getClientGuiElement(id, mc.field_71439_g, mc.field_71441_e, x, y, z);
                if (gui instanceof GuiScreen) {
                    mc.func_147108_a((GuiScreen) gui);
                    if (gui instanceof GuiContainer) mc.field_71439_g.field_71070_bA.field_75152_c = container.field_75152_c;
                }
            }
            container.func_75132_a(server);
        } else if (world.field_72995_K) {
            Object gui = handler.getClientGuiElement(id, player, world, x, y, z);
            if (gui instanceof GuiScreen) Minecraft.func_71410_x().func_147108_a((GuiScreen) gui);
        }
    }
}
