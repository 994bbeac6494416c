// Stand-in for the host class net.minecraft.client.resources.I18n: holds only the members this mod calls
// (SRG names, plus the readable format FieldOrders uses).
package net.minecraft.client.resources;

import net.minecraft.util.text.translation.LanguageMap;

public final class I18n {
    private I18n() {}

    public static String func_135052_a(String key, Object... args) { return LanguageMap.translate(key, args); }
    public static boolean func_188566_a(String key) { return LanguageMap.has(key); }
    public static String format(String key, Object... args) { return func_135052_a(key, args); }
}
