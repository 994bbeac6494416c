package com.calletec.wartecmod.port.integration;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/** The team a player chose, kept in the player's persisted entity data so it survives death and relog. */
public final class PlayerTeamPersistence {
    private static final String PERSISTED = "PlayerPersisted";
    private static final String KEY = "WarTechTeam";

    private PlayerTeamPersistence() {}

    public static String getPlayerTeam(EntityPlayer player) {
        return OwnerTeamNbt.normalize(player.getEntityData().func_74775_l(PERSISTED).func_74779_i(KEY));
    }

    /** Keeps the team the player picked (normalized; "" clears it). */
    public static void setPlayerTeam(EntityPlayer player, String team) {
        NBTTagCompound persisted = player.getEntityData().func_74775_l(PERSISTED);
        persisted.func_74778_a(KEY, OwnerTeamNbt.normalize(team));
        player.getEntityData().func_74782_a(PERSISTED, persisted);
    }
}
