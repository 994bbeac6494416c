/*
 * Defines a block with a single horizontal FACING property that owns a TileEntityUavMissionStation
 * for each placed instance. The facing is chosen from the placer when the block is put down, and
 * it is stored as metadata through a matching pair of conversions. Using the block asks Forge to
 * open GUI id 80 at the block's coordinates, and that request is made only when
 * world.field_72995_K is false. When func_180663_b runs, the station tile at that position is
 * given to InventoryHelper before the superclass call.
 */
package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.gameplay.TileEntityUavMissionStation;

import net.minecraft.block.BlockContainer;
import net.minecraft.block.BlockHorizontal;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyDirection;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.InventoryHelper;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public final class UavMissionStationBlock extends BlockContainer
{
    /**
     * Shared with BlockHorizontal, so any code reading that property also reads this block's
     * facing.
     */
    public static final PropertyDirection FACING = BlockHorizontal.field_185512_D;

    public UavMissionStationBlock()
    {
        super(Material.field_151573_f);
        setRegistryName(new ResourceLocation("wartecmod", "uavmissionstation"));
        this.func_149663_c("UavMissionStation");
        this.func_149647_a(WarTechCreativeTabs.CUSTOM_UAV);
        this.func_149711_c(4.0F);
        this.func_149752_b(16.0F);
        this.func_149672_a(SoundType.field_185852_e);
        this.setHarvestLevel("pickaxe", 1);
        // The default state fixes FACING to NORTH, so states built from it before placement still
        // carry a facing.
        this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a((IProperty)FACING, EnumFacing.NORTH));
    }

    public TileEntity func_149915_a(final World world, final int metadata)
    {
        return new TileEntityUavMissionStation();
    }

    public EnumBlockRenderType func_149645_b(final IBlockState state)
    {
        return EnumBlockRenderType.MODEL;
    }

    public IBlockState getStateForPlacement(final World world, final BlockPos pos, final EnumFacing facing, final float hitX, final float hitY, final float hitZ, final int metadata, final EntityLivingBase placer, final EnumHand hand)
    {
        // The placer is dereferenced here, so this path needs a non-null placer.
        return this.func_176223_P().func_177226_a((IProperty)UavMissionStationBlock.FACING, placer.func_174811_aO().func_176734_d());
    }

    @Override
    public IBlockState func_176203_a(final int metadata)
    {
        EnumFacing facing = EnumFacing.func_176731_b(metadata);
        // Metadata can decode to a vertical facing, which FACING does not allow, so such values
        // fall back to NORTH instead of failing.
        if (facing.func_176740_k() == EnumFacing.Axis.Y)
        {
            facing = EnumFacing.NORTH;
        }
        return this.func_176223_P().func_177226_a((IProperty)UavMissionStationBlock.FACING, facing);
    }

    public int func_176201_c(final IBlockState state)
    {
        // Must stay the inverse of the metadata decoding above, or saved facings would change on
        // reload.
        return ((EnumFacing)state.func_177229_b((IProperty)UavMissionStationBlock.FACING)).func_176736_b();
    }

    protected BlockStateContainer func_180661_e()
    {
        return new BlockStateContainer(this, new IProperty[] { (IProperty)UavMissionStationBlock.FACING });
    }

    public boolean func_180639_a(final World world, final BlockPos pos, final IBlockState state, final EntityPlayer player, final EnumHand hand, final EnumFacing facing, final float hitX, final float hitY, final float hitZ)
    {
        if (!world.field_72995_K)
        {
            player.openGui(WarTechReforged.instance, 80, world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
        }
        // Returns true on both sides, even where the GUI is not requested, so each side reports
        // the interaction as handled.
        return true;
    }

    @Override
    public void func_180663_b(final World world, final BlockPos pos, final IBlockState state)
    {
        final TileEntity tile = world.func_175625_s(pos);
        if (tile instanceof TileEntityUavMissionStation)
        {
            // This runs before the superclass call, while the tile can still be fetched at pos.
            InventoryHelper.func_180175_a(world, pos, (TileEntityUavMissionStation)tile);
        }
        super.func_180663_b(world, pos, state);
    }
}
