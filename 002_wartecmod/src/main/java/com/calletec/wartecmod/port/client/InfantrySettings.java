/*
 * Client options held in Forge's config system. weaponFov sets the first-person weapon projection,
 * and the numeric fields declare allowed ranges.
 */
package com.calletec.wartecmod.port.client;

import net.minecraftforge.common.config.Config;

@Config(modid = "wartecmod", name = "wartech-infantry", category = "client")
public final class InfantrySettings {
    @Config.RangeDouble(min = 45.0, max = 100.0)
    public static float weaponFov = 72.0F;
    @Config.RangeDouble(min = 0.0, max = 2.0)
    public static float cameraShake = 0.75F;
    public static boolean toggleAim = false;
    public static boolean materialMaps = true;
}
