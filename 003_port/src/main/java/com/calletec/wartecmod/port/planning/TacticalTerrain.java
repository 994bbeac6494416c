/*
 * Samples a 96x64 grid of block map colours and surface heights around a centre point, using only
 * chunks the server already has loaded, and stores both arrays with the grid size and aspect in
 * the given tag.
 */
package com.calletec.wartecmod.port.planning;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;

/** Low-resolution terrain colour and height grid sampled from loaded chunks. */
public final class TacticalTerrain {

    private TacticalTerrain() {}

    public static void fill(WorldServer world, NBTTagCompound result,
                                   double x, double z, int halfX, double aspect) {
        final int width = 96, height = 64; int[] colors = new int[width * height];
        int[] terrainHeights = new int[width * height];
        for (int row = 0; row < height; row++) for (int col = 0; col < width; col++) {
            // The grid spans 2*halfX blocks in x and 2*halfX*aspect in z. With x=100 and halfX=48,
            // column 0 maps to floor(100 + (0.5/96 - 0.5)*96) = 52.
            int wx = (int) Math.floor(x + (((col + 0.5) / width) - 0.5) * halfX * 2.0);
            int wz = (int) Math.floor(z + (((row + 0.5) / height) - 0.5) * halfX * 2.0 * aspect);
            Chunk chunk = world.func_72863_F().func_186026_b(wx >> 4, wz >> 4);
            // Cells over unloaded chunks keep colour 0 and height 0.
            if (chunk == null) continue;
            // The height-map value minus one is the top block, clamped at 0.
            int terrainY = Math.max(0, chunk.func_76611_b(wx & 15, wz & 15) - 1);
            BlockPos position = new BlockPos(wx, terrainY, wz);
            int rgb = chunk.func_177435_g(position).func_185909_g(world, position).field_76291_p;
            // Sampled colours are forced fully opaque, which sets them apart from the zero left in
            // unsampled cells.
            colors[row * width + col] = 0xFF000000 | rgb;
            terrainHeights[row * width + col] = terrainY;
        }
        result.func_74783_a("Terrain", colors);
        result.func_74783_a("Heights", terrainHeights);
        result.func_74768_a("TerrainWidth", width); result.func_74768_a("TerrainHeight", height);
        result.func_74780_a("TerrainAspect", aspect);
    }

}
