/*
 * Lets a player top up a Pantsir 30mm ammo belt in the crafting grid with 100-round packs.
 * Matching and the crafted result both come from one computation that writes the new round count
 * into the belt's NBT. The displayed output and the viewer ingredients are fixed example belts
 * instead.
 */
package com.calletec.wartecmod.port.production;

import com.calletec.wartecmod.port.content.PantsirAmmoBeltItem;
import com.calletec.wartecmod.port.content.WarTechContent;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.NonNullList;
import net.minecraft.world.World;
import net.minecraftforge.oredict.ShapelessOreRecipe;

public final class BeltRefillRecipe extends ShapelessOreRecipe {
    public BeltRefillRecipe(){
        super(null, new ItemStack(WarTechContent.PANTSIR_30MM_BELT), new ItemStack(WarTechContent.PANTSIR_30MM_BELT), ProductionCatalog.stack("plan:rounds_30mm_100",1));
    }
    /**
     * Matches whenever the result computation gives a non-empty stack. The first ammo belt found
     * is the belt, and every other filled slot must be the pack item. For example, a belt at 300
     * rounds with 2 packs gives a copy at 500 stored under "Pantsir30mmRounds", while 4 packs
     * would reach 700 and give nothing.
     */
    public boolean func_77569_a(InventoryCrafting inv, World world){return !func_77572_b(inv).func_190926_b();}
    // One belt plus any number of 100-round packs, as long as the belt stays at or below 600 rounds.
    public ItemStack func_77572_b(InventoryCrafting inv){ItemStack belt=ItemStack.field_190927_a; int packs=0; Item pack=ProductionCatalog.stack("plan:rounds_30mm_100",1).func_77973_b(); for(int i=0;i<inv.func_70302_i_();i++){ItemStack s=inv.func_70301_a(i); if(s.func_190926_b()) continue; if(PantsirAmmoBeltItem.isAmmo(s)&&belt.func_190926_b()) belt=s; else if(s.func_77973_b()==pack) packs++; else return ItemStack.field_190927_a;} if(belt.func_190926_b()||packs==0||PantsirAmmoBeltItem.getRounds(belt)+100*packs>600) return ItemStack.field_190927_a; ItemStack out=belt.func_77946_l(); out.func_190920_e(1); if(!out.func_77942_o()) out.func_77982_d(new NBTTagCompound()); out.func_77978_p().func_74768_a("Pantsir30mmRounds",PantsirAmmoBeltItem.getRounds(belt)+100*packs); return out;}
    /**
     * Needs at least two slots, one for the belt and one for a pack.
     */
    public boolean func_194133_a(int w,int h){return w*h>=2;}
    /**
     * Shows a new belt after consume(s,100) as the recipe's display output.
     */
    public ItemStack func_77571_b(){ItemStack s=new ItemStack(WarTechContent.PANTSIR_30MM_BELT); PantsirAmmoBeltItem.consume(s,100); return s;}
    /**
     * Viewer input is a belt after consume(partial,200) plus one pack, and the list pads with
     * empty ingredients.
     */
    public NonNullList<Ingredient> func_192400_c(){ItemStack partial=new ItemStack(WarTechContent.PANTSIR_30MM_BELT); PantsirAmmoBeltItem.consume(partial,200); return NonNullList.func_193580_a(Ingredient.field_193370_a,Ingredient.func_193369_a(partial),Ingredient.func_193369_a(ProductionCatalog.stack("plan:rounds_30mm_100",1)));}
}
