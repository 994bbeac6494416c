// Stand-in for the host interface net.minecraft.block.state.IBlockState: holds only the members this mod calls.
package net.minecraft.block.state;

import java.util.Collection;
import net.minecraft.block.Block;
import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public interface IBlockState {
    Block func_177230_c();

    Collection<IProperty<?>> func_177227_a();

    <T extends Comparable<T>> T func_177229_b(IProperty<T> property);

    <T extends Comparable<T>, V extends T> IBlockState func_177226_a(IProperty<T> property, V value);

    default Material func_185904_a() { return func_177230_c().func_149688_o(this); }
    default EnumBlockRenderType func_185901_i() { return func_177230_c().func_149645_b(this); }
    default boolean func_185917_h() { return func_177230_c().func_149686_d(this); }
    default boolean func_185896_q() { return func_177230_c().func_149686_d(this) && func_185904_a().func_76220_a(); }
    default float func_185887_b(World world, BlockPos pos) { return func_177230_c().func_176195_g(this, world, pos); }
    /**
     * Uses the material's colour only; the game's state asks the block, which can override it.
     */
    default MapColor func_185909_g(IBlockAccess world, BlockPos pos) { return func_185904_a().func_151565_r(); }
    default IBlockState func_185899_b(IBlockAccess world, BlockPos pos) { return func_177230_c().func_176221_a(this, world, pos); }
    default IBlockState func_185907_a(Rotation rotation) { return func_177230_c().func_185499_a(this, rotation); }
    /**
     * The game asks the block per side; here all sides are alike.
     */
    default boolean isSideSolid(IBlockAccess world, BlockPos pos, EnumFacing side) { return func_185896_q(); }
}
