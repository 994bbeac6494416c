// Stand-in for the host class net.minecraft.world.chunk.Chunk: holds only the members this mod calls.
// A 16x16 column view over the world's blocks.
package net.minecraft.world.chunk;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class Chunk {
    private final World world;
    public final int field_76635_g, field_76647_h;

    public Chunk(World world, int x, int z) {
        this.world = world;
        field_76635_g = x;
        field_76647_h = z;
    }

    public IBlockState func_177435_g(BlockPos pos) { return world.func_180495_p(pos); }

    /** One above the highest non-air block of the column at the local x/z. */
    public int func_76611_b(int x, int z) {
        return world.func_175645_m(new BlockPos(field_76635_g * 16 + x, 0, field_76647_h * 16 + z)).func_177956_o();
    }
}
