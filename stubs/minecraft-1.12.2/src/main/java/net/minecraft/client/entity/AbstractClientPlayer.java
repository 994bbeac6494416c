// Stand-in for the host class net.minecraft.client.entity.AbstractClientPlayer: holds only the members this mod calls.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public abstract class AbstractClientPlayer extends EntityPlayer {
    public AbstractClientPlayer(World world, GameProfile profile) { super(world, profile); }

    /**
     * Always "default"; the game gives "slim" for slim-armed skins.
     */
    public String func_175154_l() { return "default"; }
    public net.minecraft.util.ResourceLocation func_110306_p() { return new net.minecraft.util.ResourceLocation("textures/entity/steve.png"); }
    public boolean func_175148_a(net.minecraft.entity.player.EnumPlayerModelParts part) { return true; }
}
