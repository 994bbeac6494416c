// Stand-in for the host class net.minecraft.block.BlockColored: holds only the members this mod calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyEnum;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.item.EnumDyeColor;

public class BlockColored extends Block {
    public static final PropertyEnum<EnumDyeColor> field_176581_a = PropertyEnum.func_177709_a("color", EnumDyeColor.class);

    /**
     * Sets no creative tab, unlike vanilla, which uses the building blocks tab.
     */
    public BlockColored(Material material) { super(material); }

    @Override protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this, field_176581_a); }
    @Override public IBlockState func_176203_a(int meta) { return VanillaMeta.state(this, meta); }
    @Override public int func_176201_c(IBlockState state) { return VanillaMeta.meta(state); }
}
