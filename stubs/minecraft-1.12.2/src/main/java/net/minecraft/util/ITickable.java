// Stand-in for the host interface net.minecraft.util.ITickable: holds only the members this mod calls.
package net.minecraft.util;

public interface ITickable {
    void func_73660_a();
}
