// Stand-in for net.minecraft.ChatFormatting: holds only the members this mod calls.
package net.minecraft;

public enum ChatFormatting { RED, GREEN, YELLOW, AQUA, GRAY, DARK_GRAY, DARK_GREEN }
