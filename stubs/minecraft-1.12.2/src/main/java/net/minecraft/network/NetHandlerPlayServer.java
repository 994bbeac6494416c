// Stand-in for the host class net.minecraft.network.NetHandlerPlayServer: holds only the members this mod calls.
// There is no socket: packets to the player are dropped.
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class NetHandlerPlayServer implements INetHandler {
    public final EntityPlayerMP field_147369_b;

    public NetHandlerPlayServer(MinecraftServer server, EntityPlayerMP player) { field_147369_b = player; }

    public void func_147359_a(Packet<?> packet) { }
}
