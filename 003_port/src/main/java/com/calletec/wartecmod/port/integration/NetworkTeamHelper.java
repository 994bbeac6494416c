package com.calletec.wartecmod.port.integration;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

/** Team lookups and the friend-or-foe rule shared by every weapon and sensor. */
public final class NetworkTeamHelper {
    private NetworkTeamHelper() {}

    public static String getPlayerTeam(EntityPlayer player) {
        return PlayerTeamPersistence.getPlayerTeam(player);
    }

    /** The team of a player, a war machine or missile, or any team-owned entity; "" for anything else. */
    public static String getEntityTeam(Entity entity) {
        if (entity instanceof EntityPlayer) return getPlayerTeam((EntityPlayer) entity);
        if (entity instanceof EntityWarTechBase) return OwnerTeamNbt.normalize(((EntityWarTechBase) entity).getOwnerTeam());
        if (entity instanceof ITeamOwned) return OwnerTeamNbt.normalize(((ITeamOwned) entity).getOwnerTeam());
        return "";
    }

    /** Two sides are friendly only when both have a team and it is the same; no team is friendly to nobody. */
    public static boolean areFriendly(String team, String other) {
        String a = OwnerTeamNbt.normalize(team);
        return !a.isEmpty() && a.equals(OwnerTeamNbt.normalize(other));
    }

    public static boolean isFriendly(String team, Entity entity) {
        return entity != null && areFriendly(team, getEntityTeam(entity));
    }
}
