// Stand-in for the host enum net.minecraft.entity.player.EnumPlayerModelParts: holds only the members this mod calls.
package net.minecraft.entity.player;

public enum EnumPlayerModelParts { CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT }
