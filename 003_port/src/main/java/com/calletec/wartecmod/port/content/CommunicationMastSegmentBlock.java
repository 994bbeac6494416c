/*
 * Defines the shaft segment of a communication mast, with one boolean TOP property stored in bit 0
 * of the metadata. Segments have no creative tab, carry no tile entity, ignore right-clicks and
 * drop nothing. The TOP flag swaps the thin shaft shape for a wider head shape on the highest
 * segment.
 */
package com.calletec.wartecmod.port.content;

import java.util.Random;

import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public final class CommunicationMastSegmentBlock extends PortBlock {
    public static final PropertyBool TOP = PropertyBool.func_177716_a("top");
    /**
     * Thin centred post, 6/16 wide (0.3125 to 0.6875) on both horizontal axes.
     */
    private static final AxisAlignedBB SHAFT =
            new AxisAlignedBB(0.3125, 0.0, 0.3125, 0.6875, 1.0, 0.6875);
    /**
     * Head shape for the TOP segment, 12/16 wide, the same bounds as the mast base.
     */
    private static final AxisAlignedBB HEAD =
            new AxisAlignedBB(0.125, 0.0, 0.125, 0.875, 1.0, 0.875);

    public CommunicationMastSegmentBlock() {
        // A hardness of -1 makes the block unbreakable by mining, and the null tab keeps it out of
        // creative tabs.
        super("LongRangeCommunicationMastSegment", Material.field_151573_f, null, -1.0f, 60.0f, SoundType.field_185852_e);
        // TOP starts false, so only states built with TOP set explicitly show the head shape.
        func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(TOP, false));
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, new IProperty[]{TOP});
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        // Only bit 0 is read. Meta 1 or 3 gives TOP true, and meta 0 or 2 gives false.
        return this.func_176223_P().func_177226_a(TOP, (meta & 1) != 0);
    }

    @Override
    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(TOP) ? 1 : 0;
    }

    @Override
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @Override
    public boolean hasTileEntity(IBlockState state) {
        return false;
    }

    @Override
    public TileEntity createTileEntity(World world, IBlockState state) {
        return null;
    }

    @Override
    public Item func_180660_a(IBlockState state, Random rand, int fortune) {
        // Dropping air and a quantity of zero means breaking a segment by any means yields no
        // item.
        return Items.field_190931_a;
    }

    @Override
    public int func_149745_a(Random rand) {
        return 0;
    }

    @Override
    public boolean canSilkHarvest(World world, BlockPos pos, IBlockState state, EntityPlayer player) {
        return false;
    }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        // Returning false leaves right-clicks unhandled, so the click goes on as if the segment
        // had no action.
        return false;
    }

    @Override
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess source, BlockPos pos) {
        return state.func_177229_b(TOP) ? HEAD : SHAFT;
    }
}
