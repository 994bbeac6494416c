/*
 * Defines an iron-material machine block backed by a TileEntityUavFabricator and carrying a
 * horizontal FACING stored as metadata. Placement sets the facing from the placing entity. A
 * server-side click opens GUI id 79 at the block's coordinates. Breaking the block drops the
 * tile's inventory before the base class handles removal.
 */
package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.gameplay.TileEntityUavFabricator;

import net.minecraft.block.BlockContainer;
import net.minecraft.block.BlockHorizontal;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyDirection;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.inventory.InventoryHelper;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public final class UavFabricatorBlock extends BlockContainer {

	public static final PropertyDirection FACING = BlockHorizontal.field_185512_D;

	public UavFabricatorBlock() {
		super(Material.field_151573_f);
		setRegistryName(new ResourceLocation("wartecmod", "uavfabricator"));
		func_149663_c("UavFabricator");
		func_149647_a(WarTechCreativeTabs.CUSTOM_UAV);
		func_149711_c(4.0F);
		func_149752_b(16.0F);
		func_149672_a(SoundType.field_185852_e);
		setHarvestLevel("pickaxe", 1);
		func_180632_j(field_176227_L.func_177621_b().func_177226_a(FACING, EnumFacing.NORTH));
	}

	@Override
	public TileEntity func_149915_a(World worldIn, int meta) {
		return new TileEntityUavFabricator();
	}

	@Override
	public EnumBlockRenderType func_149645_b(IBlockState state) {
		return EnumBlockRenderType.MODEL;
	}

	@Override
	public IBlockState getStateForPlacement(World worldIn, BlockPos pos, EnumFacing facing, float hitX, float hitY,
			float hitZ, int meta, net.minecraft.entity.EntityLivingBase placer,
			net.minecraft.util.EnumHand hand) {
		// The facing is read from placer, so this needs a non-null placing entity.
		return func_176223_P().func_177226_a(FACING, placer.func_174811_aO().func_176734_d());
	}

	@Override
	public IBlockState func_176203_a(int meta) {
		// Metadata is decoded with func_176731_b. FACING only accepts horizontal values, so any
		// vertical result falls back to NORTH instead of producing an invalid state.
		EnumFacing facing = EnumFacing.func_176731_b(meta);
		if (facing.func_176740_k() == EnumFacing.Axis.Y) {
			facing = EnumFacing.NORTH;
		}
		return func_176223_P().func_177226_a(FACING, facing);
	}

	@Override
	public int func_176201_c(IBlockState state) {
		// The facing is encoded as its func_176736_b index, which func_176203_a decodes again
		// through func_176731_b.
		return state.func_177229_b(FACING).func_176736_b();
	}

	@Override
	protected BlockStateContainer func_180661_e() {
		return new BlockStateContainer(this, new IProperty[]{FACING});
	}

	@Override
	public boolean func_180639_a(World worldIn, BlockPos pos, IBlockState state, net.minecraft.entity.player.EntityPlayer playerIn,
			net.minecraft.util.EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
		// The GUI is opened only when field_72995_K is false. True is returned on both sides so
		// the click counts as handled either way.
		if (!worldIn.field_72995_K) {
			playerIn.openGui(WarTechReforged.instance, 79, worldIn, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
		}
		return true;
	}

	@Override
	public void func_180663_b(World worldIn, BlockPos pos, IBlockState state) {
		TileEntity tile = worldIn.func_175625_s(pos);
		// Items drop only when the tile at pos is a TileEntityUavFabricator, and this happens
		// before the super call.
		if (tile instanceof TileEntityUavFabricator) {
			InventoryHelper.func_180175_a(worldIn, pos, (TileEntityUavFabricator) tile);
		}
		super.func_180663_b(worldIn, pos, state);
	}
}
