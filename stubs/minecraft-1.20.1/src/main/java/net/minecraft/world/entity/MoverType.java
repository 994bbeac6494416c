// Stand-in for net.minecraft.world.entity.MoverType: holds only the members this mod calls.
package net.minecraft.world.entity;

public enum MoverType { SELF }
