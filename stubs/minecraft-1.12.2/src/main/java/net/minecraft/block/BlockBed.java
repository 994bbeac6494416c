// Stand-in for the host class net.minecraft.block.BlockBed: holds only the members this mod calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyEnum;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.IStringSerializable;

public class BlockBed extends BlockHorizontal {
    public enum EnumPartType implements IStringSerializable {
        HEAD, FOOT;

        @Override public String func_176610_l() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    public static final PropertyEnum<EnumPartType> field_176472_a = PropertyEnum.func_177709_a("part", EnumPartType.class);

    public BlockBed(Material material) { super(material); }

    /**
     * No occupied property, unlike Minecraft's bed, whose state also records whether someone
     * sleeps in it.
     */
    @Override protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this, field_185512_D, field_176472_a); }
    @Override public IBlockState func_176203_a(int meta) { return VanillaMeta.state(this, meta); }
    @Override public int func_176201_c(IBlockState state) { return VanillaMeta.meta(state); }
}
