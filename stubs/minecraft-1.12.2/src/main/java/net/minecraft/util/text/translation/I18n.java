// Stand-in for the host class net.minecraft.util.text.translation.I18n: holds only the members this mod calls.
package net.minecraft.util.text.translation;

public final class I18n {
    private I18n() {}

    public static String func_74838_a(String key) { return LanguageMap.translate(key); }
    public static String func_74837_a(String key, Object... args) { return LanguageMap.translate(key, args); }
}
