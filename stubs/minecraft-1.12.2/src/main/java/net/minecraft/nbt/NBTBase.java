// Stand-in for the host class net.minecraft.nbt.NBTBase: holds only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {
    /** Type id: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[]. */
    public abstract byte func_74732_a();

    public abstract NBTBase func_74737_b();

    abstract void write(DataOutput out) throws IOException;

    static NBTBase read(byte id, DataInput in, int depth, NBTSizeTracker tracker) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        tracker.func_152450_a(8);
        switch (id) {
            case 8: {
                String s = in.readUTF();
                tracker.func_152450_a(16L * s.length());
                return new NBTTagString(s);
            }
            case 9: return NBTTagList.readList(in, depth, tracker);
            case 10: return NBTTagCompound.readCompound(in, depth, tracker);
            default: return NBTValue.readValue(id, in, tracker);
        }
    }

}
