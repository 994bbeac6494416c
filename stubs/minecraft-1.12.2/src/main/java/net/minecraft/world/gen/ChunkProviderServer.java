// Stand-in for the host class net.minecraft.world.gen.ChunkProviderServer: holds only the members this mod calls.
// Every chunk of the in-memory world counts as loaded.
package net.minecraft.world.gen;

import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;

public class ChunkProviderServer {
    private final World world;

    public ChunkProviderServer(World world) { this.world = world; }

    public Chunk func_186026_b(int x, int z) { return new Chunk(world, x, z); }
}
