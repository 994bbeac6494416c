/*
 * Derives the scope string that places players, entities and tile entities on one planning side,
 * and stores planning ownership in tile data. A scope is "team:<normalized team>" when a team is
 * set, else "player:<uuid>" when there is an owner, else empty. same treats an empty or null scope
 * as matching nothing, so things without an owner never share a scope.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;
import com.calletec.wartecmod.port.integration.ITeamOwned;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.integration.OwnerTeamNbt;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;

public final class PlanningAccessPolicy {
   private PlanningAccessPolicy() {
   }

   public static String scope(String team, UUID owner) {
      String normalized = OwnerTeamNbt.normalize(team);
      return !normalized.isEmpty() ? "team:" + normalized : (owner == null ? "" : "player:" + owner);
   }

   public static String scope(EntityPlayer player) {
      return player == null ? "" : scope(NetworkTeamHelper.getPlayerTeam(player), player.func_110124_au());
   }

   public static String scope(EntityWarTechBase entity) {
      return scope(entity.getOwnerTeam(), entity.getOwnerUuid());
   }

   /**
    * Reads the UUID kept under "PlanningOwner" in the tile's extra data, or returns null when none
    * has been claimed.
    */
   public static UUID tileOwner(TileEntity tile) {
      return tile.getTileData().func_186855_b("PlanningOwner") ? tile.getTileData().func_186857_a("PlanningOwner") : null;
   }

   /**
    * Cruise launchers report their own planning team and owner. Team-owned tiles use their owner
    * team, and other tiles fall back to the team saved by claim; for both, the owner comes from
    * tile data.
    */
   public static String scope(TileEntity tile) {
      String team;
      if (tile instanceof TileEntityCruiseLauncher) {
         TileEntityCruiseLauncher pad = (TileEntityCruiseLauncher)tile;
         return scope(pad.getPlanningTeam(), pad.getPlanningOwner());
      } else {
         team = tile instanceof ITeamOwned ? ((ITeamOwned)tile).getOwnerTeam() : tile.getTileData().func_74779_i("PlanningTeam");
         return scope(team, tileOwner(tile));
      }
   }

   public static boolean same(String a, String b) {
      return a != null && !a.isEmpty() && a.equals(b);
   }

   /**
    * Only the first claim takes effect: an existing owner is never replaced, and the player's team
    * at claim time is stored alongside.
    */
   public static void claim(TileEntity tile, EntityPlayer player) {
      if (tile != null && player != null && !tile.getTileData().func_186855_b("PlanningOwner")) {
         tile.getTileData().func_186854_a("PlanningOwner", player.func_110124_au());
         tile.getTileData().func_74778_a("PlanningTeam", NetworkTeamHelper.getPlayerTeam(player));
         tile.func_70296_d();
      }
   }

   /**
    * Gives each tile a stable random id that is created and saved on the first request and
    * returned unchanged afterwards.
    */
   public static UUID instance(TileEntity tile) {
      if (!tile.getTileData().func_186855_b("PlanningInstance")) {
         tile.getTileData().func_186854_a("PlanningInstance", UUID.randomUUID());
         tile.func_70296_d();
      }

      return tile.getTileData().func_186857_a("PlanningInstance");
   }
}
