/*
 * Item for a manufactured part whose tooltip shows its production stage and the machine that makes
 * it.
 */
package com.calletec.wartecmod.port.production;

import com.calletec.wartecmod.port.content.PortItem;
import com.calletec.wartecmod.port.content.WarTechCreativeTabs;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.translation.I18n;
import net.minecraft.world.World;

public final class IndustrialPartItem extends PortItem{private final String machine; private final int stage;
/**
 * Registry name gets the "industrial_" prefix, and the item sits on the parts tab.
 */
public IndustrialPartItem(String name,String machine,int stage){super("industrial_"+name,WarTechCreativeTabs.PARTS,64); this.machine=machine; this.stage=stage;}
/**
 * Adds three localized lines: the stage number, the machine name looked up as
 * "production.machine."+machine, and a fixed usage line.
 */
@Override public void func_77624_a(ItemStack stack,@Nullable World world,List<String> lines,ITooltipFlag flags){lines.add(I18n.func_74837_a("production.part.stage",stage)); lines.add(I18n.func_74837_a("production.part.machine",I18n.func_74838_a("production.machine."+machine))); lines.add(I18n.func_74838_a("production.part.uses"));}}
