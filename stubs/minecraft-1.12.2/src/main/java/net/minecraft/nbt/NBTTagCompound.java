// Stand-in for the host class net.minecraft.nbt.NBTTagCompound: holds only the members this mod calls
// (SRG names, plus the readable names FieldOrders uses).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class NBTTagCompound extends NBTBase {
    /**
     * Insertion order is kept, so write and toString list keys in the order they were set; the
     * host keeps tags in a HashMap with no fixed order.
     */
    private final Map<String, NBTBase> tags = new LinkedHashMap<>();

    @Override public byte func_74732_a() { return 10; }

    @Override public NBTTagCompound func_74737_b() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : tags.entrySet()) copy.tags.put(e.getKey(), e.getValue().func_74737_b());
        return copy;
    }

    public void func_74782_a(String key, NBTBase value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        tags.put(key, value);
    }

    public void func_74774_a(String key, byte value) { tags.put(key, new NBTValue((byte) 1, value)); }
    public void func_74768_a(String key, int value) { tags.put(key, new NBTValue((byte) 3, value)); }
    public void func_74772_a(String key, long value) { tags.put(key, new NBTValue((byte) 4, value)); }
    public void func_74776_a(String key, float value) { tags.put(key, new NBTValue((byte) 5, value)); }
    public void func_74780_a(String key, double value) { tags.put(key, new NBTValue((byte) 6, value)); }
    public void func_74783_a(String key, int[] value) { tags.put(key, new NBTValue((byte) 11, value)); }
    public void func_74778_a(String key, String value) { tags.put(key, new NBTTagString(value)); }
    public void func_74757_a(String key, boolean value) { func_74774_a(key, (byte) (value ? 1 : 0)); }

    public void func_186854_a(String key, UUID value) {
        func_74772_a(key + "Most", value.getMostSignificantBits());
        func_74772_a(key + "Least", value.getLeastSignificantBits());
    }

    public UUID func_186857_a(String key) { return new UUID(func_74763_f(key + "Most"), func_74763_f(key + "Least")); }

    public boolean func_186855_b(String key) { return func_150297_b(key + "Most", 99) && func_150297_b(key + "Least", 99); }

    public NBTBase func_74781_a(String key) { return tags.get(key); }

    public boolean func_74764_b(String key) { return tags.containsKey(key); }

    /** Has a tag of the given type id; 99 stands for any number. */
    public boolean func_150297_b(String key, int type) {
        NBTBase tag = tags.get(key);
        if (tag == null) return false;
        int id = tag.func_74732_a();
        return id == type || type == 99 && id >= 1 && id <= 6;
    }

    private Number number(String key) {
        NBTBase tag = tags.get(key);
        // Only NBTValue counts as a number here, so a tag stored as NBTTagFloat through
        // func_74782_a reads back as 0 from every numeric getter, where the host reads any numeric
        // tag.
        return tag instanceof NBTValue ? ((NBTValue) tag).number() : 0;
    }

    public byte func_74771_c(String key) { return number(key).byteValue(); }
    public int func_74762_e(String key) { return number(key).intValue(); }
    public long func_74763_f(String key) { return number(key).longValue(); }
    public float func_74760_g(String key) { return number(key).floatValue(); }
    public double func_74769_h(String key) { return number(key).doubleValue(); }
    public boolean func_74767_n(String key) { return func_74771_c(key) != 0; }

    public String func_74779_i(String key) {
        NBTBase tag = tags.get(key);
        return tag instanceof NBTTagString ? ((NBTTagString) tag).func_150285_a_() : "";
    }

    public int[] func_74759_k(String key) {
        NBTBase tag = tags.get(key);
        return tag != null && tag.func_74732_a() == 11 ? (int[]) ((NBTValue) tag).value : new int[0];
    }

    /** The stored compound itself (so edits reach this tag), or a new detached one. */
    public NBTTagCompound func_74775_l(String key) {
        NBTBase tag = tags.get(key);
        return tag instanceof NBTTagCompound ? (NBTTagCompound) tag : new NBTTagCompound();
    }

    /** The stored list when its elements have the given type id (or it is empty), else a new detached one. */
    public NBTTagList func_150295_c(String key, int type) {
        NBTBase tag = tags.get(key);
        if (tag instanceof NBTTagList) {
            NBTTagList list = (NBTTagList) tag;
            if (list.func_74745_c() == 0 || list.func_150303_d() == type) return list;
        }
        return new NBTTagList();
    }

    public void func_82580_o(String key) { tags.remove(key); }

    public boolean func_82582_d() { return tags.isEmpty(); }

    /** Copies every tag of the other compound in, merging nested compounds. */
    public void func_179237_a(NBTTagCompound other) {
        for (Map.Entry<String, NBTBase> e : other.tags.entrySet()) {
            NBTBase mine = tags.get(e.getKey());
            if (e.getValue() instanceof NBTTagCompound && mine instanceof NBTTagCompound) ((NBTTagCompound) mine).func_179237_a((NBTTagCompound) e.getValue());
            else tags.put(e.getKey(), e.getValue().func_74737_b());
        }
    }

    // Readable names used by FieldOrders.
    public NBTTagCompound copy() { return func_74737_b(); }
    public boolean hasKey(String key) { return func_74764_b(key); }
    public boolean hasUniqueId(String key) { return func_186855_b(key); }
    public UUID getUniqueId(String key) { return func_186857_a(key); }
    public boolean getBoolean(String key) { return func_74767_n(key); }
    public int getInteger(String key) { return func_74762_e(key); }
    public long getLong(String key) { return func_74763_f(key); }
    public float getFloat(String key) { return func_74760_g(key); }
    public String getString(String key) { return func_74779_i(key); }
    public NBTTagCompound getCompoundTag(String key) { return func_74775_l(key); }
    public NBTTagList getTagList(String key, int type) { return func_150295_c(key, type); }
    public void setInteger(String key, int value) { func_74768_a(key, value); }
    public void setUniqueId(String key, UUID value) { func_186854_a(key, value); }
    public void setBoolean(String key, boolean value) { func_74757_a(key, value); }
    public void setLong(String key, long value) { func_74772_a(key, value); }
    public void setString(String key, String value) { func_74778_a(key, value); }

    @Override void write(DataOutput out) throws IOException {
        for (Map.Entry<String, NBTBase> e : tags.entrySet()) {
            out.writeByte(e.getValue().func_74732_a());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * Each entry is charged 224 bits plus 16 per key character; unlike the host, there is no
     * 384-bit charge for the compound itself and no 288-bit charge for a repeated key, so a stream
     * near the limit can pass here and fail there.
     */
    static NBTTagCompound readCompound(DataInput in, int depth, NBTSizeTracker tracker) throws IOException {
        NBTTagCompound tag = new NBTTagCompound();
        byte id;
        while ((id = in.readByte()) != 0) {
            String key = in.readUTF();
            tracker.func_152450_a(224L + 16L * key.length());
            tag.tags.put(key, NBTBase.read(id, in, depth + 1, tracker));
        }
        return tag;
    }

    @Override public boolean equals(Object o) { return o instanceof NBTTagCompound && ((NBTTagCompound) o).tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, NBTBase> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append(e.getKey()).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
