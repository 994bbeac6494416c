// Stand-in for the host class net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer: holds only the members this mod calls (nothing is drawn).
package net.minecraft.client.renderer.tileentity;

import net.minecraft.tileentity.TileEntity;

public abstract class TileEntitySpecialRenderer<T extends TileEntity> {
    public void func_192841_a(T te, double x, double y, double z, float partialTicks, int destroyStage, float alpha) { }
    public boolean func_188185_a(T te) { return false; }
}
