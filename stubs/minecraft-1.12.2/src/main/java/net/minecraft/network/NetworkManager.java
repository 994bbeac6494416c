// Stand-in for the host class net.minecraft.network.NetworkManager: holds only the members this mod calls (no sockets).
package net.minecraft.network;

public class NetworkManager {
    /** The in-process connection is always open. */
    public boolean func_150724_d() { return true; }
}
