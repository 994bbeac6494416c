/*
 * Draws the Patriot or S-400 rig posed by LegacySamGeometry from the tile's deployment, yaw,
 * channel and cap values, and shows every node. With a null tile the rig is fully deployed (1), at
 * yaw 0, channel -1 and cap 0.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.AnimatedAssetScene;
import com.calletec.wartecmod.port.entity.LegacySamGeometry;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;

final class LegacySamRenderer {
    private LegacySamRenderer() {
    }

    static void render(boolean patriot, TileEntityWarTechMachine tile, float partial) {
        final AnimatedModernModel model = AnimatedModernModel.get(patriot ? "patriot_rig" : "s400_rig");
        final float deployment = tile == null ? 1F : tile.getSamDeployment(partial);
        final float yaw = tile == null ? 0F : tile.getSamYaw(partial);
        final AnimatedAssetScene.Pose pose = LegacySamGeometry.pose(model.scene, patriot, deployment,
                yaw, tile == null ? -1 : tile.getSamChannel(), tile == null ? 0F : tile.getSamCap(partial));
        model.render(pose, name -> true);
    }
}
