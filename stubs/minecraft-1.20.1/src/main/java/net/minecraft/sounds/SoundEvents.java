// Stand-in for net.minecraft.sounds.SoundEvents: holds only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Vanilla sounds the mod plays; the mod never reads their ids, so each is named after its field. */
public final class SoundEvents {
    public static final SoundEvent f_11667_ = SoundEvent.m_262824_(new ResourceLocation("f_11667_"));
    public static final SoundEvent f_11668_ = SoundEvent.m_262824_(new ResourceLocation("f_11668_"));
    public static final SoundEvent f_11874_ = SoundEvent.m_262824_(new ResourceLocation("f_11874_"));

    private SoundEvents() {}
}
