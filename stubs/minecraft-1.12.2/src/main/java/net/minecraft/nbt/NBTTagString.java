// Stand-in for the host class net.minecraft.nbt.NBTTagString: holds only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase {
    private final String data;

    public NBTTagString(String data) {
        if (data == null) throw new NullPointerException("Null string not allowed");
        this.data = data;
    }

    public String func_150285_a_() { return data; }

    @Override public byte func_74732_a() { return 8; }

    @Override public NBTBase func_74737_b() { return new NBTTagString(data); }

    @Override void write(DataOutput out) throws IOException { out.writeUTF(data); }

    @Override public boolean equals(Object o) { return o instanceof NBTTagString && ((NBTTagString) o).data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    /**
     * Only double quotes are escaped; the host also escapes backslashes.
     */
    @Override public String toString() { return "\"" + data.replace("\"", "\\\"") + "\""; }
}
