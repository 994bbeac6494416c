// Stand-in for the host class net.minecraft.client.renderer.RenderGlobal: holds only the members this mod calls (no rendering: the calls do nothing).
package net.minecraft.client.renderer;

import net.minecraft.util.math.AxisAlignedBB;

public final class RenderGlobal {
    private RenderGlobal() {}

    public static void drawSelectionBoundingBox(AxisAlignedBB a, float b, float c, float d, float e) { }
    public static void func_189697_a(AxisAlignedBB a, float b, float c, float d, float e) { }
}
