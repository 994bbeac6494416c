// Stand-in for the host class net.minecraft.entity.player.PlayerCapabilities: holds only the members this mod calls.
package net.minecraft.entity.player;

public class PlayerCapabilities {
    public boolean field_75098_d;
}
