// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider: holds only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers are made with; drawing is not rebuilt, so it carries nothing. */
    class Context {
    }
}
