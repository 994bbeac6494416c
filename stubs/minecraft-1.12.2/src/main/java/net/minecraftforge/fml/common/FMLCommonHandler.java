// Stand-in for the host class net.minecraftforge.fml.common.FMLCommonHandler: holds only the members this mod calls.
package net.minecraftforge.fml.common;

import net.minecraft.client.Minecraft;
import net.minecraft.network.INetHandler;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IThreadListener;
import net.minecraftforge.fml.relauncher.Side;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private MinecraftServer server;
    private Side side = Side.SERVER;

    public static FMLCommonHandler instance() { return INSTANCE; }

    public MinecraftServer getMinecraftServerInstance() { return server; }
    public void setMinecraftServerInstance(MinecraftServer server) { this.server = server; }
    public Side getSide() { return side; }
    public void setSide(Side side) { this.side = side; }

    /** The thread that owns the handler's side: the player's world on the server, the client otherwise. */
    public IThreadListener getWorldThread(INetHandler handler) {
        if (handler instanceof NetHandlerPlayServer) return ((NetHandlerPlayServer) handler).field_147369_b.func_71121_q();
        return Minecraft.func_71410_x();
    }
}
