// Stand-in for the host class net.minecraft.client.renderer.RenderHelper: holds only the members this mod calls (no rendering: the calls do nothing).
package net.minecraft.client.renderer;

public final class RenderHelper {
    private RenderHelper() {}

    public static void func_74518_a() { }
    public static void func_74519_b() { }
    public static void func_74520_c() { }
}
