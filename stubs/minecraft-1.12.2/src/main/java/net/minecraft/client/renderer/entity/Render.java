// Stand-in for the host class net.minecraft.client.renderer.entity.Render: holds only the members this mod calls (nothing is drawn).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

public abstract class Render<T extends Entity> {
    protected final RenderManager field_76990_c;
    protected float field_76989_e;

    protected Render(RenderManager manager) { field_76990_c = manager; }

    protected abstract ResourceLocation func_110775_a(T entity);

    /**
     * The host draws the entity's name tag here; this stub does nothing.
     */
    public void func_76986_a(T entity, double x, double y, double z, float yaw, float partialTicks) { }

    protected boolean func_180548_c(T entity) {
        ResourceLocation texture = func_110775_a(entity);
        if (texture == null) return false;
        func_110776_a(texture);
        return true;
    }

    public void func_110776_a(ResourceLocation texture) { Minecraft.func_71410_x().func_110434_K().func_110577_a(texture); }
}
