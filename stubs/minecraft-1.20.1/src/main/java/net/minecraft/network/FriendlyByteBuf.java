// Stand-in for net.minecraft.network.FriendlyByteBuf: holds only the members this mod calls, over a netty ByteBuf. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Writes the value 7 bits a byte, low bits first, the top bit marking that more bytes follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new RuntimeException("VarInt too big");
    }

    public BlockPos m_130135_() {
        return BlockPos.m_122022_(source.readLong());
    }

    /** Host side: the counterpart of m_130135_. */
    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.m_121878_());
        return this;
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }
}
