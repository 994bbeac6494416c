// Stand-in for net.minecraft.client.sounds.SoundManager: holds only the members this mod calls. Nothing is heard. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

/** The sounds playing; tickable ones update each client tick until they stop. */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        playing.add(sound);
    }

    /** Host side: one client tick of the playing sounds. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.m_7788_();
                if (tickable.isStopped()) playing.remove(sound);
            }
        }
    }

    public List<SoundInstance> getPlaying() {
        return List.copyOf(playing);
    }
}
