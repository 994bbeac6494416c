package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;

import net.minecraft.util.EnumFacing;

import org.lwjgl.opengl.GL11;

/**
 * Draws a legacy machine or decoration block by its registry path, centred on the block's floor.
 * The Patriot and S-400 launchers are the rigs posed from their tile; no other legacy block has a
 * model in this port, so the rest draw nothing.
 */
public final class LegacyRenderLibrary {
    private LegacyRenderLibrary() { }

    public static void renderBlock(String registryPath, double x, double y, double z, TileEntityWarTechMachine tile, EnumFacing facing, float partial) {
        boolean patriot = registryPath.contains("patriotlauncher");
        if (!patriot && !registryPath.contains("s400launcher")) return;
        GL11.glPushMatrix();
        GL11.glTranslated(x + 0.5D, y, z + 0.5D);
        // A decoration block turns with the way it was placed; a machine's rig aims by itself.
        if (facing != null) GL11.glRotatef(-facing.func_185119_l(), 0.0F, 1.0F, 0.0F);
        LegacySamRenderer.render(patriot, tile, partial);
        GL11.glPopMatrix();
    }
}
