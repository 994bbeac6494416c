/*
 * A block that serves as either a barracks or a checkpoint, chosen by the checkpoint flag, and
 * always carries a GarrisonStationTile. Server-side placement by a player claims the tile for that
 * player and sets up garrison access. A barracks is also registered with MilitaryBaseData, and the
 * player gets a message. Right-clicking opens the garrison GUI for players the tile allows. A
 * checkpoint acts as a redstone source, giving full power while its tile is open.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.content.WarTechCreativeTabs;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Barracks and checkpoint blocks.
 */
public final class GarrisonStation extends Block
{
    /**
     * Fixed per block instance; it selects barracks or checkpoint behaviour in placement, tooltip
     * and redstone methods.
     */
    public final boolean checkpoint;

    public GarrisonStation(String key, boolean checkpoint)
    {
        super(Material.field_151573_f);
        // The key serves as both the registry path and part of the translation key.
        this.checkpoint = checkpoint;
        setRegistryName("wartecmod", key);
        func_149663_c("wartecmod." + key);
        func_149711_c(3.0F);
        func_149752_b(12.0F);
        func_149647_a(WarTechCreativeTabs.GARRISON);
    }

    @Override
    public boolean hasTileEntity(IBlockState state)
    {
        return true;
    }

    @Override
    public TileEntity createTileEntity(World world, IBlockState state)
    {
        return new GarrisonStationTile();
    }

    @Override
    public void func_180633_a(World world, BlockPos pos, IBlockState state,
                                EntityLivingBase placer, ItemStack stack)
    {
        // Only the server claims and registers, and only for player placers; other placers leave
        // the tile unclaimed.
        if (!world.field_72995_K && placer instanceof EntityPlayer)
        {
            PlanningAccessPolicy.claim(world.func_175625_s(pos), (EntityPlayer) placer);
            GarrisonAccess.establish((EntityPlayer) placer);
            if (!checkpoint && world.func_175625_s(pos) instanceof GarrisonStationTile)
                MilitaryBaseData.get(world).at(
                        (GarrisonStationTile) world.func_175625_s(pos), true);
            if (!checkpoint)
                ((EntityPlayer) placer).func_145747_a(
                        new TextComponentTranslation("garrison.placed"));
        }
    }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state,
                                    EntityPlayer player, EnumHand hand,
                                    EnumFacing side, float hitX, float hitY, float hitZ)
    {
        if (!world.field_72995_K)
        {
            TileEntity tile = world.func_175625_s(pos);
            if (tile instanceof GarrisonStationTile
                    && ((GarrisonStationTile) tile).mayUse(player))
                // 90 is the garrison GUI id.
                player.openGui(WarTechReforged.instance, 90,
                        world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
        }
        // Returns true on both sides, so the click is consumed even when the GUI is not opened.
        return true;
    }

    /**
     * Only checkpoints report that they can provide power.
     */
    @Override
    public boolean func_149744_f(IBlockState state)
    {
        return this.checkpoint;
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_190948_a(ItemStack stack, World world,
                               List<String> tooltip, ITooltipFlag flag)
    {
        GarrisonContent.tooltip(this.checkpoint ? "checkpoint" : "barracks", tooltip);
    }

    /**
     * Weak power is 15 from a checkpoint whose tile is open and 0 otherwise. The tile notifies
     * neighbours when open changes, so this value is re-read.
     */
    @Override
    public int func_180656_a(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side)
    {
        TileEntity tile = world.func_175625_s(pos);
        return this.checkpoint && tile instanceof GarrisonStationTile
                && ((GarrisonStationTile) tile).open ? 15 : 0;
    }
}
