// Stand-in for the numeric and array tags of net.minecraft.nbt: holds only what NBTTagCompound stores for this mod.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

final class NBTValue extends NBTBase {
    final byte id;
    final Object value;

    NBTValue(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override public byte func_74732_a() { return id; }

    @Override public NBTBase func_74737_b() {
        if (value instanceof byte[]) return new NBTValue(id, ((byte[]) value).clone());
        if (value instanceof int[]) return new NBTValue(id, ((int[]) value).clone());
        return new NBTValue(id, value);
    }

    Number number() { return value instanceof Number ? (Number) value : 0; }

    @Override void write(DataOutput out) throws IOException {
        switch (id) {
            case 1: out.writeByte(number().byteValue()); break;
            case 2: out.writeShort(number().shortValue()); break;
            case 3: out.writeInt(number().intValue()); break;
            case 4: out.writeLong(number().longValue()); break;
            case 5: out.writeFloat(number().floatValue()); break;
            case 6: out.writeDouble(number().doubleValue()); break;
            case 7: { byte[] b = (byte[]) value; out.writeInt(b.length); out.write(b); break; }
            default: { int[] a = (int[]) value; out.writeInt(a.length); for (int v : a) out.writeInt(v); }
        }
    }

    /**
     * Beyond the 8 bits NBTBase.read charges, only array elements count here; host tags also
     * charge a fixed size, such as 96 bits per int, so the limit trips later.
     */
    static NBTValue readValue(byte id, DataInput in, NBTSizeTracker tracker) throws IOException {
        switch (id) {
            case 1: return new NBTValue(id, in.readByte());
            case 2: return new NBTValue(id, in.readShort());
            case 3: return new NBTValue(id, in.readInt());
            case 4: return new NBTValue(id, in.readLong());
            case 5: return new NBTValue(id, in.readFloat());
            case 6: return new NBTValue(id, in.readDouble());
            case 7: {
                int n = in.readInt();
                tracker.func_152450_a(8L * n);
                byte[] b = new byte[n];
                in.readFully(b);
                return new NBTValue(id, b);
            }
            case 11: {
                int n = in.readInt();
                tracker.func_152450_a(32L * n);
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = in.readInt();
                return new NBTValue(id, a);
            }
            default: throw new IOException("Unknown NBT type " + id);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof NBTValue && ((NBTValue) o).id == id && java.util.Objects.deepEquals(((NBTValue) o).value, value);
    }

    @Override public int hashCode() { return java.util.Arrays.deepHashCode(new Object[] {value}) ^ id; }

    /**
     * Numbers print without the host's suffixes such as b, L or d, and arrays without its [B; or
     * [I; prefix.
     */
    @Override public String toString() {
        if (value instanceof byte[]) return Arrays.toString((byte[]) value);
        if (value instanceof int[]) return Arrays.toString((int[]) value);
        return String.valueOf(value);
    }
}
