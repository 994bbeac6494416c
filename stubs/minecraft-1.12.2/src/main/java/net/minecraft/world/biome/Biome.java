// Stand-in for the host class net.minecraft.world.biome.Biome: holds only the members this mod calls.
package net.minecraft.world.biome;

public class Biome {
    public static final Biome PLAINS = new Biome("plains");

    private final String name;

    public Biome(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
