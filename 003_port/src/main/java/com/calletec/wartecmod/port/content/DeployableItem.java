package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.ModernVehicleProfile;
import com.calletec.wartecmod.port.entity.TubeArtilleryProfile;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.integration.OwnerTeamNbt;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/** The item a vehicle is packed into and deployed from; it names the vehicle's profile. */
public class DeployableItem extends Item {
    private final WarTechEntityProfile profile;

    public DeployableItem(WarTechEntityProfile profile) {
        this.profile = profile;
        func_77625_d(1);
    }

    public WarTechEntityProfile getProfile() {
        return profile;
    }

    /**
     * Used on a block: the vehicle stands on the clicked face facing the way the player looks, owned
     * by the player and the placement team, with the chassis state the item kept when it was packed.
     */
    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        if (world.field_72995_K) return EnumActionResult.SUCCESS;
        ItemStack stack = player.func_184586_b(hand);
        EntityWarTechGroundVehicle vehicle = TubeArtilleryProfile.of(profile) != null ? new EntityTubeArtillery(world, TubeArtilleryProfile.of(profile))
                : ModernVehicleProfile.of(profile) != null ? new EntityModernVehicle(world, ModernVehicleProfile.of(profile))
                : new EntityWarTechGroundVehicle(world, profile);
        BlockPos at = pos.func_177972_a(facing);
        vehicle.func_70012_b(at.func_177958_n() + 0.5D, at.func_177956_o(), at.func_177952_p() + 0.5D, player.field_70177_z, 0.0F);
        vehicle.setOwnerIdentity(player.func_110124_au(), OwnerTeamNbt.resolvePlacementTeam(stack, player));
        if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("ProductionChassis"))
            vehicle.restoreProductionChassis(stack.func_77978_p().func_74775_l("ProductionChassis"));
        if (!world.func_184144_a(vehicle, vehicle.func_174813_aQ()).isEmpty()) return EnumActionResult.FAIL;
        world.func_72838_d(vehicle);
        if (!player.field_71075_bZ.field_75098_d) stack.func_190918_g(1);
        return EnumActionResult.SUCCESS;
    }
}
