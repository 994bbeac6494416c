// Stand-in for the host enum net.minecraft.util.EnumActionResult: holds only the members this mod calls.
package net.minecraft.util;

public enum EnumActionResult { SUCCESS, PASS, FAIL }
