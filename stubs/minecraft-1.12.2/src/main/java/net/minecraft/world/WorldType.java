// Stand-in for the host class net.minecraft.world.WorldType: holds only the members this mod calls.
package net.minecraft.world;

public class WorldType {
    public static final WorldType field_77138_c = new WorldType("flat");

    private final String name;

    private WorldType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
