// Stand-in for the host class net.minecraft.client.network.NetHandlerPlayClient: holds only the members this mod calls.
package net.minecraft.client.network;

import net.minecraft.network.INetHandler;

public class NetHandlerPlayClient implements INetHandler {
    private final net.minecraft.network.NetworkManager manager = new net.minecraft.network.NetworkManager();

    public net.minecraft.network.NetworkManager func_147298_b() { return manager; }
}
