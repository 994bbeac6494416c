/*
 * Binds a designator stack to one vehicle by id, then on the server forwards each block the player
 * clicks to that vehicle as an artillery target. linkTo writes the link into the stack tag, and
 * the use handler reads it back and resolves the entity in the player's current world.
 */
package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Links to one artillery vehicle (sneak-use on it); every block it is then used on is sent to
 * that vehicle as its target.
 */
public class ArtilleryTargetDesignatorItem extends Item {
    public ArtilleryTargetDesignatorItem() {
        func_77625_d(1);
    }

    /**
     * Reuses an existing tag so its other keys survive; linking again overwrites the previous
     * vehicle.
     */
    public void linkTo(Entity vehicle, EntityPlayer player, ItemStack stack) {
        NBTTagCompound tag = stack.func_77942_o() ? stack.func_77978_p() : new NBTTagCompound();
        tag.func_186854_a("LinkedVehicle", vehicle.func_110124_au());
        stack.func_77982_d(tag);
    }

    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing,
                                          float hitX, float hitY, float hitZ) {
        ItemStack stack = player.func_184586_b(hand);
        if (world.field_72995_K) return EnumActionResult.SUCCESS;
        // The lookup covers only this world, so a vehicle elsewhere or not loaded gives null and
        // the use fails. The cast holds because the client returned above.
        Entity vehicle = stack.func_77942_o() && stack.func_77978_p().func_186855_b("LinkedVehicle")
                ? ((WorldServer) world).func_175733_a(stack.func_77978_p().func_186857_a("LinkedVehicle")) : null;
        // The clicked block itself is the target, not its neighbour on the clicked face.
        return vehicle instanceof EntityWarTechGroundVehicle && ((EntityWarTechGroundVehicle) vehicle).acceptArtilleryDesignatorTarget(player, pos)
                ? EnumActionResult.SUCCESS : EnumActionResult.FAIL;
    }
}
