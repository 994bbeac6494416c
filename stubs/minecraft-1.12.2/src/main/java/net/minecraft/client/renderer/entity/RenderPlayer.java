// Stand-in for the host class net.minecraft.client.renderer.entity.RenderPlayer: holds only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelPlayer;
import net.minecraft.util.ResourceLocation;

/**
 * Always gives the Steve skin texture, unlike Minecraft, which uses each player's own skin.
 */
public class RenderPlayer extends RenderLivingBase<AbstractClientPlayer> {
    public RenderPlayer(RenderManager manager, boolean smallArms) { super(manager, new ModelPlayer(0.0F, smallArms), 0.5F); }

    @Override public ModelPlayer func_177087_b() { return (ModelPlayer) super.func_177087_b(); }
    @Override protected ResourceLocation func_110775_a(AbstractClientPlayer player) { return new ResourceLocation("textures/entity/steve.png"); }
}
