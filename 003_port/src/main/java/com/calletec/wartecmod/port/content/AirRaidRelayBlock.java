/*
 * Block whose tile entity records an owner team: placing it stores the placer's resolved team, and
 * sneak-using it with the IFF configurator rebinds it to the user's team if ownership rules allow.
 * Its redstone output reads the machine's alarm on each query, giving 15 while the alarm is active
 * and 0 otherwise, for both weak and strong power.
 */
package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.integration.OwnerTeamNbt;
import com.calletec.wartecmod.port.integration.OwnershipAccess;
import com.calletec.wartecmod.port.integration.PlayerTeamPersistence;

import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

/** Relay block that emits a full redstone signal while its machine's alarm is active. */
public final class AirRaidRelayBlock extends PortBlock {
    public AirRaidRelayBlock() {
        super("AirRaidSirenRelay", Material.field_151573_f, WarTechCreativeTabs.AIR_DEFENSE, 3.0F, 12.0F, SoundType.field_185852_e);
    }

    @Override public void func_180633_a(World world, BlockPos pos, IBlockState state, EntityLivingBase placer, ItemStack stack) {
        super.func_180633_a(world, pos, state, placer, stack);
        TileEntity tile = world.func_175625_s(pos);
        // Ownership is set only on the server and only for player placers, so a block placed any
        // other way keeps whatever team the tile starts with.
        if (!world.field_72995_K && tile instanceof TileEntityWarTechMachine && placer instanceof EntityPlayer) {
            ((TileEntityWarTechMachine) tile).setOwnerTeam(OwnerTeamNbt.resolvePlacementTeam(stack, (EntityPlayer) placer));
        }
    }

    @Override public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player,
            EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        TileEntity tile = world.func_175625_s(pos);
        ItemStack held = player.func_184586_b(hand);
        // Anything but a sneaking player holding the configurator returns false, leaving the click
        // to normal handling.
        if (!(tile instanceof TileEntityWarTechMachine) || !player.func_70093_af()
                || held.func_190926_b() || held.func_77973_b() != WarTechContent.WARTECH_IFF_CONFIGURATOR)
            return false;
        if (!world.field_72995_K) {
            // A refused rebind still returns true, consuming the click with no message.
            if (!OwnershipAccess.mayRebind(player, ((TileEntityWarTechMachine) tile).getOwnerTeam())) return true;
            String team = PlayerTeamPersistence.getPlayerTeam(player);
            ((TileEntityWarTechMachine) tile).setOwnerTeam(team);
            player.func_145747_a(new TextComponentString("Siren relay bound to IFF team: " + team));
        }
        // The client also returns true so the click counts as handled on both sides.
        return true;
    }

    @Override public boolean func_149744_f(IBlockState state) { return true; }
    @Override public int func_180656_a(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side) {
        TileEntity tile = world.func_175625_s(pos);
        return tile instanceof TileEntityWarTechMachine && ((TileEntityWarTechMachine) tile).isAlarmActive() ? 15 : 0;
    }
    @Override public int func_176211_b(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side) {
        // Returning the weak value as strong power lets the signal pass through a solid block on
        // that side.
        return this.func_180656_a(state, world, pos, side);
    }
}
