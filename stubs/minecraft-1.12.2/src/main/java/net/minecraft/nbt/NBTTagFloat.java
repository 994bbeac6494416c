// Stand-in for the host class net.minecraft.nbt.NBTTagFloat: holds only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagFloat extends NBTBase {
    private final float data;

    public NBTTagFloat(float data) { this.data = data; }

    public float func_150288_h() { return data; }

    @Override public byte func_74732_a() { return 5; }

    @Override public NBTBase func_74737_b() { return new NBTTagFloat(data); }

    @Override void write(DataOutput out) throws IOException { out.writeFloat(data); }

    @Override public String toString() { return data + "f"; }
}
