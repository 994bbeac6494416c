// Stand-in for the host class net.minecraft.client.audio.PositionedSound: holds only the members this mod calls.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

public abstract class PositionedSound implements ISound {
    protected final ResourceLocation field_184367_a;
    protected final SoundCategory field_184368_b;
    protected float field_147662_b = 1.0F, field_147663_c = 1.0F;
    protected float field_147660_d, field_147661_e, field_147658_f;
    protected boolean field_147659_g;
    protected int field_147665_h;
    protected ISound.AttenuationType field_147666_i = ISound.AttenuationType.LINEAR;

    protected PositionedSound(SoundEvent sound, SoundCategory category) { this(sound.func_187503_a(), category); }

    protected PositionedSound(ResourceLocation location, SoundCategory category) {
        field_184367_a = location;
        field_184368_b = category;
    }

    @Override public ResourceLocation func_147650_b() { return field_184367_a; }
}
