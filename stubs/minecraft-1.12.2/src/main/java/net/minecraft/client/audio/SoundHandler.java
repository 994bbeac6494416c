// Stand-in for the host class net.minecraft.client.audio.SoundHandler: holds only the members this mod calls (no audio: it keeps which sounds play and ticks the moving ones).
package net.minecraft.client.audio;

import java.util.ArrayList;
import java.util.List;

public class SoundHandler {
    private final List<ISound> playing = new ArrayList<>();

    public void func_147682_a(ISound sound) { if (!playing.contains(sound)) playing.add(sound); }
    public void func_147683_b(ISound sound) { playing.remove(sound); }
    public boolean func_147692_c(ISound sound) { return playing.contains(sound); }
    /** The sounds playing now (for the launcher and tests; the mod does not call it). */
    public List<ISound> playing() { return new ArrayList<>(playing); }

    /** Updates each moving sound and drops those that are done. */
    public void tick() {
        for (ISound s : new ArrayList<>(playing))
            if (s instanceof ITickableSound) {
                ((ITickableSound) s).func_73660_a();
                if (((ITickableSound) s).func_147667_k()) playing.remove(s);
            }
    }
}
