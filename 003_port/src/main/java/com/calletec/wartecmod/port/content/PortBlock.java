package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechVisual;
import com.calletec.wartecmod.port.integration.OwnerTeamNbt;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import java.util.Locale;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Block named by its legacy registry name: the lower-cased name is the registry path and the name
 * itself the translation key. It carries a tile entity unless a subclass says otherwise: the machine
 * tile, owned by the placing player's team, whose SAM site opens its panel (GUI 83) on a right click.
 */
public class PortBlock extends Block {
    public PortBlock(String legacyRegistryName, Material material, CreativeTabs tab, float hardness, float resistance, SoundType sound) {
        super(material);
        setRegistryName("wartecmod", legacyRegistryName.toLowerCase(Locale.ROOT));
        func_149663_c(legacyRegistryName);
        // A null tab keeps the block out of the creative inventory.
        func_149647_a(tab);
        func_149711_c(hardness);
        func_149752_b(resistance);
        func_149672_a(sound);
    }

    @Override
    public boolean hasTileEntity(IBlockState state) {
        return true;
    }

    @Override
    public TileEntity createTileEntity(World world, IBlockState state) {
        return this instanceof LegacyDecorationBlock ? new TileEntityWarTechVisual() : new TileEntityWarTechMachine();
    }

    @Override
    public void func_180633_a(World world, BlockPos pos, IBlockState state, EntityLivingBase placer, ItemStack stack) {
        super.func_180633_a(world, pos, state, placer, stack);
        if (!world.field_72995_K && placer instanceof EntityPlayer && world.func_175625_s(pos) instanceof TileEntityWarTechMachine) {
            ((TileEntityWarTechMachine) world.func_175625_s(pos)).setOwnerTeam(OwnerTeamNbt.resolvePlacementTeam(stack, (EntityPlayer) placer));
            PlanningAccessPolicy.claim(world.func_175625_s(pos), (EntityPlayer) placer);
        }
    }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        TileEntity tile = world.func_175625_s(pos);
        if (!(tile instanceof TileEntityWarTechMachine) || !((TileEntityWarTechMachine) tile).isAnimatedSam()) return false;
        if (!world.field_72995_K) player.openGui(WarTechReforged.instance, 83, world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
        return true;
    }
}
