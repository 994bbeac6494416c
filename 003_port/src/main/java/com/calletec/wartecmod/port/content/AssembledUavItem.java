/*
 * Spawns a custom UAV entity from a stack carrying a complete build. The entity copies its setup
 * from the stack and takes the player and the player's team as owner. It is placed on the clicked
 * face.
 */
package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.uav.UavBuild;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * A UAV built at the fabricator; its tag holds the build and the route. Used on a block it sets
 * the UAV down there, owned by the player and the player's team.
 */
public final class AssembledUavItem extends PortItem {
    public AssembledUavItem() {
        super("AssembledUav", WarTechCreativeTabs.CUSTOM_UAV, 1);
    }

    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing,
                                          float hitX, float hitY, float hitZ) {
        ItemStack stack = player.func_184586_b(hand);
        // This check runs before the side test, so the client also answers FAIL for an unfinished
        // build.
        if (!UavBuild.fromStack(stack).isComplete()) return EnumActionResult.FAIL;
        if (world.field_72995_K) return EnumActionResult.SUCCESS;
        BlockPos at = pos.func_177972_a(facing);
        EntityCustomUav uav = new EntityCustomUav(world);
        uav.configure(stack);
        uav.setOwnerIdentity(player.func_110124_au(), NetworkTeamHelper.getPlayerTeam(player));
        // The UAV is centred on the neighbour block and turned the way the player faces. Clicking
        // the top of (10, 64, -3) puts it at 10.5, 65, -2.5.
        uav.func_70012_b(at.func_177958_n() + 0.5D, at.func_177956_o(), at.func_177952_p() + 0.5D, player.field_70177_z, 0.0F);
        if (!world.func_72838_d(uav)) return EnumActionResult.FAIL;
        // The item is taken only after the world accepted the entity, and never in creative mode.
        if (!player.field_71075_bZ.field_75098_d) stack.func_190918_g(1);
        return EnumActionResult.SUCCESS;
    }
}
