/*
 * Shapeless one-item recipe that wraps a `from` item into a `to` item, keeping a count-1 copy of
 * the input in the output's NBT under PAYLOAD. When `from` contains ":decoblock" it runs in
 * reverse and unpacks the stored stack. Matching relies on the result computation, and the display
 * output and viewer inputs are built to show sample payloads.
 */
package com.calletec.wartecmod.port.production;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.NonNullList;
import net.minecraft.world.World;
import net.minecraftforge.oredict.ShapelessOreRecipe;

public final class PreservingRecipe extends ShapelessOreRecipe {
    /**
     * unpack is set once in the constructor from the `from` ref, and it picks the direction for
     * every method below.
     */
    public static final String PAYLOAD="WarTechDisplayPayload"; private final String from,to; private final boolean unpack;
    // Decoration blocks carry the original item in their NBT and unpack back into it.
    public PreservingRecipe(String from,String to){super(null,ProductionCatalog.stack(to,1),ProductionCatalog.stack(from,1)); this.from=from; this.to=to; this.unpack=from.contains(":decoblock");}
    public boolean func_77569_a(InventoryCrafting inv,World world){return !func_77572_b(inv).func_190926_b();}
    /**
     * Exactly one filled slot is allowed, and it must match `from`; a second item or a mismatch
     * gives empty. When unpacking, PAYLOAD must be a compound tag (type 10), and the decoded stack
     * must match `to` with count 1.
     */
    public ItemStack func_77572_b(InventoryCrafting inv){ItemStack found=ItemStack.field_190927_a; for(int i=0;i<inv.func_70302_i_();i++){ItemStack s=inv.func_70301_a(i); if(s.func_190926_b()) continue; if(!found.func_190926_b()||!same(s,from)) return ItemStack.field_190927_a; found=s;} if(found.func_190926_b()) return ItemStack.field_190927_a; if(unpack){if(!found.func_77942_o()||!found.func_77978_p().func_150297_b(PAYLOAD,10)) return ItemStack.field_190927_a; ItemStack original=new ItemStack(found.func_77978_p().func_74775_l(PAYLOAD)); return same(original,to)&&original.func_190916_E()==1?original:ItemStack.field_190927_a;}
        // The input's own NBT, such as a factory flag, travels inside the payload.
        ItemStack result=ProductionCatalog.stack(to,1); ItemStack original=found.func_77946_l(); original.func_190920_e(1); NBTTagCompound tag=new NBTTagCompound(); tag.func_74782_a(PAYLOAD,original.serializeNBT()); result.func_77982_d(tag); return result;}
    /**
     * Compares only item and metadata, ignoring NBT and count.
     */
    private static boolean same(ItemStack s,String ref){ItemStack expected=ProductionCatalog.stack(ref,1); return s.func_77973_b()==expected.func_77973_b()&&s.func_77960_j()==expected.func_77960_j();}
    public boolean func_194133_a(int w,int h){return w*h>=1;}
    /**
     * Unpacking shows a bare `to`, while packing previews a `to` holding a plain `from`.
     */
    public ItemStack func_77571_b(){return unpack?ProductionCatalog.stack(to,1):preview();}private ItemStack preview(){ItemStack out=ProductionCatalog.stack(to,1); NBTTagCompound n=new NBTTagCompound(); n.func_74782_a(PAYLOAD,ProductionCatalog.stack(from,1).serializeNBT()); out.func_77982_d(n); return out;}
    /**
     * For unpacking, the viewer input is a decoblock already carrying a `to` payload.
     */
    public NonNullList<Ingredient> func_192400_c(){ItemStack input=ProductionCatalog.stack(from,1); if(unpack){NBTTagCompound n=new NBTTagCompound(); n.func_74782_a(PAYLOAD,ProductionCatalog.stack(to,1).serializeNBT()); input.func_77982_d(n);} return NonNullList.func_193580_a(Ingredient.field_193370_a,Ingredient.func_193369_a(input));}
}
