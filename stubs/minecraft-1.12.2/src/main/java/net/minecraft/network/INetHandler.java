// Stand-in for the host interface net.minecraft.network.INetHandler: holds only the members this mod calls.
package net.minecraft.network;

public interface INetHandler {
}
