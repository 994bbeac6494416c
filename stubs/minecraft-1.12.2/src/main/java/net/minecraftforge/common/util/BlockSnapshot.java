// Stand-in for the host class net.minecraftforge.common.util.BlockSnapshot: holds only the members this mod calls.
// The state and tile data at a position, which restore() puts back.
package net.minecraftforge.common.util;

import net.minecraft.block.state.IBlockState;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockSnapshot {
    private final World world;
    private final BlockPos pos;
    private final IBlockState replacedBlock;
    private final int flag;
    private final NBTTagCompound nbt;

    public BlockSnapshot(World world, BlockPos pos, IBlockState state) { this(world, pos, state, 3); }

    public BlockSnapshot(World world, BlockPos pos, IBlockState state, int flag) {
        this.world = world;
        this.pos = pos.func_185334_h();
        this.replacedBlock = state;
        this.flag = flag;
        TileEntity te = world.func_175625_s(pos);
        this.nbt = te == null ? null : te.func_189515_b(new NBTTagCompound());
    }

    public static BlockSnapshot getBlockSnapshot(World world, BlockPos pos) { return new BlockSnapshot(world, pos, world.func_180495_p(pos)); }
    public static BlockSnapshot getBlockSnapshot(World world, BlockPos pos, int flag) { return new BlockSnapshot(world, pos, world.func_180495_p(pos), flag); }

    public World getWorld() { return world; }
    public BlockPos getPos() { return pos; }
    public IBlockState getCurrentBlock() { return world.func_180495_p(pos); }

    /** Puts the recorded state (and tile data) back; force also when the block changed meanwhile. */
    public boolean restore(boolean force, boolean notifyNeighbors) {
        IBlockState current = getCurrentBlock();
        if (current.func_177230_c() != replacedBlock.func_177230_c() && !force) return false;
        world.func_180501_a(pos, replacedBlock, notifyNeighbors ? 3 : 2);
        TileEntity te = world.func_175625_s(pos);
        if (te != null && nbt != null) te.func_145839_a(nbt);
        return true;
    }
}
