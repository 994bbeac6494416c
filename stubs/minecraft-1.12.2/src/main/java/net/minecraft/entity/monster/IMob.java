// Stand-in for the host interface net.minecraft.entity.monster.IMob: holds only the members this mod calls.
package net.minecraft.entity.monster;

public interface IMob {
}
