/*
 * Backs a horizontally facing block with a launcher tile entity; in this class the rail flag only
 * picks the registry and translation names. Placement turns the block away from the placer and
 * lets the tile claim a placing player. On the server a right click either hands a held missile
 * stack to the tile or opens screen 81 for permitted players. Breaking spills the tile's inventory
 * before the block is removed. Facing is the only state and round-trips through metadata.
 */
package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.cruise.CruiseBuild;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;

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
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Cruise missile launch point: a rail pad (low, flat launches) or a booster pad (steep launches).
 * Faces away from the placer; using it with a missile in hand loads it, otherwise opens the
 * launcher screen (GUI 81). Breaking it drops the loaded missile.
 */
public final class CruiseLaunchPointBlock extends BlockContainer {
    public static final PropertyDirection FACING = BlockHorizontal.field_185512_D;

    private final boolean rail;

    public CruiseLaunchPointBlock(boolean rail) {
        super(Material.field_151573_f);
        this.rail = rail;
        setRegistryName("wartecmod", rail ? "cruise_rail" : "cruise_launcher");
        func_149663_c(rail ? "CruiseRail" : "CruiseLauncher");
        func_149647_a(WarTechCreativeTabs.SUPPORT);
        func_149711_c(4.0F);
        func_149752_b(16.0F);
        func_149672_a(SoundType.field_185852_e);
        // The default state faces north; placement and metadata decoding replace it.
        func_180632_j(field_176227_L.func_177621_b().func_177226_a(FACING, EnumFacing.NORTH));
    }

    public boolean isRail() {
        return rail;
    }

    @Override public TileEntity func_149915_a(World world, int meta) { return new TileEntityCruiseLauncher(); }
    /**
     * BlockContainer otherwise reports an invisible render type, so the model would not be drawn.
     */
    @Override public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.MODEL; }
    @Override public boolean func_149662_c(IBlockState state) { return false; }

    @Override
    public IBlockState getStateForPlacement(World world, BlockPos pos, EnumFacing facing, float hitX, float hitY, float hitZ,
                                            int meta, EntityLivingBase placer, EnumHand hand) {
        // Takes the opposite of the placer's horizontal facing: a player looking east places a
        // launcher facing west.
        return func_176223_P().func_177226_a(FACING, placer.func_174811_aO().func_176734_d());
    }

    @Override
    public void func_180633_a(World world, BlockPos pos, IBlockState state, EntityLivingBase placer, ItemStack stack) {
        TileEntity tile = world.func_175625_s(pos);
        // Only a player placer claims the tile; any other placer skips the claim.
        if (tile instanceof TileEntityCruiseLauncher && placer instanceof EntityPlayer) ((TileEntityCruiseLauncher) tile).claim((EntityPlayer) placer);
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        EnumFacing facing = EnumFacing.func_176731_b(meta);
        // Vertical facings are not valid here, so a decoded up or down falls back to north.
        return func_176223_P().func_177226_a(FACING, facing.func_176740_k() == EnumFacing.Axis.Y ? EnumFacing.NORTH : facing);
    }

    /**
     * Stores the horizontal index, which the decoder above maps back to the same facing.
     */
    @Override public int func_176201_c(IBlockState state) { return state.func_177229_b(FACING).func_176736_b(); }
    @Override protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this, new IProperty[] {FACING}); }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing facing,
                                 float hitX, float hitY, float hitZ) {
        TileEntity tile = world.func_175625_s(pos);
        // The client, and a block missing its launcher tile, still report the click as handled, so
        // nothing further is tried.
        if (world.field_72995_K || !(tile instanceof TileEntityCruiseLauncher)) return true;
        ItemStack held = player.func_184586_b(hand);
        // A missile stack goes to load without the mayUse check. Any other hand contents open
        // screen 81 only for players mayUse admits; for anyone else the click does nothing.
        if (CruiseBuild.isStore(held)) ((TileEntityCruiseLauncher) tile).load(player, held);
        else if (((TileEntityCruiseLauncher) tile).mayUse(player))
            player.openGui(WarTechReforged.instance, 81, world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
        // Always true, so the held item's own use never runs after a click here.
        return true;
    }

    @Override
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        TileEntity tile = world.func_175625_s(pos);
        // Items are dropped before super, which removes the tile entity; after it the inventory
        // would be gone.
        if (tile instanceof TileEntityCruiseLauncher) InventoryHelper.func_180175_a(world, pos, (TileEntityCruiseLauncher) tile);
        super.func_180663_b(world, pos, state);
    }
}
