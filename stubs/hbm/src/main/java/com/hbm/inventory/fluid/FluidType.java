// Stand-in for the HBM class com.hbm.inventory.fluid.FluidType: holds only the members this mod calls.
package com.hbm.inventory.fluid;

public class FluidType {
    private final String name;

    public FluidType(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public String toString() { return name; }
}
