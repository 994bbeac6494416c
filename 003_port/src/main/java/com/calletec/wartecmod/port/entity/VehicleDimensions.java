package com.calletec.wartecmod.port.entity;

/** Model-unit to block scale of the vehicle and launcher models. */
public final class VehicleDimensions {
    private VehicleDimensions() {}

    /** The Tor/Pantsir rigs are drawn at 1.5; every other vehicle model at 1. */
    public static float scale(WarTechEntityProfile profile) {
        return profile == WarTechEntityProfile.MOBILE_AIR_DEFENSE ? 1.5F : 1.0F;
    }

    /** The Patriot and S-400 launcher blocks are drawn at 1.2; other machine blocks at 1. */
    public static float blockScale(String registryPath) {
        return "patriotlauncher".equals(registryPath) || "s400launcher".equals(registryPath) ? 1.2F : 1.0F;
    }
}
