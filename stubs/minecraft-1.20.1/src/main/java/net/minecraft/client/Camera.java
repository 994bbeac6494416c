// Stand-in for net.minecraft.client.Camera: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;

    public Vec3 m_90583_() {
        return position;
    }

    /** Host side: where the camera is this frame. */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
