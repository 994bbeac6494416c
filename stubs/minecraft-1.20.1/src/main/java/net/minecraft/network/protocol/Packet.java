// Stand-in for net.minecraft.network.protocol.Packet: the mod only names the type.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
