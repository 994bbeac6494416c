// Stand-in for the host class net.minecraft.block.BlockDoor: holds only the members this mod calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyDirection;
import net.minecraft.block.properties.PropertyEnum;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.IStringSerializable;

public class BlockDoor extends Block {
    public enum EnumDoorHalf implements IStringSerializable {
        UPPER, LOWER;

        @Override public String func_176610_l() { return this == UPPER ? "upper" : "lower"; }
    }

    public static final PropertyDirection field_176520_a = BlockHorizontal.field_185512_D;
    public static final PropertyEnum<EnumDoorHalf> field_176523_O = PropertyEnum.func_177709_a("half", EnumDoorHalf.class);

    public BlockDoor(Material material) { super(material); }

    /**
     * Holds only facing and half, unlike Minecraft's door, whose state also has open, hinge and
     * powered.
     */
    @Override protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this, field_176520_a, field_176523_O); }
    @Override public IBlockState func_176203_a(int meta) { return VanillaMeta.state(this, meta); }
    @Override public int func_176201_c(IBlockState state) { return VanillaMeta.meta(state); }
    @Override public boolean func_149662_c(IBlockState state) { return false; }
    @Override public boolean func_149686_d(IBlockState state) { return false; }
}
