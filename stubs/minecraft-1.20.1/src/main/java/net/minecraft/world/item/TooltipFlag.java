// Stand-in for net.minecraft.world.item.TooltipFlag: the mod only receives it as a parameter.
package net.minecraft.world.item;

public interface TooltipFlag {
}
