// Stand-in for the host enum net.minecraft.entity.MoverType: holds only the members this mod calls.
package net.minecraft.entity;

public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
