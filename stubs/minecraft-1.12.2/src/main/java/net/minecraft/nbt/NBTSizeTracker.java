// Stand-in for the host class net.minecraft.nbt.NBTSizeTracker: holds only the members this mod calls.
package net.minecraft.nbt;

public class NBTSizeTracker {
    private final long max;
    private long read;

    public NBTSizeTracker(long max) { this.max = max; }

    /** Accounts bits read and fails once the limit is passed. */
    public void func_152450_a(long bits) {
        read += bits / 8L;
        if (read > max) throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + read + "bytes where max allowed: " + max);
    }
}
