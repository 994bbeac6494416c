// Stand-in for the HBM class com.hbm.inventory.fluid.FluidStack: holds only the members this mod calls.
package com.hbm.inventory.fluid;

public class FluidStack {
    public final FluidType type;
    public int fill;

    public FluidStack(FluidType type, int fill) {
        this.type = type;
        this.fill = fill;
    }
}
