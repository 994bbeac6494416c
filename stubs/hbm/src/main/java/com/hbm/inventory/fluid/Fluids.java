// Stand-in for the HBM class com.hbm.inventory.fluid.Fluids: holds only the members this mod calls (the production data names fluids by these field names).
package com.hbm.inventory.fluid;

public final class Fluids {
    private Fluids() {}

    public static final FluidType NONE = new FluidType("NONE");
    public static final FluidType WATER = new FluidType("WATER");
    public static final FluidType LUBRICANT = new FluidType("LUBRICANT");
    public static final FluidType PEROXIDE = new FluidType("PEROXIDE");
    public static final FluidType SULFURIC_ACID = new FluidType("SULFURIC_ACID");
}
