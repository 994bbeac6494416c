/*
 * Carries a waypoint edit from client to server as six ints, then applies it to the mission
 * station whose window the sender has open. toBytes and fromBytes must keep the same field order,
 * window first and mode last. Handler takes the decoded fields on the server side and passes them
 * to the station's tile.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.port.gui.ContainerUavMissionStation;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * A waypoint edit from the UAV mission station's screen: the action of
 * TileEntityUavMissionStation.editMission with its point and mode. The server acts only while the
 * sender still has that station's window open.
 */
public final class UavMissionMessage implements IMessage {
    private int window, action, x, y, z, mode;

    /**
     * The empty constructor lets the channel create an instance before fromBytes fills it on the
     * receiving side.
     */
    public UavMissionMessage() {}

    public UavMissionMessage(int window, int action, int x, int y, int z, int mode) {
        this.window = window;
        this.action = action;
        this.x = x;
        this.y = y;
        this.z = z;
        this.mode = mode;
    }

    @Override public void toBytes(ByteBuf buf) {
        // Writes six ints, 24 bytes, in the exact order fromBytes reads them back; adding a field
        // means adding it to both methods at the same position.
        buf.writeInt(window).writeInt(action).writeInt(x).writeInt(y).writeInt(z).writeInt(mode);
    }

    @Override public void fromBytes(ByteBuf buf) {
        window = buf.readInt();
        action = buf.readInt();
        x = buf.readInt();
        y = buf.readInt();
        z = buf.readInt();
        mode = buf.readInt();
    }

    public static final class Handler implements IMessageHandler<UavMissionMessage, IMessage> {
        @Override public IMessage onMessage(UavMissionMessage message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // The check and the edit are queued through the player's world instead of running on
            // the network thread, so the container and tile are touched from the game's own
            // thread.
            player.func_71121_q().func_152344_a(() -> {
                // There are three gates: the open container must be a mission station's, its
                // window id must equal the one the client sent, and the container's own check on
                // the player must pass; a message for a window that has since closed or changed is
                // dropped.
                if (!(player.field_71070_bA instanceof ContainerUavMissionStation) || player.field_71070_bA.field_75152_c != message.window
                        || !player.field_71070_bA.func_75145_c(player)) return;
                ((ContainerUavMissionStation) player.field_71070_bA).getTile().editMission(player, message.action, message.x, message.y, message.z, message.mode);
            });
            // Returning null sends no answering message.
            return null;
        }
    }
}
