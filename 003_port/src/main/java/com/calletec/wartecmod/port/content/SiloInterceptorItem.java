/*
 * Defines an item in the air-defense creative tab whose only custom behaviour is a three-line
 * localized tooltip.
 */
package com.calletec.wartecmod.port.content;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.resources.I18n;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public final class SiloInterceptorItem extends PortItem {

    public SiloInterceptorItem() {
        super("SiloInterceptor", WarTechCreativeTabs.AIR_DEFENSE, 1);
    }

    /**
     * Runs only on the client, where I18n is available; the three keys are appended in order, so
     * the tooltip reads role, then targets, then stats.
     */
    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(I18n.func_135052_a("silo.abm.role"));
        tooltip.add(I18n.func_135052_a("silo.abm.targets"));
        tooltip.add(I18n.func_135052_a("silo.abm.stats"));
    }
}
