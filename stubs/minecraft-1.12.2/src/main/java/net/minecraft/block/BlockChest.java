// Stand-in for the host class net.minecraft.block.BlockChest: holds only the members this mod calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyDirection;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;

/**
 * Renders as INVISIBLE, inherited from BlockContainer, unlike Minecraft's chest, which renders as
 * ENTITYBLOCK_ANIMATED.
 */
public class BlockChest extends BlockContainer {
    @Override public net.minecraft.tileentity.TileEntity func_149915_a(net.minecraft.world.World world, int meta) { return new net.minecraft.tileentity.TileEntityChest(); }

    public static final PropertyDirection field_176459_a = PropertyDirection.func_177712_a("facing", java.util.Arrays.asList(EnumFacing.NORTH, EnumFacing.SOUTH, EnumFacing.WEST, EnumFacing.EAST));

    public BlockChest(Material material) { super(material); }

    @Override protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this, field_176459_a); }
    @Override public IBlockState func_176203_a(int meta) { return VanillaMeta.state(this, meta); }
    @Override public int func_176201_c(IBlockState state) { return VanillaMeta.meta(state); }
}
