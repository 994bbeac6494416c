// Stand-in for net.minecraft.network.protocol.game.ClientGamePacketListener: the mod only names the type.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
