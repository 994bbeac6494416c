// Stand-in for the host class net.minecraft.init.SoundEvents: holds only the vanilla sounds this mod names,
// each registered under its name in ForgeRegistries.SOUND_EVENTS.
package net.minecraft.init;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent field_187539_bB = reg("entity.generic.explode");
    public static final SoundEvent field_187619_bk = reg("entity.player.attack.nodamage");
    public static final SoundEvent field_187782_ds = reg("entity.minecart.riding");
    public static final SoundEvent field_193807_ew = reg("block.note.bass");

    private static SoundEvent reg(String name) {
        SoundEvent sound = new SoundEvent(new ResourceLocation(name));
        sound.setRegistryName(name);
        ForgeRegistries.SOUND_EVENTS.register(sound);
        return sound;
    }
}
