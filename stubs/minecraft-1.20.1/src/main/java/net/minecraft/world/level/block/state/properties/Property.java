// Stand-in for net.minecraft.world.level.block.state.properties.Property: the mod only names its subclasses.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * There is no equals override, so two properties match only as one object; Minecraft's Property
 * compares value class and name.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }
}
