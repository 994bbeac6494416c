// Stand-in for the host class net.minecraft.client.renderer.RenderItem: holds only the members this mod calls (nothing is drawn).
package net.minecraft.client.renderer;

import net.minecraft.item.ItemStack;

public class RenderItem {
    public void func_180450_b(ItemStack stack, int x, int y) { }
}
