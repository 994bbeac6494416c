// Stand-in for net.minecraft.client.resources.sounds.AbstractTickableSoundInstance: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A playing sound that updates itself each tick until it stops. Nothing is heard; the state is kept. */
public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
    }

    public boolean m_7784_() {
        return false;
    }

    public boolean m_7767_() {
        return true;
    }

    public abstract void m_7788_();

    protected final void m_119609_() {
        stopped = true;
    }

    /** Host side. */
    public boolean isStopped() {
        return stopped;
    }

    public SoundEvent getSound() {
        return sound;
    }

    public float getVolume() {
        return f_119573_;
    }

    public float getPitch() {
        return f_119574_;
    }

    public boolean isLooping() {
        return f_119578_;
    }
}
