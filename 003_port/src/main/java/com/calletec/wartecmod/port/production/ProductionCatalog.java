/*
 * Reads the production manifest from the classpath once at class load and exposes its recipe
 * entries. It registers one IndustrialPartItem for each recipe whose output is a "plan:" ref. It
 * also resolves item refs into ItemStacks through the item registry, so stack() and the methods
 * built on it only work after item registration.
 */
package com.calletec.wartecmod.port.production;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calletec.wartecmod.port.content.DeployableItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

@Mod.EventBusSubscriber(modid="wartecmod")
public final class ProductionCatalog{
    /**
     * RECIPES fills during static initialization, so a missing or malformed manifest makes this
     * class fail to load. PARTS is keyed by the full "plan:" ref.
     */
    public static final String FACTORY="WarTechManufactured"; private static final List<JsonObject> RECIPES=load(); private static final Map<String,Item> PARTS=new LinkedHashMap<>();
    private ProductionCatalog(){}
    /**
     * Every entry of the "recipes" array must be a JSON object, or getAsJsonObject throws.
     */
    private static List<JsonObject> load(){try(InputStream in=ProductionCatalog.class.getResourceAsStream("/assets/wartecmod/production/recipes.json")){if(in==null)throw new IllegalStateException("Missing production manifest"); JsonObject root=new JsonParser().parse(new InputStreamReader(in,StandardCharsets.UTF_8)).getAsJsonObject(); List<JsonObject> result=new ArrayList<>(); for(JsonElement element:root.getAsJsonArray("recipes")) result.add(element.getAsJsonObject()); return Collections.unmodifiableList(result);}catch(IOException ioe){throw new IllegalStateException(ioe);}}
    public static List<JsonObject> recipes(){return RECIPES;}
    /**
     * For example, "plan:rounds_30mm_100" becomes "wartecmod:industrial_rounds_30mm_100", and
     * "wartecmod:missilesilo@0" becomes "wartecmod:missilesilo".
     */
    public static String actualId(String ref){return ref.startsWith("plan:")?"wartecmod:industrial_"+ref.substring(5):ref.split("@")[0];}
    /**
     * Each plan recipe needs "machine" and "effective_production_stage" fields. A repeated plan
     * output throws before the second item is registered.
     */
    @SubscribeEvent public static void registerItems(RegistryEvent.Register<Item>event){for(JsonObject r:RECIPES){String ref=r.get("output").getAsString(); if(!ref.startsWith("plan:"))continue; Item part=new IndustrialPartItem(ref.substring(5),r.get("machine").getAsString(),r.get("effective_production_stage").getAsInt()); if(PARTS.put(ref,part)!=null)throw new IllegalStateException("Duplicate part "+ref); event.getRegistry().register(part);} }
    /**
     * Unknown or air items throw. Metadata is the number after the last '@' and defaults to 0, and
     * a non-numeric suffix throws NumberFormatException.
     */
    public static ItemStack stack(String ref,int count){Item item=Item.field_150901_e.func_82594_a(new ResourceLocation(actualId(ref))); if(item==null||item==Items.field_190931_a)throw new IllegalArgumentException("Unknown production item "+ref); int meta=ref.contains("@")?Integer.parseInt(ref.substring(ref.lastIndexOf('@')+1)):0; return new ItemStack(item,count,meta);}
    /**
     * Because && binds tighter than ||, deployables are always flagged FACTORY, while block items
     * are flagged only outside the named category. "wartecmod:missilesilo@0" also gets one build
     * credit.
     */
    public static ItemStack output(JsonObject recipe){String ref=recipe.get("output").getAsString(); ItemStack result=stack(ref,recipe.get("output_count").getAsInt()); if(result.func_77973_b()instanceof DeployableItem||result.func_77973_b()instanceof ItemBlock&&!recipe.get("category").getAsString().equals("Декор и материалы")){NBTTagCompound tag=new NBTTagCompound(); tag.func_74757_a(FACTORY,true); if(ref.equals("wartecmod:missilesilo@0"))tag.func_74768_a("WarTechBuildCredits",1); result.func_77982_d(tag);} return result;}
    /**
     * recipe() scans linearly and returns the first entry with that output, or null.
     */
    public static boolean manufactured(ItemStack stack){return stack.func_77942_o()&&stack.func_77978_p().func_74767_n(FACTORY);} public static JsonObject recipe(String ref){for(JsonObject r:RECIPES)if(r.get("output").getAsString().equals(ref))return r;return null;}
}
