// Stand-in for net.minecraft.client.resources.sounds.SoundInstance: holds only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    /** A random source for a sound's variation, unseeded. */
    static RandomSource m_235150_() {
        return new RandomSource();
    }
}
