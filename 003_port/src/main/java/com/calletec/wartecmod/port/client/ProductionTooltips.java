/*
 * Appends production details to the tooltips of this mod's items, apart from industrial parts. A
 * catalog recipe is found by registry name plus metadata. Its machine is shown, and for proposed
 * recipes its production stage. Manufactured deployable items also show recovered power or an
 * empty note, and any item carrying build credits shows them.
 */
package com.calletec.wartecmod.port.client;

import com.google.gson.JsonObject;
import com.calletec.wartecmod.port.content.DeployableItem;
import com.calletec.wartecmod.port.production.IndustrialPartItem;
import com.calletec.wartecmod.port.production.ProductionCatalog;

import net.minecraft.item.ItemStack;
import net.minecraft.util.text.translation.I18n;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

@Mod.EventBusSubscriber(modid="wartecmod",value=Side.CLIENT)
public final class ProductionTooltips {
    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event){
        ItemStack stack=event.getItemStack();
        // Empty stacks, industrial parts, unnamed items and items from another namespace get no
        // extra lines.
        if(stack.func_190926_b()||stack.func_77973_b() instanceof IndustrialPartItem||stack.func_77973_b().getRegistryName()==null||!stack.func_77973_b().getRegistryName().func_110624_b().equals("wartecmod"))return;
        // The lookup key is the registry name, an "@" and the metadata, for example
        // "wartecmod:name@3" for metadata 3.
        JsonObject r=ProductionCatalog.recipe(stack.func_77973_b().getRegistryName()+"@"+stack.func_77960_j());
        // Reserved recipes add nothing, and neither do items with no recipe.
        if(r==null||r.get("status").getAsString().equals("reserved"))return;
        String machine=r.get("machine").getAsString();
        // Generated structures have no machine to show, so nothing is added for them.
        if(machine.equals("generated_structure"))return;
        // The section-sign prefix is the dark gray formatting code; the machine key is translated
        // first and then inserted into the line.
        event.getToolTip().add("\u00A78"+I18n.func_74837_a(
            "production.part.machine",I18n.func_74838_a("production.machine."+machine)));
        if(r.get("status").getAsString().equals("proposed"))
            event.getToolTip().add("\u00A78"+I18n.func_74837_a("production.part.stage",r.get("effective_production_stage").getAsInt()));
        if(ProductionCatalog.manufactured(stack)&&stack.func_77973_b() instanceof DeployableItem){
            // NBT type 99 matches any numeric tag, and the power is read as a long. Without the
            // tag, the stack is reported as empty.
            String key=stack.func_77978_p().func_150297_b("WarTechRecoveredPower",99)?
                    I18n.func_74837_a("production.factory.recovered",stack.func_77978_p().func_74763_f("WarTechRecoveredPower")):
                    I18n.func_74838_a("production.factory.empty");
            event.getToolTip().add("\u00A77"+key);
        }
        // The tag compound's presence is checked first. Credits are read as an int from any
        // numeric tag.
        if(stack.func_77942_o()&&stack.func_77978_p().func_150297_b("WarTechBuildCredits",99))
            event.getToolTip().add("\u00A77"+I18n.func_74837_a("production.silo.credit",stack.func_77978_p().func_74762_e("WarTechBuildCredits")));
    }
}
