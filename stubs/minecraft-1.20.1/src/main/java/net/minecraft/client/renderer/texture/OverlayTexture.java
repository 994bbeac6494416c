// Stand-in for net.minecraft.client.renderer.texture.OverlayTexture: holds only the members this mod calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** The overlay that leaves an entity untinted; nothing is drawn here, so its value only travels through. */
    public static final int f_118083_ = 0;

    private OverlayTexture() {}
}
