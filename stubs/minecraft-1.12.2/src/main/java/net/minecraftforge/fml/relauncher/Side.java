// Stand-in for the host enum net.minecraftforge.fml.relauncher.Side: holds only the members this mod calls.
package net.minecraftforge.fml.relauncher;

public enum Side {
    CLIENT, SERVER;

}
