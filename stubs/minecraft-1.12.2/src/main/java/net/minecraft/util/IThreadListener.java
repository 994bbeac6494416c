// Stand-in for the host interface net.minecraft.util.IThreadListener: holds only the members this mod calls.
package net.minecraft.util;

public interface IThreadListener {
    void func_152344_a(Runnable task);
}
