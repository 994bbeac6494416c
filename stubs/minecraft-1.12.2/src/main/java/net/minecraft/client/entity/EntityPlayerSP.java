// Stand-in for the host class net.minecraft.client.entity.EntityPlayerSP: holds only the members this mod calls.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.util.MovementInput;
import net.minecraft.world.World;

public class EntityPlayerSP extends AbstractClientPlayer {
    public MovementInput field_71158_b = new MovementInput();

    public EntityPlayerSP(Minecraft mc, World world, GameProfile profile) { super(world, profile); }

    @Override public void func_71053_j() {
        super.func_71053_j();
        Minecraft.func_71410_x().func_147108_a(null);
    }
}
