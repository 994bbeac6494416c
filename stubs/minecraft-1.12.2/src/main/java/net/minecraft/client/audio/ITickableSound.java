// Stand-in for the host interface net.minecraft.client.audio.ITickableSound: holds only the members this mod calls.
package net.minecraft.client.audio;

import net.minecraft.util.ITickable;

public interface ITickableSound extends ISound, ITickable {
    boolean func_147667_k();
}
