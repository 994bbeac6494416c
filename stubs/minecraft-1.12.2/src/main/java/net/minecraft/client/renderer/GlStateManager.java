// Stand-in for the host class net.minecraft.client.renderer.GlStateManager: holds only the members this mod calls (no rendering: the calls do nothing).
package net.minecraft.client.renderer;

/**
 * Each method is empty, so unlike the host no GL state, matrix stack or enabled capability is
 * changed or remembered between calls.
 */
public final class GlStateManager {
    private GlStateManager() {}

    public static void blendFunc(int a, int b) { }
    public static void depthMask(boolean a) { }
    public static void disableLighting() { }
    public static void disableTexture2D() { }
    public static void enableBlend() { }
    public static void enableDepth() { }
    public static void func_179084_k() { }
    public static void func_179085_a(int a) { }
    public static void func_179089_o() { }
    public static void func_179090_x() { }
    public static void func_179091_B() { }
    public static void func_179092_a(int a, float b) { }
    public static void func_179094_E() { }
    public static void func_179096_D() { }
    public static void func_179097_i() { }
    public static void func_179098_w() { }
    public static void func_179101_C() { }
    public static void func_179103_j(int a) { }
    public static void func_179106_n() { }
    public static void func_179108_z() { }
    public static void func_179109_b(float a, float b, float c) { }
    public static void func_179112_b(int a, int b) { }
    public static void func_179114_b(float a, float b, float c, float d) { }
    public static void func_179118_c() { }
    public static void func_179119_h() { }
    public static void func_179120_a(int a, int b, int c, int d) { }
    public static void func_179121_F() { }
    public static void func_179122_b(int a) { }
    public static void func_179126_j() { }
    public static void func_179127_m() { }
    public static void func_179128_n(int a) { }
    public static void func_179129_p() { }
    public static void func_179131_c(float a, float b, float c, float d) { }
    public static void func_179132_a(boolean a) { }
    public static void func_179133_A() { }
    public static void func_179137_b(double a, double b, double c) { }
    public static void func_179138_g(int a) { }
    public static void func_179139_a(double a, double b, double c) { }
    public static void func_179140_f() { }
    public static void func_179141_d() { }
    public static void func_179142_g() { }
    public static void func_179143_c(int a) { }
    public static void func_179144_i(int a) { }
    public static void func_179145_e() { }
    public static void func_179147_l() { }
    public static void func_179152_a(float a, float b, float c) { }
    public static void popMatrix() { }
    public static void pushMatrix() { }
    public static void translate(double a, double b, double c) { }
}
