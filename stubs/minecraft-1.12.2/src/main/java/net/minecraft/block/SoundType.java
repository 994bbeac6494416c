// Stand-in for the host class net.minecraft.block.SoundType: holds only the members this mod calls.
package net.minecraft.block;

public class SoundType {
    public static final SoundType field_185852_e = new SoundType("metal");
    public static final SoundType field_185851_d = new SoundType("stone");

    private final String name;

    public SoundType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
