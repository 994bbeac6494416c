/*
 * Gates an owned facility by owner team first and by owner UUID second. A non-empty normalized
 * team decides by friendliness with the player's team. Otherwise the UUID must match the player's
 * or be null. Rebinding also passes for the "wtteam" check or an empty team.
 */
package com.calletec.wartecmod.port.integration;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;

/** Decides whether a player may use or rebind an owned facility, by owner team or owner UUID. */
public final class OwnershipAccess {
    private OwnershipAccess() {}

    public static boolean mayUse(EntityPlayer player, UUID ownerUuid, String ownerTeamName) {
        if (player == null || player.field_70128_L || player.func_175149_v()) return false;
        String team = OwnerTeamNbt.normalize(ownerTeamName);
        // A set team takes precedence, so the UUID is ignored and a friendly teammate who is not
        // the owner may still use it.
        if (!team.isEmpty()) return NetworkTeamHelper.areFriendly(team, NetworkTeamHelper.getPlayerTeam(player));
        // A null owner UUID opens the facility to any player who passed the first line's checks.
        return ownerUuid == null || ownerUuid.equals(player.func_110124_au());
    }

    public static boolean mayRebind(EntityPlayer player, String ownerTeamName) {
        return player != null && !player.func_175149_v() && !player.field_70128_L && (player.func_70003_b(2, "wtteam")
                || OwnerTeamNbt.normalize(ownerTeamName).isEmpty()
                || NetworkTeamHelper.areFriendly(ownerTeamName, NetworkTeamHelper.getPlayerTeam(player)));
    }
}
