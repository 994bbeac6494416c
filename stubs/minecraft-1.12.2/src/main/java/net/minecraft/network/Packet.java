// Stand-in for the host interface net.minecraft.network.Packet: holds only the members this mod calls.
package net.minecraft.network;

public interface Packet<T> {
}
