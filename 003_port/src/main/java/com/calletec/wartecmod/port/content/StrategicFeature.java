package com.calletec.wartecmod.port.content;

import net.minecraftforge.common.config.Config;

/** The server switch for strategic launches (silos and strategic TELs). */
@Config(modid = "wartecmod", name = "wartech-strategic")
public final class StrategicFeature {
    /** Allow strategic missile launches from silos and strategic launchers. */
    public static boolean enabled = true;

    private StrategicFeature() {}

    public static boolean isEnabled() {
        return enabled;
    }
}
