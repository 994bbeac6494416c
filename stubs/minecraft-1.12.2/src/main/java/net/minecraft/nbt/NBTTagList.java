// Stand-in for the host class net.minecraft.nbt.NBTTagList: holds only the members this mod calls
// (SRG names, plus the readable names FieldOrders uses).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private final List<NBTBase> list = new ArrayList<>();
    private byte type;

    @Override public byte func_74732_a() { return 9; }

    /** Type id of the elements (0 while empty). */
    public int func_150303_d() { return type; }

    @Override public NBTTagList func_74737_b() {
        NBTTagList copy = new NBTTagList();
        copy.type = type;
        for (NBTBase tag : list) copy.list.add(tag.func_74737_b());
        return copy;
    }

    /** Appends the tag; a tag of another type than the list holds is refused, as the host does. */
    public void func_74742_a(NBTBase tag) {
        if (type == 0) type = tag.func_74732_a();
        else if (type != tag.func_74732_a()) return;
        list.add(tag);
    }

    public NBTBase func_74744_a(int index) { return list.remove(index); }

    public int func_74745_c() { return list.size(); }

    public NBTTagCompound func_150305_b(int index) {
        NBTBase tag = index >= 0 && index < list.size() ? list.get(index) : null;
        return tag instanceof NBTTagCompound ? (NBTTagCompound) tag : new NBTTagCompound();
    }

    public String func_150307_f(int index) {
        NBTBase tag = index >= 0 && index < list.size() ? list.get(index) : null;
        return tag instanceof NBTTagString ? ((NBTTagString) tag).func_150285_a_() : tag == null ? "" : tag.toString();
    }

    public float func_150308_e(int index) {
        NBTBase tag = index >= 0 && index < list.size() ? list.get(index) : null;
        if (tag instanceof NBTTagFloat) return ((NBTTagFloat) tag).func_150288_h();
        return tag instanceof NBTValue && tag.func_74732_a() == 5 ? ((NBTValue) tag).number().floatValue() : 0F;
    }

    // Readable names used by FieldOrders.
    public int tagCount() { return func_74745_c(); }
    public NBTTagCompound getCompoundTagAt(int index) { return func_150305_b(index); }

    /**
     * Unlike the host, which sets the element type to 0 when it writes an empty list, this leaves
     * the field alone, so a list emptied by func_74744_a keeps refusing tags of another type.
     */
    @Override void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (NBTBase tag : list) tag.write(out);
    }

    static NBTTagList readList(DataInput in, int depth, NBTSizeTracker tracker) throws IOException {
        tracker.func_152450_a(296L);
        NBTTagList result = new NBTTagList();
        byte id = in.readByte();
        int n = in.readInt();
        if (id == 0 && n > 0) throw new IOException("Missing type on ListTag");
        tracker.func_152450_a(32L * n);
        // An empty list read here has type 0 whatever the stream says; the host keeps the stream's
        // type byte.
        for (int i = 0; i < n; i++) result.func_74742_a(NBTBase.read(id, in, depth + 1, tracker));
        return result;
    }

    @Override public boolean equals(Object o) { return o instanceof NBTTagList && ((NBTTagList) o).type == type && ((NBTTagList) o).list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() { return list.toString(); }
}
