// Stand-in for the host class net.minecraft.client.renderer.OpenGlHelper: holds only the members this mod calls
// (no rendering: the lightmap coordinates are only remembered).
package net.minecraft.client.renderer;

public final class OpenGlHelper {
    public static int field_77476_b = 33985;
    public static float lastBrightnessX, lastBrightnessY;

    private OpenGlHelper() {}

    public static void func_77475_a(int unit, float x, float y) {
        if (unit == field_77476_b) {
            lastBrightnessX = x;
            lastBrightnessY = y;
        }
    }
}
