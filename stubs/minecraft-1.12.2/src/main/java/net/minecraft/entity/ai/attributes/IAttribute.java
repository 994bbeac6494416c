// Stand-in for the host interface net.minecraft.entity.ai.attributes.IAttribute: holds only the members this mod calls.
package net.minecraft.entity.ai.attributes;

public final class IAttribute {
    final String name;
    final double defaultValue;

    public IAttribute(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
