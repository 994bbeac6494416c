// Stand-in for the host class net.minecraft.network.datasync.DataSerializers: holds only the members this mod calls.
package net.minecraft.network.datasync;

import net.minecraft.nbt.NBTTagCompound;

public final class DataSerializers {
    private DataSerializers() {}

    /**
     * Only the copy step is modelled here; the game's serializers also write and read each value
     * on packet buffers and create keys.
     */
    public static final DataSerializer<Integer> field_187192_b = new DataSerializer<>(v -> v);
    public static final DataSerializer<Float> field_187193_c = new DataSerializer<>(v -> v);
    public static final DataSerializer<String> field_187194_d = new DataSerializer<>(v -> v);
    public static final DataSerializer<Boolean> field_187198_h = new DataSerializer<>(v -> v);
    public static final DataSerializer<NBTTagCompound> field_192734_n = new DataSerializer<>(NBTTagCompound::func_74737_b);
}
