// Stand-in for the host interface net.minecraft.block.properties.IProperty: holds only the members this mod calls.
package net.minecraft.block.properties;

import java.util.Collection;

public interface IProperty<T extends Comparable<T>> {
    String func_177701_a();

    Collection<T> func_177700_c();

    /** The name a value is saved under. */
    String func_177702_a(T value);
}
