// Stand-in for the host class net.minecraft.potion.PotionEffect: holds only the members this mod calls.
package net.minecraft.potion;

public class PotionEffect {
    private final Potion potion;
    private int duration;
    private final int amplifier;

    public PotionEffect(Potion potion, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this.potion = potion;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Potion func_188419_a() { return potion; }

    /** Counts the effect down one tick and returns what is left. */
    public int tick() { return --duration; }
}
