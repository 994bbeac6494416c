/*
 * Builds garrison NPC texture locations from a role and an integer look. skin maps four roles onto
 * another role's textures and picks one of 36 variants; equipment maps the same look onto one of
 * three sheets.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.GarrisonRole;

import java.util.Locale;

import net.minecraft.util.ResourceLocation;

public final class NpcAppearance {
    private NpcAppearance() {
    }

    public static ResourceLocation skin(GarrisonRole role, int look) {
        if (role == GarrisonRole.MARKSMAN)
            role = GarrisonRole.OBSERVER;
        else if (role == GarrisonRole.GRENADIER)
            role = GarrisonRole.RIFLEMAN;
        else if (role == GarrisonRole.MANPADS)
            role = GarrisonRole.ROCKET_TROOPER;
        else if (role == GarrisonRole.AMMO_BEARER)
            role = GarrisonRole.LOADER;
        // floorMod keeps the variant in 0..35 even for negative looks: look -1 gives _35, and look
        // 40 gives _4.
        return new ResourceLocation("wartecmod", "textures/entity/garrison/variants/" + role.name().toLowerCase(Locale.ROOT) + "_" + Math.floorMod(look, 36) + ".png");
    }

    public static ResourceLocation equipment(int look) {
        // Each run of 12 variants shares a sheet: look 5 gives equipment_0, look 30 gives
        // equipment_2, and look -1 gives 35/12 = 2.
        return new ResourceLocation("wartecmod", "textures/entity/garrison/equipment_" + (Math.floorMod(look, 36) / 12) + ".png");
    }
}
