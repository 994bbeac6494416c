// Stand-in for the host class net.minecraft.block.BlockFenceGate: holds only the members this mod calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;

public class BlockFenceGate extends BlockHorizontal {
    public BlockFenceGate(Material material) { super(material); }

    /**
     * Only facing here; Minecraft's gate state also has open, powered and in_wall.
     */
    @Override protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this, field_185512_D); }
    @Override public IBlockState func_176203_a(int meta) { return VanillaMeta.state(this, meta); }
    @Override public int func_176201_c(IBlockState state) { return VanillaMeta.meta(state); }
    @Override public boolean func_149662_c(IBlockState state) { return false; }
}
