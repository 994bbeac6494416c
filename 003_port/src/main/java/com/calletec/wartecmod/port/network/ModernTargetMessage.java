/*
 * Sends a target command from an open vehicle screen to the server, either importing a target from
 * a designator or programming explicit block coordinates. The handler applies it only when the
 * player's open container is a tube artillery or modern vehicle container. That container's
 * vehicle must have the message's entity id and still be usable by the player. Tube artillery
 * ignores row and radius; modern vehicles use row to pick the target entry and radius when
 * programming.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.port.gui.ContainerModernVehicle;
import com.calletec.wartecmod.port.gui.ContainerTubeArtillery;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class ModernTargetMessage implements IMessage {
    private int entity, row, x, y, z, radius;
    private boolean importDesignator;

    public ModernTargetMessage() { }
    public ModernTargetMessage(int entity, int row, int x, int y, int z, int radius, boolean importDesignator) {
        this.entity = entity; this.row = row; this.x = x; this.y = y; this.z = z;
        this.radius = radius; this.importDesignator = importDesignator;
    }
    /**
     * Six ints then a boolean; fromBytes reads them in the same order.
     */
    @Override public void toBytes(ByteBuf b) {
        b.writeInt(entity); b.writeInt(row); b.writeInt(x); b.writeInt(y); b.writeInt(z);
        b.writeInt(radius); b.writeBoolean(importDesignator);
    }
    @Override public void fromBytes(ByteBuf b) {
        entity = b.readInt(); row = b.readInt(); x = b.readInt(); y = b.readInt(); z = b.readInt();
        radius = b.readInt(); importDesignator = b.readBoolean();
    }

    public static final class Handler implements IMessageHandler<ModernTargetMessage, IMessage> {
        @Override public IMessage onMessage(ModernTargetMessage m, MessageContext context) {
            EntityPlayerMP player = context.getServerHandler().field_147369_b;
            // Queued onto the world thread, because container and vehicle state must not be
            // touched from the network thread.
            player.func_71121_q().func_152344_a(() -> {
                // Artillery is checked first, and its return keeps it out of the modern-vehicle
                // branch.
                if (player.field_71070_bA instanceof ContainerTubeArtillery) {
                    ContainerTubeArtillery c = (ContainerTubeArtillery) player.field_71070_bA;
                    // A message for a different vehicle, or for a container the player can no
                    // longer use, is dropped.
                    if (c.vehicle.func_145782_y() != m.entity || !player.field_71070_bA.func_75145_c(player)) return;
                    if (m.importDesignator) c.vehicle.importTarget(player);
                    else c.vehicle.programTarget(player, new BlockPos(m.x, m.y, m.z));
                    return;
                }
                if (!(player.field_71070_bA instanceof ContainerModernVehicle)) return;
                ContainerModernVehicle container = (ContainerModernVehicle) player.field_71070_bA;
                if (container.vehicle.func_145782_y() != m.entity
                        || !player.field_71070_bA.func_75145_c(player)) return;
                // Import ignores the coordinates and radius; programming passes all of them with
                // the chosen row.
                if (m.importDesignator) container.vehicle.importTarget(player, m.row);
                else container.vehicle.programTarget(player, m.row, m.x, m.y, m.z, m.radius);
            });
            return null;
        }
    }
}
