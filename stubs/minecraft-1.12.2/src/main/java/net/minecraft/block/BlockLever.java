// Stand-in for the host class net.minecraft.block.BlockLever: holds only the members this mod calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyEnum;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.IStringSerializable;

public class BlockLever extends Block {
    public enum EnumOrientation implements IStringSerializable {
        DOWN_X(EnumFacing.DOWN), EAST(EnumFacing.EAST), WEST(EnumFacing.WEST), SOUTH(EnumFacing.SOUTH), NORTH(EnumFacing.NORTH),
        UP_Z(EnumFacing.UP), UP_X(EnumFacing.UP), DOWN_Z(EnumFacing.DOWN);

        private final EnumFacing facing;

        EnumOrientation(EnumFacing facing) { this.facing = facing; }

        /** The orientation for a lever on the given side; on floor and ceiling the player's facing picks the axis. */
        public static EnumOrientation func_176856_a(EnumFacing side, EnumFacing placer) {
            // A vertical placer facing counts as the Z axis here, so DOWN with UP gives DOWN_Z,
            // unlike Minecraft, which throws for a vertical placer facing.
            boolean xAxis = placer.func_176740_k() == EnumFacing.Axis.X;
            switch (side) {
                case DOWN: return xAxis ? DOWN_X : DOWN_Z;
                case UP: return xAxis ? UP_X : UP_Z;
                default:
                    for (EnumOrientation o : values()) if (o.facing == side) return o;
                    throw new IllegalArgumentException("Invalid facing " + side);
            }
        }

        @Override public String func_176610_l() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    public static final PropertyEnum<EnumOrientation> field_176360_a = PropertyEnum.func_177709_a("facing", EnumOrientation.class);

    public BlockLever(Material material) { super(material); }

    /**
     * No powered property, unlike Minecraft's lever.
     */
    @Override protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this, field_176360_a); }
    @Override public IBlockState func_176203_a(int meta) { return VanillaMeta.state(this, meta); }
    @Override public int func_176201_c(IBlockState state) { return VanillaMeta.meta(state); }
    @Override public boolean func_149662_c(IBlockState state) { return false; }
    @Override public boolean func_149686_d(IBlockState state) { return false; }
}
