/*
 * Reads the weapon mesh, its animation clips and a separate case mesh from JSON resources,
 * compiles them into OpenGL display lists and draws them by group name. load and prepareCase fill
 * the shared static state lazily, so group, anchor and pose trigger loading on first use, and
 * clear deletes the lists so the next call rebuilds them. pose turns keyframes into six numbers
 * that transform applies to the current matrix, and highlights switches the specular lighting that
 * the compiled part materials work with.
 */
package com.calletec.wartecmod.port.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.Vec3d;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GLContext;

/** Loads the infantry weapon mesh into display lists and draws it in immediate mode. */
public final class InfantryMesh {
   /**
    * Display list id per part group, in the order groups first appear in the parts array; a
    * non-empty map is what marks the mesh as loaded.
    */
   private static final Map<String, Integer> lists = new LinkedHashMap<>();
   private static JsonObject clips, model;
   private static ResourceLocation texture, caseTexture;
   private static int caseList=-1;
   private InfantryMesh(){}

   /**
    * Resolves file under wartecmod:models/infantry/, parses the whole stream as one JSON object
    * and closes the reader even when parsing throws.
    */
   private static JsonObject read(String file) throws IOException{
      try(Reader r=new InputStreamReader(Minecraft.func_71410_x().func_110442_L()
            .func_110536_a(new ResourceLocation("wartecmod","models/infantry/"+file)).func_110527_b(),StandardCharsets.UTF_8)){
         return new JsonParser().parse(r).getAsJsonObject();
      }
   }

   /**
    * Builds a four-float grey RGBA buffer with alpha 1, flipped so GL reads it from the start;
    * 0.65 gives 0.65, 0.65, 0.65, 1.
    */
   private static FloatBuffer color(float light){FloatBuffer b=BufferUtils.createFloatBuffer(4);b.put(new float[]{light,light,light,1}).flip();return b;}
   private static final FloatBuffer ZERO=color(0), KEY=color(0.65F), FILL=color(0.3F);

