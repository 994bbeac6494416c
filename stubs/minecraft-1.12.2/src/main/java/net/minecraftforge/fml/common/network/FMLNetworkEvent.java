// Stand-in for the host class net.minecraftforge.fml.common.network.FMLNetworkEvent: holds only the members this mod calls.
package net.minecraftforge.fml.common.network;

import net.minecraftforge.fml.common.eventhandler.Event;

public class FMLNetworkEvent extends Event {
    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent { }
}
