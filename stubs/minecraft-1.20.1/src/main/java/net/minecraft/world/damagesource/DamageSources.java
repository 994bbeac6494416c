// Stand-in for net.minecraft.world.damagesource.DamageSources: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic");
    private final DamageSource explosion = new DamageSource("explosion");

    public DamageSource m_269264_() {
        return generic;
    }

    /** Host side: what explosions hurt with. */
    public DamageSource explosion() {
        return explosion;
    }
}
