// Stand-in for the HBM class com.hbm.blocks.machine.BlockSiloHatch: holds only the members this mod calls.
package com.hbm.blocks.machine;

import com.hbm.tileentity.machine.TileEntitySiloHatch;
import net.minecraft.block.BlockContainer;
import net.minecraft.block.BlockHorizontal;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyDirection;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.world.World;

public class BlockSiloHatch extends BlockContainer {
    public static final PropertyDirection FACING = BlockHorizontal.field_185512_D;

    public BlockSiloHatch(Material material) { super(material); }

    @Override protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this, FACING); }
    @Override public IBlockState func_176203_a(int meta) { return func_176223_P().func_177226_a(FACING, EnumFacing.func_176731_b(meta)); }
    @Override public int func_176201_c(IBlockState state) { return state.func_177229_b(FACING).func_176736_b(); }
    @Override public TileEntity func_149915_a(World world, int meta) { return new TileEntitySiloHatch(); }
}
