// Stand-in for the host enum net.minecraft.util.Rotation: holds only the members this mod calls.
package net.minecraft.util;

public enum Rotation { NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90 }
