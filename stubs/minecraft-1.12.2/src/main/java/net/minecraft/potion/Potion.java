// Stand-in for the host class net.minecraft.potion.Potion: holds only the members this mod calls.
package net.minecraft.potion;

public class Potion {
    private final String name;

    public Potion(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
