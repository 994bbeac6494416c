// Stand-in for the host interface net.minecraft.entity.ai.attributes.IAttributeInstance: holds only the members this mod calls.
package net.minecraft.entity.ai.attributes;

public final class IAttributeInstance {
    private double base;

    public IAttributeInstance(IAttribute attribute) { base = attribute.defaultValue; }

    public void func_111128_a(double value) { base = value; }
    public double func_111126_e() { return base; }
}
