package com.calletec.wartecmod.port.client;

import net.minecraft.client.renderer.block.model.ItemCameraTransforms;

/**
 * Hands the perspective an item model is drawn in to the item's own renderer: the baked model records it in
 * handlePerspective, and the renderer that draws the stack right after takes it once.
 */
public final class LegacyItemRenderContext {
    private static ItemCameraTransforms.TransformType pending = ItemCameraTransforms.TransformType.NONE;

    private LegacyItemRenderContext() { }

    public static void set(ItemCameraTransforms.TransformType type) {
        pending = type;
    }

    /** The recorded perspective, or NONE when none was recorded since the last call. */
    public static ItemCameraTransforms.TransformType consume() {
        ItemCameraTransforms.TransformType type = pending;
        pending = ItemCameraTransforms.TransformType.NONE;
        return type;
    }
}
