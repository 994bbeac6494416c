package com.calletec.wartecmod.port.integration;

import java.util.Locale;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

/** The one spelling of a team name as it is stored in NBT and compared. */
public final class OwnerTeamNbt {
    private OwnerTeamNbt() {}

    /**
     * Trimmed and upper-cased; null, blank or a name with characters other than letters, digits,
     * '_', '-' and ':' (a personal team is "PERSONAL:" + UUID) becomes "", meaning no team.
     */
    public static String normalize(String team) {
        if (team == null) return "";
        String value = team.trim().toUpperCase(Locale.ROOT);
        return value.length() <= 64 && value.matches("[A-Z0-9_:\\-]*") ? value : "";
    }

    /** A stack that carries its own "OwnerTeam" places for that team, otherwise for the placer's. */
    public static String resolvePlacementTeam(ItemStack stack, EntityPlayer player) {
        if (stack != null && stack.func_77942_o() && stack.func_77978_p().func_74764_b("OwnerTeam"))
            return normalize(stack.func_77978_p().func_74779_i("OwnerTeam"));
        return player == null ? "" : NetworkTeamHelper.getPlayerTeam(player);
    }
}
