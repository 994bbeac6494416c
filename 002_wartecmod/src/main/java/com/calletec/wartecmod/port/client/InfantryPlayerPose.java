/*
 * While a player holding an infantry weapon is rendered, pre swaps the renderer's model for an
 * infantry biped model and turns the body, and post puts both back. The original model and body
 * angles are pushed onto per-renderer stacks, so each post pops what the matching pre pushed even
 * if renders of one renderer nest. Held-item and armour layers are replaced once per renderer
 * instance and stay replaced for later renders, including ones without a weapon.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.InfantryContent;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBase;
import net.minecraft.client.renderer.entity.RenderLivingBase;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.entity.layers.LayerBipedArmor;
import net.minecraft.client.renderer.entity.layers.LayerHeldItem;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.ReflectionHelper;
import net.minecraftforge.fml.relauncher.Side;

/** Swaps in the infantry model and layers while a player holds an infantry weapon. */
@Mod.EventBusSubscriber(modid="wartecmod", value=Side.CLIENT)
public final class InfantryPlayerPose{
   /**
    * Private renderer fields are looked up by both their development and runtime names; a missing
    * field fails when this class initialises.
    */
   private static final Field MODEL=ReflectionHelper.findField(RenderLivingBase.class,"mainModel","field_77045_g");
   private static final Field LAYERS=ReflectionHelper.findField(RenderLivingBase.class,"layerRenderers","field_177097_h");
   /**
    * Identity-based, so each renderer object is patched once whatever its equals does.
    */
   private static final Set<RenderPlayer> patched=Collections.newSetFromMap(new IdentityHashMap<>());
   private static final Map<RenderPlayer,Deque<ModelBase>> previous=new IdentityHashMap<>();
   private static final Map<RenderPlayer,Deque<float[]>> bodyAngles=new IdentityHashMap<>();
   private static final InfantryBipedModel REGULAR=new InfantryBipedModel(false), SLIM=new InfantryBipedModel(true);

   /**
    * Lowest priority so this runs after other Pre handlers; it returns early for any held item
    * InfantryContent.weapon rejects, leaving nothing for post to pop.
    */
   @SubscribeEvent(priority=EventPriority.LOWEST)
   public static void pre(RenderPlayerEvent.Pre e){
      if(!InfantryContent.weapon(e.getEntityPlayer().func_184614_ca()))return;
      try{
         RenderPlayer renderer=e.getRenderer();
         if(patched.add(renderer)){
            java.util.List layers=(java.util.List)LAYERS.get(renderer);
            for(int i=0;i<layers.size();i++){
               Object layer=layers.get(i);
               // Only the exact LayerHeldItem and LayerBipedArmor classes are swapped; subclasses
               // are left in place.
               if(layer.getClass()==LayerHeldItem.class)layers.set(i,new InfantryHeldLayer((RenderLivingBase)renderer));
               else if(layer.getClass()==LayerBipedArmor.class)layers.set(i,new InfantryArmorLayer((RenderLivingBase)renderer));
            }
         }
         ModelBase old=renderer.func_177087_b();
         // Slim-skinned players get the slim model; any other skin type uses the regular one.
         InfantryBipedModel model="slim".equals(((AbstractClientPlayer)e.getEntityPlayer()).func_175154_l())?SLIM:REGULAR;
         model.func_178686_a(old);
         previous.computeIfAbsent(renderer,r->new ArrayDeque<>()).push(old);
         bodyAngles.computeIfAbsent(renderer,r->new ArrayDeque<>()).push(new float[]{e.getEntityPlayer().field_70761_aq,e.getEntityPlayer().field_70760_ar});
         // Turn the body for the weapon stance; the saved angles are restored in post.
         e.getEntityPlayer().field_70761_aq+=22F; e.getEntityPlayer().field_70760_ar+=22F;
         MODEL.set(renderer,model);
      }catch(IllegalAccessException failure){throw new IllegalStateException(failure);}
   }

   @SubscribeEvent
   public static void post(RenderPlayerEvent.Post e){
      // Post runs for every player render, so an absent or empty stack means pre did not swap this
      // render and nothing is restored.
      Deque<ModelBase> stack=previous.get(e.getRenderer());
      if(stack==null||stack.isEmpty())return;
      try{
         MODEL.set(e.getRenderer(),stack.pop());
         Deque<float[]> angles=bodyAngles.get(e.getRenderer());
         if(angles!=null&&!angles.isEmpty()){
            float[] saved=angles.pop();
            e.getEntityPlayer().field_70761_aq=saved[0]; e.getEntityPlayer().field_70760_ar=saved[1];
         }
      }catch(IllegalAccessException failure){throw new IllegalStateException(failure);}
   }
}
