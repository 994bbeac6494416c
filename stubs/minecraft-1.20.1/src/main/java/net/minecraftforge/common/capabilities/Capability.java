// Stand-in for net.minecraftforge.common.capabilities.Capability: the mod only compares and passes these keys.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
