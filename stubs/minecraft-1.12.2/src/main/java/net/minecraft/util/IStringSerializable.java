// Stand-in for the host interface net.minecraft.util.IStringSerializable: holds only the members this mod calls.
package net.minecraft.util;

public interface IStringSerializable {
    String func_176610_l();
}
