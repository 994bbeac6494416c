// Stand-in for the host interface net.minecraft.client.audio.ISound: holds only the members this mod calls.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

public interface ISound {
    enum AttenuationType { NONE, LINEAR }

    ResourceLocation func_147650_b();
}
