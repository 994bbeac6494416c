/*
 * Builds a page of per-battery diagnostics explaining why each air-defence battery of a team would
 * or would not engage one target. A call finds the target, confirms it among the team's planning
 * contacts, gathers the team's "pvo" assets sorted by key, and pages them. For each battery on the
 * page it tags the asset's written data with a diagnostic reason, the battery's telemetry, and the
 * target's id, threat tier and distance. Reasons come from ordered checks against the asset, its
 * resolved source and the command centre.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.integration.AirDefenseFireControl;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.network.MissileTrackingService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;

public final class CommandDefenseDiagnostics {
   private CommandDefenseDiagnostics() {
   }

   /**
    * Returns the first page of results.
    */
   public static NBTTagList inspect(WorldServer world, String team, int target) {
      return inspect(world, team, target, 0);
   }

   public static NBTTagList inspect(WorldServer world, String team, int target, int page) {
      NBTTagList batteries = new NBTTagList();
      Entity entity = world.func_73045_a(target);
      // A null or flagged target, or an empty team, yields an empty list.
      if (entity != null && !entity.field_70128_L && !team.isEmpty()) {
         PlanningWorldData data = PlanningWorldData.get(world);
         // Scope is the text after a "team:" prefix, or empty for any other team string;
         // friendliness checks use it.
         String scope = team.startsWith("team:") ? team.substring(5) : "";
         boolean contacted = false;
         boolean friendly = false;

         // Only the first contact with the target's id counts, and its friendly flag is kept; if
         // the target is not among the team's contacts the list stays empty.
         for(MissileTrackingService.FactionContact contact : MissileTrackingService.getPlanningContacts(world, team, entity.field_70165_t, entity.field_70161_v)) {
            if (contact.entityId == target) {
               contacted = true;
               friendly = contact.friendly;
               break;
            }
         }

         if (!contacted) {
            return batteries;
         } else {
            CommandCenterState center = data.commandCenters.get(team);
            List<PlanningAsset> assets = new ArrayList();

            for(PlanningAsset candidate : data.assets.values()) {
               if (PlanningAccessPolicy.same(team, candidate.scope) && "pvo".equals(candidate.kind)) {
                  assets.add(candidate);
               }
            }

            // Results are paged, 48 batteries per page.
            assets.sort(Comparator.comparing(asset -> asset.key));
            // Index of the last page, with out-of-range requests clamped into it: 100 batteries
            // give (99)/48 = 2, so page 5 becomes page 2, covering items 96 to 99. With no
            // batteries, (-1)/48 truncates to 0, giving page 0 and an empty sublist.
            int pages = Math.max(0, (assets.size() - 1) / 48);
            page = Math.max(0, Math.min(pages, page));
            int first = page * 48;
            int last = Math.min(assets.size(), first + 48);

            for(PlanningAsset asset : assets.subList(first, last)) {
               NBTTagCompound tag = asset.write();
               CommandCenterService.decorate(tag, center);
               // Telemetry is read from whichever of three source types the key resolves to; any
               // other source, or none, leaves an empty compound.
               Object source = PlanningAssetRegistry.resolve(world, asset.key);
               String reason = "";
               NBTTagCompound native_ = new NBTTagCompound();
               if (source instanceof EntityWarTechBase) {
                  native_ = ((EntityWarTechBase)source).commandDefenseTelemetry();
               } else if (source instanceof TileEntityWarTechMachine) {
                  native_ = ((TileEntityWarTechMachine)source).commandDefenseTelemetry();
               } else if (source instanceof TileEntityMissileSilo) {
                  native_ = ((TileEntityMissileSilo)source).commandDefenseTelemetry();
               }

               Vec3d origin = new Vec3d(asset.x, asset.y + 3.0, asset.z);
               // Tier-4 batteries and machine tile entities use the circle mode when checking
               // defence contact.
               boolean circle = asset.tier == 4 || source instanceof TileEntityWarTechMachine;
               // Without a "Delay" entry in telemetry, launch timing assumes 36.
               int delay = native_.func_74764_b("Delay") ? native_.func_74762_e("Delay") : 36;
               // The checks run in order and only the first failing one sets the reason, so an
               // unloaded battery reports "unloaded" even if it also lacks ammo.
               if (!asset.loaded || source == null) {
                  reason = "unloaded";
               } else if (!friendly && !NetworkTeamHelper.isFriendly(scope, entity)) {
                  if (!asset.readyReason.isEmpty()) {
                     reason = asset.readyReason;
                  } else if (asset.tier < MissileTrackingService.getThreatTier(entity)
                     || !MissileTrackingService.canInterceptorEngage(entity, asset.tier, asset.range)) {
                     reason = "tier";
                  } else if (asset.ammo == 0) {
                     reason = "empty";
                  } else if (asset.power < (long)(asset.tier == 4 ? 200000 : 50000)) {
                     reason = "power";
                  } else if (!native_.func_74767_n("Enabled")) {
                     reason = "disabled";
                  } else if (native_.func_74764_b("Deployed") && !native_.func_74767_n("Deployed")) {
                     reason = "not_ready";
                  } else if (!MissileTrackingService.hasDefenseContact(world, entity, origin, scope, circle)) {
                     reason = "contact";
                  } else if (native_.func_74762_e("Cooldown") > 0) {
                     reason = "reload";
                  } else if (native_.func_74762_e("MaxChannels") > 0 && native_.func_74762_e("Channels") >= native_.func_74762_e("MaxChannels")) {
                     reason = "channels";
                  } else if (center != null
                     && !DefenseDoctrine.reason(asset, center.fleet.get(asset.key), center, entity).isEmpty()) {
                     reason = DefenseDoctrine.reason(asset, center.fleet.get(asset.key), center, entity);
                  } else if (!AirDefenseFireControl.canLaunch(entity, origin, asset.range, asset.tier, delay)) {
                     reason = "late";
                  } else if (!MissileTrackingService.threatensBattery(world, target, origin, asset.range)) {
                     reason = "passing";
                  } else if (native_.func_74779_i("NativeReason").startsWith("silo.error.")) {
                     reason = "clearance";
                  }
               } else {
                  reason = "friendly";
               }

               // The target's reservation is checked only when no other reason applies: a target
               // assigned to an owner other than this battery's telemetry "Key" gives "assigned".
               NBTTagCompound tracking = MissileTrackingService.reservationInfo(world, target);
               if (reason.isEmpty() && tracking.func_74767_n("Assigned") && tracking.func_74763_f("Owner") != native_.func_74763_f("Key")) {
                  reason = "assigned";
               }

               if (reason.isEmpty()) {
                  reason = "ready";
               }

               tag.func_74778_a("Diagnostic", reason);
               tag.func_74782_a("Telemetry", native_);
               tag.func_74768_a("TargetId", target);
               tag.func_74768_a("TargetTier", MissileTrackingService.getThreatTier(entity));
               tag.func_74780_a("Distance", origin.func_72438_d(entity.func_174791_d()));
               batteries.func_74742_a(tag);
            }

            return batteries;
         }
      } else {
         return batteries;
      }
   }

   private static final class SiloDefenseEnergy {
      static final long VALUE = 200000L;
   }
}
