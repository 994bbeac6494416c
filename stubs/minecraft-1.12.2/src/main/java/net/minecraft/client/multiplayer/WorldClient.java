// Stand-in for the host class net.minecraft.client.multiplayer.WorldClient: holds only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraft.world.storage.MapStorage;

public class WorldClient extends World {
    public WorldClient(int dimension) { super(null, dimension, true, new MapStorage()); }
}
