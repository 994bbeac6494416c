/*
 * Defines an invisible decoration block that breaks instantly and faces the placer's horizontal
 * direction. It carries an optional NBT display payload between its item and its visual tile
 * entity. Placement copies the stack's WarTechDisplayPayload compound into the tile entity, and
 * harvesting copies it back onto the single dropped item. For that round trip to work, removal by
 * a harvesting player is held back so the tile entity still exists while drops are computed. The
 * harvest step then clears the block itself.
 */
package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.port.gameplay.TileEntityWarTechVisual;

import net.minecraft.block.BlockHorizontal;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyDirection;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public final class LegacyDecorationBlock extends PortBlock {
    /**
     * Uses the vanilla horizontal facing property, so NORTH, SOUTH, WEST and EAST are the only
     * valid values.
     */
    public static final PropertyDirection FACING = BlockHorizontal.field_185512_D;

    public LegacyDecorationBlock(String legacyRegistryName, Material material, CreativeTabs tab, SoundType sound) {
        super(legacyRegistryName, material, tab, 0.0f, 0.0f, sound);
        // SOUTH is the default facing. It is also used when stored metadata names a vertical
        // direction.
        this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(FACING, EnumFacing.SOUTH));
    }

    @Override
    public IBlockState getStateForPlacement(World world, BlockPos pos, EnumFacing facing, float hitX, float hitY, float hitZ, int meta, net.minecraft.entity.EntityLivingBase placer, net.minecraft.util.EnumHand hand) {
        // The facing comes straight from the placer's horizontal direction and ignores the clicked
        // face and hit point.
        return this.func_176223_P().func_177226_a(FACING, placer.func_174811_aO());
    }

    @Override
    public void func_180633_a(World world, BlockPos pos, IBlockState state, net.minecraft.entity.EntityLivingBase placer, net.minecraft.item.ItemStack stack) {
        super.func_180633_a(world, pos, state, placer, stack);
        TileEntity tile = world.func_175625_s(pos);
        // Type 10 is the NBT compound tag id, so a value of any other tag type under this key is
        // ignored.
        if (tile instanceof TileEntityWarTechVisual && stack.func_77942_o() && stack.func_77978_p().func_150297_b("WarTechDisplayPayload", 10)) {
            ((TileEntityWarTechVisual) tile).displayPayload = stack.func_77978_p().func_74775_l("WarTechDisplayPayload").func_74737_b();
            tile.func_70296_d();
        }
    }

    @Override
    public void getDrops(NonNullList<net.minecraft.item.ItemStack> drops, net.minecraft.world.IBlockAccess world, BlockPos pos, IBlockState state, int fortune) {
        // Exactly one item of this block drops, whatever the fortune level. The payload is
        // attached only when the tile entity holds one.
        net.minecraft.item.ItemStack out = new net.minecraft.item.ItemStack(this);
        TileEntity tile = world.func_175625_s(pos);
        if (tile instanceof TileEntityWarTechVisual) {
            net.minecraft.nbt.NBTTagCompound payload = ((TileEntityWarTechVisual) tile).displayPayload;
            if (payload != null) {
                net.minecraft.nbt.NBTTagCompound tag = new net.minecraft.nbt.NBTTagCompound();
                tag.func_74782_a("WarTechDisplayPayload", payload.func_74737_b());
                out.func_77982_d(tag);
            }
        }
        drops.add(out);
    }

    @Override
    public boolean func_176214_u(IBlockState state) {
        return false;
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
    public boolean doesSideBlockRendering(IBlockState state, net.minecraft.world.IBlockAccess world, BlockPos pos, EnumFacing face) {
        return false;
    }

    @Override
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.INVISIBLE;
    }

    @Override
    public boolean removedByPlayer(IBlockState state, World world, BlockPos pos, EntityPlayer player, boolean willHarvest) {
        // When the player will harvest, the block is left in place so getDrops can still read the
        // tile entity. Otherwise normal removal runs.
        return willHarvest || super.removedByPlayer(state, world, pos, player, willHarvest);
    }

    @Override
    public void func_180657_a(World world, EntityPlayer player, BlockPos pos, IBlockState state, TileEntity te, net.minecraft.item.ItemStack tool) {
        super.func_180657_a(world, player, pos, state, te, tool);
        // Removes the block that was kept alive above, after the parent harvest has spawned the
        // drops.
        world.func_175698_g(pos);
    }

    @Override
    public boolean canSilkHarvest(World world, BlockPos pos, IBlockState state, EntityPlayer player) {
        return false;
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        // For example, meta 2 gives NORTH, while meta 0 (DOWN) and meta 1 (UP) are vertical and
        // fall back to SOUTH.
        EnumFacing facing = EnumFacing.func_82600_a(meta);
        if (facing.func_176740_k().func_176720_b()) {
            facing = EnumFacing.SOUTH;
        }
        return this.func_176223_P().func_177226_a(FACING, facing);
    }

    @Override
    public int func_176201_c(IBlockState state) {
        // Stores the facing index, so NORTH, SOUTH, WEST and EAST save as 2, 3, 4 and 5.
        return state.func_177229_b(FACING).func_176745_a();
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, new IProperty[]{FACING});
    }
}
