/*
 * Applies command-center fleet policies to single air-defense launchers, each identified by a
 * telemetry key and a position. configuredAsset matches the launcher to a planned pvo asset within
 * 3 blocks horizontally and 36 vertically whose live source reports the same key, and caches the
 * match per world for 20 ticks. allowed blocks a target when the asset's reserve or district
 * policy gives a reason, and priority scales engagement by threat tier or time to impact. Without
 * a team, the scope comes from the nearby planned asset's live source.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.network.MissileTrackingService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public final class DefenseDoctrine {
   private DefenseDoctrine() {
   }

   /**
    * Per-world bindings from telemetry key to asset id. The weak world key lets a world no longer
    * referenced elsewhere be collected, and each inner map is cleared wholesale once it reaches
    * 2048 entries.
    */
   private static final Map<World, Map<Long, DefenseDoctrine.Binding>> CACHE = new WeakHashMap<>();

   /**
    * A non-empty team decides the scope directly. Otherwise, on the server, the first loaded pvo
    * asset within range whose live source reports this key supplies its scope; an empty string
    * means none was found.
    */
   private static String scopeFor(World world, long key, Vec3d origin, String team) {
      if (team != null && !team.isEmpty()) {
         return PlanningAccessPolicy.scope(team, null);
      } else {
         if (world instanceof WorldServer) {
            for (PlanningAsset planned : PlanningWorldData.get(world).assets.values()) {
               if ("pvo".equals(planned.kind) && planned.loaded && Math.hypot(planned.x - origin.field_72450_a, planned.z - origin.field_72449_c) <= 3.0
                  && Math.abs(planned.y - origin.field_72448_b) <= 36.0) {
                  Object source = PlanningAssetRegistry.resolve((WorldServer)world, planned.key);
                  if (source != null && telemetry(source).func_74763_f("Key") == key) {
                     return PlanningAssetRegistry.scope(source);
                  }
               }
            }
         }

         return "";
      }
   }

   /**
    * Returns the fleet asset bound to this launcher, or empty when the scope's center has no
    * policies or nothing matches. Only fleet entries with a non-zero Reserve, a non-zero Priority
    * or a District are considered. Among matches the nearest wins; squared horizontal distances
    * are compared, so 9.0 is the 3-block radius.
    */
   public static String configuredAsset(World world, long key, Vec3d origin, String team) {
      PlanningWorldData data = PlanningWorldData.get(world);
      String scope = scopeFor(world, key, origin, team);
      CommandCenterState center = data.commandCenters.get(scope);
      if (center != null && center.hasPolicies()) {
         Map<Long, DefenseDoctrine.Binding> cache = CACHE.computeIfAbsent(world, owner -> new HashMap<>());
         DefenseDoctrine.Binding binding = cache.get(key);
         long now = world.func_82737_E();
         // A cached binding is reused only within 20 ticks and for the same scope. An empty asset
         // is cached too, so a miss is not searched again on every tick.
         if (binding != null && now - binding.tick < 20L && scope.equals(binding.scope)) {
            return binding.asset;
         } else {
            if (cache.size() >= 2048) {
               cache.clear();
            }

            binding = new DefenseDoctrine.Binding();
            binding.tick = now;
            binding.scope = scope;
            double closest = Double.MAX_VALUE;

            for (String asset : center.fleet.keySet()) {
               NBTTagCompound meta = center.fleet.get(asset);
               if (meta.func_74762_e("Reserve") != 0 || meta.func_74762_e("Priority") != 0 || !meta.func_74779_i("District").isEmpty()) {
                  PlanningAsset planned = data.assets.get(asset);
                  if (planned != null
                     && planned.defense
                     && "pvo".equals(planned.kind)
                     && PlanningAccessPolicy.same(scope, planned.scope)
                     && !(
                        (planned.x - origin.field_72450_a) * (planned.x - origin.field_72450_a) + (planned.z - origin.field_72449_c) * (planned.z - origin.field_72449_c)
                           > 9.0
                     )
                     && !(Math.abs(planned.y - origin.field_72448_b) > 36.0)
                     && !(
                        (planned.x - origin.field_72450_a) * (planned.x - origin.field_72450_a) + (planned.z - origin.field_72449_c) * (planned.z - origin.field_72449_c)
                           >= closest
                     )
                     && world instanceof WorldServer) {
                     Object actual = PlanningAssetRegistry.resolve((WorldServer)world, asset);
                     // The live object must still share the scope and report this key, which ties
                     // the planned entry to the actual launcher.
                     if (actual != null && PlanningAccessPolicy.same(scope, PlanningAssetRegistry.scope(actual)) && telemetry(actual).func_74763_f("Key") == key) {
                        closest = (planned.x - origin.field_72450_a) * (planned.x - origin.field_72450_a) + (planned.z - origin.field_72449_c) * (planned.z - origin.field_72449_c);
                        binding.asset = asset;
                     }
                  }
               }
            }

            cache.put(key, binding);
            return binding.asset;
         }
      } else {
         return "";
      }
   }

   /**
    * Gives the reason a policy blocks a target, or empty if nothing blocks it or an input is null.
    * Reserve applies when ammo is at or below Reserve and the threat tier is below ReserveTier.
    * Example: Reserve 2, ReserveTier 3, ammo 2 and tier 1 give reserve. A District value that is
    * not a valid UUID also blocks, but a district missing from the center does not.
    */
   public static String reason(PlanningAsset planned, NBTTagCompound policy, CommandCenterState center, Entity target) {
      if (planned != null && policy != null && target != null) {
         int tier = MissileTrackingService.getThreatTier(target);
         if (planned.ammo <= policy.func_74762_e("Reserve") && tier < policy.func_74762_e("ReserveTier")) {
            return "reserve";
         } else {
            String zone = policy.func_74779_i("District");
            if (!zone.isEmpty()) {
               NBTTagCompound district;
               try {
                  district = center.districts.get(UUID.fromString(zone));
               } catch (IllegalArgumentException e) {
                  return "district";
               }

               if (district != null && !threatens(target, district)) {
                  return "district";
               }
            }

            return "";
         }
      } else {
         return "";
      }
   }

   /**
    * Permits any target when no asset is bound or the asset has neither a reserve nor a district.
    * Otherwise the live asset is described again so the reserve check sees its current ammo, and a
    * source that cannot be resolved blocks the target.
    */
   public static boolean allowed(World world, long key, Vec3d origin, String team, Entity target) {
      String asset = configuredAsset(world, key, origin, team);
      if (asset.isEmpty()) {
         return true;
      } else {
         PlanningWorldData data = PlanningWorldData.get(world);
         CommandCenterState center = data.commandCenters.get(scopeFor(world, key, origin, team));
         NBTTagCompound meta = center == null ? null : center.fleet.get(asset);
         if (meta != null && (meta.func_74762_e("Reserve") != 0 || !meta.func_74779_i("District").isEmpty())) {
            Object source = world instanceof WorldServer ? PlanningAssetRegistry.resolve((WorldServer)world, asset) : null;
            PlanningAsset current = source instanceof EntityWarTechBase
               ? PlanningAssetRegistry.describe((EntityWarTechBase)source)
               : (source instanceof TileEntity ? PlanningAssetRegistry.describe((TileEntity)source) : null);
            return center == null || current != null && reason(current, center.fleet.get(asset), center, target).isEmpty();
         } else {
            return true;
         }
      }
   }

   /**
    * Returns 1.0 unless the bound asset's Priority mode applies. Mode 1 scales by threat tier; for
    * example, tier 2 gives 1/1.7, about 0.59. Mode 2, for a falling target, maps the ticks needed
    * to reach the guidance height (or the launcher's height) onto 0.35 at impact up to 1.0 at 200
    * ticks or more. Example: 100 blocks above at 1 block per tick gives an eta of 100 and 0.675.
    */
   public static double priority(World world, long key, Vec3d origin, String team, Entity target) {
      String asset = configuredAsset(world, key, origin, team);
      if (asset.isEmpty()) {
         return 1.0;
      } else {
         CommandCenterState center = PlanningWorldData.get(world).commandCenters.get(scopeFor(world, key, origin, team));
         NBTTagCompound policy = center == null ? null : center.fleet.get(asset);
         if (policy == null) {
            return 1.0;
         } else if (policy.func_74762_e("Priority") == 1) {
            return 1.0 / (1.0 + (double)MissileTrackingService.getThreatTier(target) * 0.35);
         } else if (policy.func_74762_e("Priority") == 2 && target.field_70181_x < -0.01) {
            double floor = target instanceof EntityWarTechBase && ((EntityWarTechBase)target).hasGuidanceTarget()
               ? ((EntityWarTechBase)target).getTargetY()
               : origin.field_72448_b;
            double eta = Math.max(0.0, (target.field_70163_u - floor) / -target.field_70181_x);
            return 0.35 + 0.65 * Math.min(1.0, eta / 200.0);
         } else {
            return 1.0;
         }
      }
   }

   /**
    * Reads defense telemetry from the three source types that provide it. Any other object,
    * including null, yields an empty compound whose Key reads as 0.
    */
   public static NBTTagCompound telemetry(Object source) {
      return source instanceof EntityWarTechBase
         ? ((EntityWarTechBase)source).commandDefenseTelemetry()
         : (
            source instanceof TileEntityMissileSilo
               ? ((TileEntityMissileSilo)source).commandDefenseTelemetry()
               : (source instanceof TileEntityWarTechMachine ? ((TileEntityWarTechMachine)source).commandDefenseTelemetry() : new NBTTagCompound())
         );
   }

   /**
    * A guided target threatens the district when its aim point lies within Radius. Otherwise the
    * horizontal velocity is projected to the closest approach to the district centre, 0 to 240
    * ticks ahead, and that point is tested. A nearly still target, with squared speed below 1e-4,
    * is tested where it is.
    */
   private static boolean threatens(Entity target, NBTTagCompound zone) {
      double x = zone.func_74769_h("X");
      double z = zone.func_74769_h("Z");
      double radius = (double)zone.func_74762_e("Radius");
      if (target instanceof EntityWarTechBase && ((EntityWarTechBase)target).hasGuidanceTarget()) {
         EntityWarTechBase guided = (EntityWarTechBase)target;
         return Math.hypot(guided.getTargetX() - x, guided.getTargetZ() - z) <= radius;
      } else {
         double dx = x - target.field_70165_t;
         double dz = z - target.field_70161_v;
         double sq = target.field_70159_w * target.field_70159_w + target.field_70179_y * target.field_70179_y;
         double along = sq < 1.0E-4 ? 0.0 : Math.max(0.0, Math.min(240.0, (dx * target.field_70159_w + dz * target.field_70179_y) / sq));
         return Math.hypot(target.field_70165_t + target.field_70159_w * along - x, target.field_70161_v + target.field_70179_y * along - z) <= radius;
      }
   }

   /**
    * Cached result of configuredAsset: the tick it was computed, the asset found (empty if none)
    * and the scope it was computed for.
    */
   private static final class Binding {
      long tick;
      String asset = "";
      String scope = "";
   }
}
