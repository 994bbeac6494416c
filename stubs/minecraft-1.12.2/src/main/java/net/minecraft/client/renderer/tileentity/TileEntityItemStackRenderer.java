// Stand-in for the host class net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer: holds only the members this mod calls (nothing is drawn).
package net.minecraft.client.renderer.tileentity;

import net.minecraft.item.ItemStack;

public class TileEntityItemStackRenderer {
    public void func_192838_a(ItemStack stack, float partialTicks) { }
}
