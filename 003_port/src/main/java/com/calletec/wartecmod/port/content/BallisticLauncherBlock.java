/*
 * Makes a metal launcher block triggerable by a detonator. When a detonator calls explode, the
 * block hands the launch to the war-tech machine tile entity at that position and turns its true
 * or false answer into a bomb return code.
 */
package com.calletec.wartecmod.port.content;

import com.hbm.interfaces.IBomb;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;

import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public final class BallisticLauncherBlock extends PortBlock implements IBomb {
    public BallisticLauncherBlock(String legacyRegistryName, CreativeTabs tab) {
        super(legacyRegistryName, Material.field_151573_f, tab, 5.0f, 10.0f, SoundType.field_185852_e);
    }

    @Override
    public BombReturnCode explode(World world, BlockPos pos, Entity bomber) {
        // Launching happens only on the server. A null world or the client side reports UNDEFINED
        // without touching the tile entity.
        if (world == null || world.field_72995_K) {
            return BombReturnCode.UNDEFINED;
        }

        TileEntity tile = world.func_175625_s(pos);
        if (tile instanceof TileEntityWarTechMachine) {
            // A bomber that is not a player, including a null bomber, is passed on as a null
            // player.
            EntityPlayer player = bomber instanceof EntityPlayer ? (EntityPlayer) bomber : null;
            return ((TileEntityWarTechMachine) tile).launchFromDetonator(player) ? BombReturnCode.LAUNCHED : BombReturnCode.ERROR_NO_BOMB;
        }
        return BombReturnCode.ERROR_NO_BOMB;
    }
}
