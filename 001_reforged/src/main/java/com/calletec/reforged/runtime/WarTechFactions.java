/*
 * Turns a faction preset into the stored faction string and compares or displays such strings.
 * PERSONAL gets the player's m_20148_ value appended, so each player ends up with a separate
 * faction.
 */
package com.calletec.reforged.runtime;

import java.util.List;
import java.util.Locale;

import net.minecraft.world.entity.player.Player;

public final class WarTechFactions {
    public static final List<String> PRESETS = List.of("ALPHA", "BRAVO", "CHARLIE", "DELTA", "ECHO", "PERSONAL");

    private WarTechFactions() {
    }

    public static String resolve(String preset, Player player) {
        if (preset == null || preset.isBlank()) return "";
        if (preset.equals("PERSONAL")) return "PERSONAL:" + player.m_20148_();
        return preset.toUpperCase(Locale.ROOT);
    }

    public static String display(String faction) {
        if (faction == null || faction.isBlank()) return "UNASSIGNED";
        return faction.startsWith("PERSONAL:") ? "PERSONAL" : faction;
    }

    /**
     * Case-insensitive; a null or blank faction never matches anything, even another blank one, so
     * hostile treats two unassigned sides as enemies.
     */
    public static boolean same(String first, String second) {
        return first != null && second != null && !first.isBlank() && first.equalsIgnoreCase(second);
    }

    public static boolean hostile(String first, String second) {
        return !same(first, second);
    }
}
