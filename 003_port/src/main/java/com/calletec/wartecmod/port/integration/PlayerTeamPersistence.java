package com.calletec.wartecmod.port.integration;

import net.minecraft.entity.player.EntityPlayer;

/** The team a player chose, kept in the player's persisted entity data so it survives death and relog. */
public final class PlayerTeamPersistence {
    private static final String PERSISTED = "PlayerPersisted";
    private static final String KEY = "WarTechTeam";

    private PlayerTeamPersistence() {}

    public static String getPlayerTeam(EntityPlayer player) {
        return OwnerTeamNbt.normalize(player.getEntityData().func_74775_l(PERSISTED).func_74779_i(KEY));
    }
}
