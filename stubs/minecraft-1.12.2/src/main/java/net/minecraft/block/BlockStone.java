// Stand-in for the host class net.minecraft.block.BlockStone: holds only the members this mod calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyEnum;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.IStringSerializable;

public class BlockStone extends Block {
    public enum EnumType implements IStringSerializable {
        STONE, GRANITE, GRANITE_SMOOTH, DIORITE, DIORITE_SMOOTH, ANDESITE, ANDESITE_SMOOTH;

        /**
         * Gives granite_smooth and the like, unlike Minecraft, whose smooth variants are named
         * smooth_granite, smooth_diorite and smooth_andesite.
         */
        @Override public String func_176610_l() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    public static final PropertyEnum<EnumType> field_176247_a = PropertyEnum.func_177709_a("variant", EnumType.class);

    public BlockStone(Material material) { super(material); }

    @Override protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this, field_176247_a); }
    @Override public IBlockState func_176203_a(int meta) { return VanillaMeta.state(this, meta); }
    @Override public int func_176201_c(IBlockState state) { return VanillaMeta.meta(state); }
}
