package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.WarTechReforged;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;

/**
 * A cruise missile item (the S-8000 or an assembled build). Used in the air it opens the
 * programmer (GUI 82) bound to the slot it is held in: the selected hotbar slot, or 40 for the
 * off hand.
 */
public final class CruiseMissileItem extends PortItem {
    public CruiseMissileItem(String name) {
        super(name, WarTechCreativeTabs.SUPPORT, 1);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        if (!world.field_72995_K)
            player.openGui(WarTechReforged.instance, 82, world, hand == EnumHand.OFF_HAND ? 40 : player.field_71071_by.field_70461_c, 0, 0);
        return new ActionResult<ItemStack>(EnumActionResult.SUCCESS, player.func_184586_b(hand));
    }
}
