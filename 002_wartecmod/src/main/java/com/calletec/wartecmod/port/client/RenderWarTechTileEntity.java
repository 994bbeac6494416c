/*
 * Draws any tile entity whose block is registered under the wartecmod namespace, passing the
 * block's registry path to the legacy render library. Lighting comes from the block above. The
 * tile is passed only when it is a war-tech machine, and a facing only for decoration blocks.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.content.LegacyDecorationBlock;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;

import net.minecraft.block.Block;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;

public final class RenderWarTechTileEntity extends TileEntitySpecialRenderer<TileEntity> {
    public void func_192841_a(TileEntity tile, double x, double y, double z, float partialTicks, int destroyStage, float alpha) {
        if (tile.func_145831_w() == null) return;
        IBlockState state = tile.func_145831_w().func_180495_p(tile.func_174877_v());
        Block block = state.func_177230_c();
        ResourceLocation name = block.getRegistryName();
        // Blocks with no registry name or from another namespace are skipped.
        if (name == null || !"wartecmod".equals(name.func_110624_b())) return;
        int light = tile.func_145831_w().func_175626_b(tile.func_174877_v().func_177984_a(), 0);
        // The unsigned shift keeps the sky half non-negative, and the low 16 bits are block light.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light & 0xFFFF, light >>> 16);
        GlStateManager.func_179145_e();
        LegacyRenderLibrary.renderBlock(name.func_110623_a(), x, y, z, tile instanceof TileEntityWarTechMachine
                        ? (TileEntityWarTechMachine) tile : null,
                state.func_177230_c() instanceof LegacyDecorationBlock ? (EnumFacing) state.func_177229_b((IProperty) LegacyDecorationBlock.FACING) : null, partialTicks);
    }

    /**
     * Reporting a global renderer makes the game draw this tile even when its block lies outside
     * the view frustum.
     */
    public boolean func_188185_a(TileEntity tile) {
        return true;
    }
}
