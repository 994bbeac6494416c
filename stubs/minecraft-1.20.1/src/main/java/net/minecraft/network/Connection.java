// Stand-in for net.minecraft.network.Connection: the mod only receives it as a parameter (no sockets are opened).
package net.minecraft.network;

public class Connection {
}
