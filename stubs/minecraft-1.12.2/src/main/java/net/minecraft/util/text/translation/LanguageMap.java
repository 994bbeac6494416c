// Stand-in for the host class net.minecraft.util.text.translation.LanguageMap: holds only the members this mod calls.
// Reads assets/<domain>/lang/en_us.lang from the class path for "minecraft" and every domain that has registered content.
package net.minecraft.util.text.translation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.Set;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public final class LanguageMap {
    private static final Map<String, String> ENTRIES = new HashMap<>();
    private static final Set<String> LOADED = new HashSet<>();

    private LanguageMap() {}

    private static synchronized void load() {
        Set<String> domains = new HashSet<>();
        domains.add("minecraft");
        for (Iterable<? extends IForgeRegistryEntry<?>> r : java.util.Arrays.<Iterable<? extends IForgeRegistryEntry<?>>>asList(ForgeRegistries.ITEMS, ForgeRegistries.BLOCKS, ForgeRegistries.SOUND_EVENTS))
            for (IForgeRegistryEntry<?> e : r) {
                ResourceLocation name = e.getRegistryName();
                if (name != null) domains.add(name.func_110624_b());
            }
        for (String domain : domains) {
            if (!LOADED.add(domain)) continue;
            try (InputStream in = LanguageMap.class.getResourceAsStream("/assets/" + domain + "/lang/en_us.lang")) {
                if (in == null) continue;
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (line.isEmpty() || line.charAt(0) == '#' || eq < 0) continue;
                    ENTRIES.put(line.substring(0, eq), line.substring(eq + 1));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the " + domain + " language file", e);
            }
        }
    }

    public static synchronized boolean has(String key) {
        load();
        return ENTRIES.containsKey(key);
    }

    /** The entry for the key (the key itself when missing), formatted with the arguments. */
    public static synchronized String translate(String key, Object... args) {
        load();
        String pattern = ENTRIES.getOrDefault(key, key);
        if (args.length == 0) return pattern;
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }
}
