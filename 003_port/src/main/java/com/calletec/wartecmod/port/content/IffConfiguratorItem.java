/*
 * Defines a hand-held IFF configurator item. Its right-click opens a selector screen through the
 * client proxy, and its tooltip shows three localized hint lines.
 */
package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.WarTechReforged;

import java.util.List;

import net.minecraft.client.resources.I18n;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public final class IffConfiguratorItem extends PortIntentItem {
    public IffConfiguratorItem(String legacyRegistryName, CreativeTabs tab) {
        super(legacyRegistryName, tab, 1, IntentProvider.IntentKind.TOOL, "tool/iff_configurator", "default");
    }

    @Override
    public net.minecraft.util.ActionResult<net.minecraft.item.ItemStack> func_77659_a(World world, EntityPlayer player, net.minecraft.util.EnumHand hand) {
        // The selector is opened only on the client side. The server side does nothing but still
        // reports SUCCESS and returns the held stack unchanged.
        if (world.field_72995_K) {
            WarTechReforged.proxy.openIffSelector();
        }
        // SUCCESS on both sides marks the use as handled.
        return new net.minecraft.util.ActionResult<>(net.minecraft.util.EnumActionResult.SUCCESS, player.func_184586_b(hand));
    }

    @Override
    public void func_77624_a(ItemStack stack, @javax.annotation.Nullable World world, List<String> tooltip, ITooltipFlag flag) {
        // Each line is a translation key resolved on the client each time the tooltip is drawn.
        tooltip.add(I18n.func_135052_a("calletec.iff.selector"));
        tooltip.add(I18n.func_135052_a("calletec.iff.bind_owned"));
        tooltip.add(I18n.func_135052_a("calletec.iff.admin_team"));
    }
}
