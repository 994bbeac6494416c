// Stand-in for the host class net.minecraft.network.datasync.DataParameter: holds only the members this mod calls.
package net.minecraft.network.datasync;

public class DataParameter<T> {
    final int id;
    final DataSerializer<T> serializer;

    DataParameter(int id, DataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    @Override public String toString() { return "DataParameter[" + id + "]"; }
}
