// Stand-in for net.minecraft.world.level.block.RenderShape: holds only the members this mod calls.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, MODEL }
