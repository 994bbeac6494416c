// Stand-in for net.minecraft.sounds.SoundSource: holds only the members this mod calls.
package net.minecraft.sounds;

public enum SoundSource { HOSTILE, NEUTRAL, PLAYERS, BLOCKS }
