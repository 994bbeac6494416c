/*
 * Carries a ground vehicle driver's input from client to server: the entity id, forward and strafe
 * amounts, a byte of flags and a sequence number. The handler runs in a lambda given to the
 * player's world. It forwards the input to acceptDriverInput only when three things hold: the
 * entity from func_184187_bx is an EntityWarTechGroundVehicle, it has the sent id, and isDrivenBy
 * reports the player.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class VehicleInputMessage implements IMessage {

    private int entityId;
    private float forward;
    private float strafe;
    private int sequence;
    private int flags;

    public VehicleInputMessage() {}

    /**
     * Shorthand that sends both flags and sequence as 0.
     */
    public VehicleInputMessage(final int entityId, final float forward, final float strafe) {
        this(entityId, forward, strafe, 0, 0);
    }

    public VehicleInputMessage(final int entityId, final float forward, final float strafe,
            final int flags, final int sequence) {
        this.entityId = entityId;
        this.forward = forward;
        this.strafe = strafe;
        this.flags = flags;
        this.sequence = sequence;
    }

    @Override public void fromBytes(final ByteBuf buffer) {
        entityId = buffer.readInt();
        forward = buffer.readFloat();
        strafe = buffer.readFloat();
        // Only the low 8 bits of flags travel, because toBytes writes one byte and this reads it
        // unsigned. Flags of 0x1FF arrive as 255, so received flags always lie between 0 and 255.
        flags = buffer.readUnsignedByte();
        sequence = buffer.readInt();
    }

    /**
     * A 17-byte layout of int id, two floats, one flag byte and an int sequence, in the order
     * fromBytes reads.
     */
    @Override public void toBytes(final ByteBuf buffer) {
        buffer.writeInt(entityId);
        buffer.writeFloat(forward);
        buffer.writeFloat(strafe);
        buffer.writeByte(flags);
        buffer.writeInt(sequence);
    }

    public static final class Handler implements IMessageHandler<VehicleInputMessage, IMessage> {
        @Override public IMessage onMessage(final VehicleInputMessage message, final MessageContext context) {
            final EntityPlayerMP player = context.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(() -> {
                final Entity entity = player.func_184187_bx();
                // The message id is compared with the entity the player is actually on rather than
                // looked up, so input naming any other vehicle is dropped.
                if (entity instanceof EntityWarTechGroundVehicle
                        && entity.func_145782_y() == message.entityId
                        && ((EntityWarTechGroundVehicle) entity).isDrivenBy(player)) {
                    ((EntityWarTechGroundVehicle) entity).acceptDriverInput(player,
                        message.forward, message.strafe, message.flags, message.sequence);
                }
            });
            return null;
        }
    }
}
