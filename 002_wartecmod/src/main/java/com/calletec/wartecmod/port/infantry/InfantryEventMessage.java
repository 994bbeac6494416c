/*
 * Network message carrying one infantry event for an entity: event and kind ids, a shot value, a
 * weapon UUID, a position and a direction. toBytes writes a fixed 62-byte layout and fromBytes
 * reads it back in the same order, setting entity to -1 when the input is rejected. The handler
 * passes every decoded message to the proxy's infantryEvent.
 */
package com.calletec.wartecmod.port.infantry;

import com.calletec.wartecmod.WarTechReforged;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class InfantryEventMessage implements IMessage {
    public int entity;
    public int event;
    public int shot;
    public UUID weapon = new UUID(0L, 0L);
    public int kind;
    public double x;
    public double y;
    public double z;
    public float dx;
    public float dy;
    public float dz;

    public InfantryEventMessage() {
    }

    public InfantryEventMessage(int entity, int event, int shot) {
        this.entity = entity;
        this.event = event;
        this.shot = shot;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entity);
        // event and kind go out as single bytes, so only their low 8 bits survive, and fromBytes
        // reads them unsigned; a kind of 300, for example, arrives as 44.
        buf.writeByte(event);
        buf.writeInt(shot);
        buf.writeLong(weapon.getMostSignificantBits());
        buf.writeLong(weapon.getLeastSignificantBits());
        buf.writeByte(kind);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(dx);
        buf.writeFloat(dy);
        buf.writeFloat(dz);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Any payload that is not exactly one message long is dropped and marked invalid.
        if (buf.readableBytes() != Integer.BYTES + 1 + Integer.BYTES + 2 * Long.BYTES + 1
            + 3 * Double.BYTES + 3 * Float.BYTES) {
            buf.skipBytes(buf.readableBytes()); entity = -1; return;
        }
        // The read order must mirror toBytes field for field, or every value after the first
        // mismatch is misread.
        entity = buf.readInt();
        event = buf.readUnsignedByte();
        shot = buf.readInt();
        weapon = new UUID(buf.readLong(), buf.readLong());
        kind = buf.readUnsignedByte();
        x = buf.readDouble();
        y = buf.readDouble();
        z = buf.readDouble();
        dx = buf.readFloat();
        dy = buf.readFloat();
        dz = buf.readFloat();
        // Out-of-range ids or non-finite coordinates mark the message invalid.
        if (event > 8 || kind > 31 || !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
            || !Float.isFinite(dx) || !Float.isFinite(dy) || !Float.isFinite(dz)) {entity = -1; event = -1;}
    }

    /**
     * Sends no reply. The message is passed on unchanged, including those fromBytes marked with
     * entity -1.
     */
    public static final class Handler implements IMessageHandler<InfantryEventMessage, IMessage> {
        @Override
        public IMessage onMessage(InfantryEventMessage message, MessageContext context) {
            WarTechReforged.proxy.infantryEvent(message);
            return null;
        }
    }
}
