/*
 * Sends a target choice for one slot of an EntityStrategicTel from the client to the server. The
 * message carries either explicit x, y, z coordinates or, when built with fromDesignator, a flag
 * asking the server to import the target through the player's open ContainerLegacyEntity. The
 * handler runs inside a lambda given to the player's world. It acts only when that container's
 * target is the addressed entity.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.gui.ContainerLegacyEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class TelTargetMessage implements IMessage {

    private int entityId;
    private int slot;
    private int x;
    private int y;
    private int z;
    /**
     * When this is true the handler ignores the coordinates, which fromDesignator leaves at 0.
     */
    private boolean importDesignator;

    public TelTargetMessage() {}

    public TelTargetMessage(final int entityId, final int slot, final int x, final int y, final int z) {
        this.entityId = entityId;
        this.slot = slot;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static TelTargetMessage fromDesignator(final int entityId, final int slot) {
        final TelTargetMessage message = new TelTargetMessage(entityId, slot, 0, 0, 0);
        message.importDesignator = true;
        return message;
    }

    /**
     * Reads the flag between the slot and the coordinates, mirroring toBytes; the wire order
     * differs from the field order.
     */
    @Override public void fromBytes(final ByteBuf buf) {
        entityId = buf.readInt();
        slot = buf.readInt();
        importDesignator = buf.readBoolean();
        x = buf.readInt();
        y = buf.readInt();
        z = buf.readInt();
    }

    @Override public void toBytes(final ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeInt(slot);
        buf.writeBoolean(importDesignator);
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeInt(z);
    }

    public static final class Handler implements IMessageHandler<TelTargetMessage, IMessage> {

        @Override public IMessage onMessage(final TelTargetMessage message, final MessageContext context) {
            final EntityPlayerMP player = context.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(() -> {
                // The id is resolved through func_73045_a on the player's own world.
                final Entity entity = player.field_70170_p.func_73045_a(message.entityId);
                // Requires an EntityStrategicTel and an open ContainerLegacyEntity whose getTarget
                // is that same instance, compared by reference. A message naming any other entity
                // is ignored.
                if (!(entity instanceof EntityStrategicTel)
                        || !(player.field_71070_bA instanceof ContainerLegacyEntity)
                        || ((ContainerLegacyEntity) player.field_71070_bA).getTarget() != entity) {
                    return;
                }
                // For an import, importTarget receives the slot and the open container; otherwise
                // programTarget receives the slot and the raw coordinates.
                if (message.importDesignator) {
                    ((EntityStrategicTel) entity).importTarget(player, message.slot, (ContainerLegacyEntity) player.field_71070_bA);
                } else {
                    ((EntityStrategicTel) entity).programTarget(player, message.slot, message.x, message.y, message.z);
                }
            });
            return null;
        }
    }
}
