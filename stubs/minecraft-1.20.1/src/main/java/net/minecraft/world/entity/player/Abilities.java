// Stand-in for net.minecraft.world.entity.player.Abilities: holds only the members this mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative building: items are not used up. */
    public boolean f_35937_;
}