   public static void load(){
      if(!lists.isEmpty())return;
      try{
         model=read("ak74m.mesh.json");
         clips=read("ak74m.animations.json");
         texture=new ResourceLocation(model.get("texture").getAsString());
         // Bind the texture to set its filtering, then restore the previous 2D binding.
         int prior=GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
         Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
         boolean mipmaps=GLContext.getCapabilities().OpenGL30;
         if(mipmaps){
            GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MIN_FILTER,GL11.GL_LINEAR_MIPMAP_LINEAR);
         } else GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MIN_FILTER,GL11.GL_LINEAR);
         GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MAG_FILTER,GL11.GL_LINEAR);
         net.minecraft.client.renderer.GlStateManager.func_179144_i(prior);
         // Parts are bucketed by their group string so every part of one group lands in a single
         // display list.
         Map<String, java.util.List<JsonObject>> groups=new LinkedHashMap<>();
         for(JsonElement e:model.getAsJsonArray("parts")){
            JsonObject p=e.getAsJsonObject();
            groups.computeIfAbsent(p.get("group").getAsString(),x->new ArrayList<>()).add(p);
         }
         for(Map.Entry<String,java.util.List<JsonObject>> group:groups.entrySet()){
            int id=GL11.glGenLists(1);GL11.glNewList(id,GL11.GL_COMPILE);
            for(JsonObject p:group.getValue()){
               // Material values are baked in per part: metallic 1 gives specular 0.535 and
               // metallic 0 gives 0.055, roughness 0.5 gives shininess 45, and roughness 1 would
               // give 0, raised to the floor of 5.
               float roughness=p.get("roughness").getAsFloat(),metal=p.get("metallic").getAsFloat();
               GL11.glMaterial(GL11.GL_FRONT_AND_BACK,GL11.GL_SPECULAR,color(0.055F+metal*0.48F));
               GL11.glMaterialf(GL11.GL_FRONT_AND_BACK,GL11.GL_SHININESS,Math.max(5,90*(1-roughness)));
               JsonArray v=p.getAsJsonArray("vertices");GL11.glColor4f(1,1,1,1);GL11.glBegin(GL11.GL_TRIANGLES);
               // Vertices are packed eight floats each (position, normal, u, v), so index 3 starts
               // at element 24; v is flipped with 1 - v, and normal and texcoord come first
               // because glVertex3f emits the current attributes.
               for(JsonElement ei:p.getAsJsonArray("indices")){int i=ei.getAsInt()*8;
                  GL11.glNormal3f(v.get(i+3).getAsFloat(),v.get(i+4).getAsFloat(),v.get(i+5).getAsFloat());
                  GL11.glTexCoord2f(v.get(i+6).getAsFloat(),1-v.get(i+7).getAsFloat());
                  GL11.glVertex3f(v.get(i).getAsFloat(),v.get(i+1).getAsFloat(),v.get(i+2).getAsFloat());
               }
               GL11.glEnd();
            }
            GL11.glEndList();lists.put(group.getKey(),id);
         }
      }catch(IOException|RuntimeException e){throw new IllegalStateException("Cannot load WarTech infantry mesh",e);}
   }

   public static void clear(){
      // Free the display lists and drop the loaded mesh data.
      if(caseList>=0)GL11.glDeleteLists(caseList,1);
      caseList=-1;
      caseTexture=null;
      for(int id:lists.values())GL11.glDeleteLists(id,1);
      lists.clear();
      clips=model=null;
      texture=null;
   }

   /**
    * Compiles the case mesh into its own list once; unlike load it emits all parts inside one
    * glBegin, sets no material, and wraps only IOException, so malformed JSON surfaces as Gson's
    * own runtime exception.
    */
   public static void prepareCase(){
      if(caseList>=0)return;
      try{
         JsonObject data=read("case.mesh.json");
         caseTexture=new ResourceLocation(data.get("texture").getAsString());
         int prior=GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
         Minecraft.func_71410_x().func_110434_K().func_110577_a(caseTexture);
         net.minecraft.client.renderer.GlStateManager.func_179144_i(prior);
         caseList=GL11.glGenLists(1);GL11.glNewList(caseList,GL11.GL_COMPILE);
         GL11.glBegin(GL11.GL_TRIANGLES);
         for(JsonElement pe:data.getAsJsonArray("parts")){
            JsonObject p=pe.getAsJsonObject();JsonArray v=p.getAsJsonArray("vertices");
            for(JsonElement ie:p.getAsJsonArray("indices")){int i=ie.getAsInt()*8;
               GL11.glNormal3f(v.get(i+3).getAsFloat(),v.get(i+4).getAsFloat(),v.get(i+5).getAsFloat());
               GL11.glTexCoord2f(v.get(i+6).getAsFloat(),1-v.get(i+7).getAsFloat());
               GL11.glVertex3f(v.get(i).getAsFloat(),v.get(i+1).getAsFloat(),v.get(i+2).getAsFloat());
            }
         }
         GL11.glEnd();GL11.glEndList();
      }catch(IOException e){throw new IllegalStateException(e);}
   }

   /**
    * The name "case" goes to the separately compiled case list and its texture; any other name
    * loads the weapon mesh, and a name with no list draws nothing.
    */
   public static void group(String group){
      if(group.equals("case")){
         prepareCase();
         net.minecraft.client.renderer.GlStateManager.func_179098_w();
         Minecraft.func_71410_x().func_110434_K().func_110577_a(caseTexture);
         GL11.glCallList(caseList);
         return;
      }
      load();Integer id=lists.get(group);
      if(id!=null){
         net.minecraft.client.renderer.GlStateManager.func_179098_w();
         Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
         GL11.glCallList(id);
      }
   }
   /**
    * Reads a three-number array stored under key at the top level of the mesh JSON; an absent key
    * gives a null array that fails on the first get.
    */
   public static Vec3d anchor(String key){
      load();JsonArray a=model.getAsJsonArray(key);return new Vec3d(a.get(0).getAsDouble(),a.get(1).getAsDouble(),a.get(2).getAsDouble());
   }

   /** Switches the specular key/fill lights and the separate specular colour mode on or off. */
   public static void highlights(boolean on){
      GL11.glLight(GL11.GL_LIGHT0,GL11.GL_SPECULAR,on?KEY:ZERO);
      GL11.glLight(GL11.GL_LIGHT1,GL11.GL_SPECULAR,on?FILL:ZERO);
      GL11.glLightModeli(GL12.GL_LIGHT_MODEL_COLOR_CONTROL,on?GL12.GL_SEPARATE_SPECULAR_COLOR:GL12.GL_SINGLE_COLOR);
      // Turning off also clears material specular and shininess, since the per-part values
      // compiled into the lists stay in GL state after a list is drawn.
      if(!on){
         GL11.glMaterial(GL11.GL_FRONT_AND_BACK,GL11.GL_SPECULAR,ZERO);
         GL11.glMaterialf(GL11.GL_FRONT_AND_BACK,GL11.GL_SHININESS,0);
      }
   }

   /** Smoothly interpolated keyframe pose at the given tick; returns x, y, z and rotations about X, Y and Z. */
   public static double[] pose(String clip,String group,double tick){
      // Each key is an array of tick followed by x, y, z and three rotations; a missing clip or
      // group yields all zeros, and an empty key array fails on get(0).
      load();double[] out=new double[6];
      if(clips==null||!clips.has(clip))return out;
      JsonObject animation=clips.getAsJsonObject(clip);if(!animation.has(group))return out;
      JsonArray keys=animation.getAsJsonArray(group);JsonArray a=keys.get(0).getAsJsonArray(),b=a;
      // a ends as the last key at or before tick and b as the first key at or after it; before the
      // first key both stay the first key and past the last key both are the last, so the pose
      // holds at the ends.
      for(JsonElement ke:keys){JsonArray k=ke.getAsJsonArray();if(k.get(0).getAsDouble()<=tick)a=k;
         if(k.get(0).getAsDouble()>=tick){b=k;break;}b=k;}
      double span=b.get(0).getAsDouble()-a.get(0).getAsDouble();
      // Zero span (tick on a key or outside the range) gives t 0; otherwise t is clamped and
      // smoothstepped, so keys at 0 and 10 with tick 2.5 give 0.25, then 0.15625.
      double t=span<=0?0:Math.max(0,Math.min(1,(tick-a.get(0).getAsDouble())/span));t=t*t*(3-2*t);
      for(int i=0;i<6;i++)out[i]=a.get(i+1).getAsDouble()*(1-t)+b.get(i+1).getAsDouble()*t;return out;
   }

   /**
    * Translation is applied first, then rotations about X, Y and Z in degrees, so a vertex is
    * turned about Z first and X last before being moved.
    */
   public static void transform(double[] p){
      GlStateManager.func_179137_b(p[0],p[1],p[2]);GlStateManager.func_179114_b((float)p[3],1,0,0);
      GlStateManager.func_179114_b((float)p[4],0,1,0);GlStateManager.func_179114_b((float)p[5],0,0,1);
   }
}
