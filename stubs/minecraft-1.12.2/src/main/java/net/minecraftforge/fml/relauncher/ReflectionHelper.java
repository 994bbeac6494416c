// Stand-in for the host class net.minecraftforge.fml.relauncher.ReflectionHelper: holds only the members this mod calls.
package net.minecraftforge.fml.relauncher;

import java.lang.reflect.Field;

public final class ReflectionHelper {
    private ReflectionHelper() {}

    /** The first declared field of the class with one of the names, made accessible. */
    public static Field findField(Class<?> type, String... names) {
        for (String name : names) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the next name
            }
        }
        throw new RuntimeException("Unable to locate any field " + String.join(", ", names) + " in " + type.getName());
    }
}
