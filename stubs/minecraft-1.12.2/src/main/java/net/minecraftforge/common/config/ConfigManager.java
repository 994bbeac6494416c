// Stand-in for the host class net.minecraftforge.common.config.ConfigManager: holds only the members this mod calls.
package net.minecraftforge.common.config;

import net.minecraftforge.fml.HostLauncher;

public final class ConfigManager {
    private ConfigManager() {}

    /** Sets the fields of the mod's {@code @Config} classes again from their config files (those the launcher reads). */
    public static void sync(String modid, Config.Type type) {
        try {
            HostLauncher.syncConfigs(modid);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the config of " + modid, e);
        }
    }
}
