/*
 * Places and removes a communication mast made of one base block and six segment blocks stacked
 * above it. On placement the server records the placer's owner team in the base's machine tile
 * entity. It then builds the segments only if all six spaces above are air, and it sets TOP on the
 * highest segment. Breaking the base clears any segment blocks in those six spaces before the
 * usual removal runs.
 */
package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.integration.OwnerTeamNbt;

import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public final class CommunicationMastBlock extends PortBlock {
    /**
     * Selection box inset by 2/16 on each horizontal side, at full height.
     */
    private static final AxisAlignedBB BOUNDS =
            new AxisAlignedBB(0.125, 0.0, 0.125, 0.875, 1.0, 0.875);

    public CommunicationMastBlock() {
        super("LongRangeCommunicationMast", Material.field_151573_f, WarTechCreativeTabs.AIR_DEFENSE, 5.0f, 30.0f, SoundType.field_185852_e);
    }

    @Override
    public void func_180633_a(World world, BlockPos pos, IBlockState state, EntityLivingBase placer, ItemStack stack) {
        super.func_180633_a(world, pos, state, placer, stack);
        if (world.field_72995_K) {
            return;
        }
        // The team is set before the space check, so the base keeps its owner even when the
        // segments do not fit.
        if (placer instanceof EntityPlayer && world.func_175625_s(pos) instanceof TileEntityWarTechMachine) {
            ((TileEntityWarTechMachine) world.func_175625_s(pos)).setOwnerTeam(
                    OwnerTeamNbt.resolvePlacementTeam(stack, (EntityPlayer) placer));
        }
        // All six spaces are checked before any block is written. A blocked column leaves the base
        // standing alone, with no partial mast.
        for (int y = 1; y <= 6; y++) {
            if (!world.func_175623_d(pos.func_177981_b(y))) {
                if (placer instanceof EntityPlayer) {
                    ((EntityPlayer) placer).func_145747_a(new TextComponentString("Communication mast needs six clear blocks above the base"));
                }
                return;
            }
        }
        for (int y = 1; y <= 6; y++) {
            IBlockState segment = WarTechContent.LONG_RANGE_COMMUNICATION_MAST_SEGMENT.func_176223_P()
                    .func_177226_a(CommunicationMastSegmentBlock.TOP, y == 6);
            // Flag 3 updates neighbours and also sends the change to clients.
            world.func_180501_a(pos.func_177981_b(y), segment, 3);
        }
    }

    @Override
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        if (!world.field_72995_K) {
            for (int y = 1; y <= 6; y++) {
                BlockPos segmentPos = pos.func_177981_b(y);
                // Only mast segments are removed, so any other block that now fills one of the six
                // spaces is left alone.
                if (world.func_180495_p(segmentPos).func_177230_c() == WarTechContent.LONG_RANGE_COMMUNICATION_MAST_SEGMENT) {
                    world.func_175698_g(segmentPos);
                }
            }
        }
        super.func_180663_b(world, pos, state);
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
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess source, BlockPos pos) {
        return BOUNDS;
    }
}
