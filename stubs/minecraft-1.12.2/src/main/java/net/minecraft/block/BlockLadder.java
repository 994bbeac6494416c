// Stand-in for the host class net.minecraft.block.BlockLadder: holds only the members this mod calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyDirection;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;

/**
 * Inherits opaque and full cube as true, unlike Minecraft's ladder, which reports both as false.
 */
public class BlockLadder extends Block {
    public static final PropertyDirection field_176382_a = PropertyDirection.func_177712_a("facing", java.util.Arrays.asList(EnumFacing.NORTH, EnumFacing.SOUTH, EnumFacing.WEST, EnumFacing.EAST));

    public BlockLadder(Material material) { super(material); }

    @Override protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this, field_176382_a); }
    @Override public IBlockState func_176203_a(int meta) { return VanillaMeta.state(this, meta); }
    @Override public int func_176201_c(IBlockState state) { return VanillaMeta.meta(state); }
}
