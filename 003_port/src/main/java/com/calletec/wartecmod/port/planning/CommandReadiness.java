/*
 * Computes a single readiness reason for a planning asset, where an empty string means ready. It
 * checks load and damage first, then kind-specific rules for radar, command and "pvo" assets using
 * their native object and launcher telemetry, then general ammo, power and state rules. The first
 * failing check decides the result.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;

import net.minecraft.nbt.NBTTagCompound;

public final class CommandReadiness {
   private CommandReadiness() {
   }

   /**
    * Returns as soon as a check fails, so earlier checks take priority.
    */
   public static String reason(PlanningAsset asset, Object native_) {
      if (!asset.loaded) {
         return "unloaded";
      } else if (asset.capacity > 0.0F && asset.health <= 0.0F) {
         return "damage";
      } else if (native_ instanceof EntityModernVehicle && asset.health < asset.capacity * 0.2F) {
         return "damage";
      }

      // Radar and command assets backed by an entity need 120 power, and modern vehicles must also
      // have ground support and full deployment.
      if (("radar".equals(asset.kind) || "command".equals(asset.kind)) && native_ instanceof EntityWarTechBase) {
         EntityWarTechBase base = (EntityWarTechBase)native_;
         if (asset.power < 120L) {
            return "power";
         } else if (native_ instanceof EntityModernVehicle
            && (!((EntityModernVehicle)native_).hasGroundSupport() || ((EntityModernVehicle)native_).getDeployment() < 1.0F)) {
            return "not_ready";
         } else if (!base.isLegacyOperational()) {
            return "disabled";
         }
      }

      if ("pvo".equals(asset.kind)) {
         NBTTagCompound launcher = DefenseDoctrine.telemetry(native_);
         if (launcher.func_74767_n("Enabled")
            && (!(native_ instanceof EntityWarTechGroundVehicle) || native_ instanceof EntityModernVehicle || ((EntityWarTechBase)native_).isLegacyEnabled())) {
            if (launcher.func_74764_b("Deployed") && !launcher.func_74767_n("Deployed")) {
               return "not_ready";
            } else if (asset.ammo == 0) {
               return "empty";
            } else if (asset.power < CommandCenterService.launchEnergy(asset)) {
               return "power";
            } else if (!asset.network) {
               return "network";
            } else if (launcher.func_74762_e("Cooldown") > 0) {
               return "reload";
            } else if (launcher.func_74762_e("MaxChannels") > 0 && launcher.func_74762_e("Channels") >= launcher.func_74762_e("MaxChannels")) {
               return "channels";
            }
         } else {
            return "disabled";
         }
      }

      // Attack assets with no ammo are empty unless they are allowed to observe.
      if (asset.attack && asset.ammo == 0 && !asset.allows(AttackOperation.Action.OBSERVE)) {
         return "empty";
      } else if (asset.power < CommandCenterService.launchEnergy(asset)) {
         return "power";
      } else if (!"offline".equals(asset.state) && !"off".equals(asset.state)) {
         if (!"stowed".equals(asset.state) && !"preparing".equals(asset.state)) {
            if ("reload".equals(asset.state)) {
               return "reload";
            } else {
               return "firing".equals(asset.state) ? "busy" : "";
            }
         } else {
            return "not_ready";
         }
      } else {
         return "disabled";
      }
   }
}
