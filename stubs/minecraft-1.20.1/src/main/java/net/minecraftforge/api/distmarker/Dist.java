// Stand-in for net.minecraftforge.api.distmarker.Dist: holds only the members this mod calls.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
