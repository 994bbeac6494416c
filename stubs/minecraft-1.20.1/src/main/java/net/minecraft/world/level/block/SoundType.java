// Stand-in for net.minecraft.world.level.block.SoundType: holds only the members this mod calls.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType f_56736_ = new SoundType();
    public static final SoundType f_56743_ = new SoundType();

    private SoundType() {}
}
