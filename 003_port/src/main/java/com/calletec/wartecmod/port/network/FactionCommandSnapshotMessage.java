/*
 * Carries one team's command-map snapshot from the server to the client as a single flat byte
 * stream. toBytes writes the header fields, then the sectors, nodes and contacts, each as a count
 * followed by that many records, then the terrain point, the radius and a length-prefixed colour
 * list. fromBytes reads the same fields in the same order and rebuilds the snapshot. The handler
 * passes the rebuilt snapshot to the proxy on the client world thread. Both methods must change
 * together: adding, dropping or reordering a field on one side shifts every later read.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.WarTechReforged;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/** Server answer to FactionCommandRequestMessage: the command map of the truck's team. */
public final class FactionCommandSnapshotMessage implements IMessage {
    /**
     * Stays null after the no-argument constructor until fromBytes fills it. toBytes needs it set,
     * with non-null arrays and terrain.
     */
    public FactionCommandSnapshot snapshot;

    /**
     * Lets the message be created empty and then filled by fromBytes.
     */
    public FactionCommandSnapshotMessage() { }

    public FactionCommandSnapshotMessage(FactionCommandSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        String team = ByteBufUtils.readUTF8String(buf);
        int dimension = buf.readInt();
        double centerX = buf.readDouble();
        double centerZ = buf.readDouble();
        long generatedAt = buf.readLong();
        FactionCommandSnapshot.Sector[] sectors = new FactionCommandSnapshot.Sector[buf.readInt()];
        for (int i = 0; i < sectors.length; i++) sectors[i] = new FactionCommandSnapshot.Sector(buf.readInt(), buf.readInt());
        FactionCommandSnapshot.Node[] nodes = new FactionCommandSnapshot.Node[buf.readInt()];
        for (int i = 0; i < nodes.length; i++) {
            // Java evaluates arguments left to right, so the reads follow the constructor's
            // parameter order. That order matches toBytes, with the system string between band and
            // range. Each node costs 56 bytes plus its string.
            nodes[i] = new FactionCommandSnapshot.Node(buf.readInt(), buf.readLong(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readInt(), buf.readInt(), ByteBufUtils.readUTF8String(buf), buf.readInt(), buf.readInt(), buf.readInt());
        }
        FactionCommandSnapshot.Contact[] contacts = new FactionCommandSnapshot.Contact[buf.readInt()];
        for (int i = 0; i < contacts.length; i++) {
            // Each contact is 66 bytes in write order: three ints (12), six doubles (48), the
            // source count (4) and two booleans (2).
            contacts[i] = new FactionCommandSnapshot.Contact(buf.readInt(), buf.readInt(), buf.readInt(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt(), buf.readBoolean(), buf.readBoolean());
        }
        double terrainX = buf.readDouble();
        double terrainZ = buf.readDouble();
        int radius = buf.readInt();
        // The colour count comes before the colours, at 4 bytes each. For example, 100 colours add
        // 400 bytes after the 24-byte terrain header.
        int[] colors = new int[buf.readInt()];
        for (int i = 0; i < colors.length; i++) colors[i] = buf.readInt();
        snapshot = new FactionCommandSnapshot(team, dimension, centerX, centerZ, generatedAt, sectors, nodes, contacts,
                new FactionCommandSnapshot.Terrain(terrainX, terrainZ, radius, colors));
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, snapshot.team);
        buf.writeInt(snapshot.dimension).writeDouble(snapshot.centerX).writeDouble(snapshot.centerZ).writeLong(snapshot.generatedAt);
        buf.writeInt(snapshot.sectors.length);
        // An empty array writes only its zero count, and the matching read loop then runs no
        // times.
        for (FactionCommandSnapshot.Sector s : snapshot.sectors) buf.writeInt(s.x).writeInt(s.z);
        buf.writeInt(snapshot.nodes.length);
        for (FactionCommandSnapshot.Node n : snapshot.nodes) {
            buf.writeInt(n.type).writeLong(n.id).writeDouble(n.x).writeDouble(n.y).writeDouble(n.z).writeInt(n.value).writeInt(n.band);
            ByteBufUtils.writeUTF8String(buf, n.system);
            buf.writeInt(n.range).writeInt(n.ammo).writeInt(n.status);
        }
        buf.writeInt(snapshot.contacts.length);
        for (FactionCommandSnapshot.Contact c : snapshot.contacts) {
            buf.writeInt(c.entityId).writeInt(c.type).writeInt(c.tier).writeDouble(c.x).writeDouble(c.y).writeDouble(c.z)
                    .writeDouble(c.velocityX).writeDouble(c.velocityZ).writeDouble(c.quality).writeInt(c.sourceCount)
                    .writeBoolean(c.assigned).writeBoolean(c.friendly);
        }
        // The terrain is not count-prefixed like the arrays, so exactly one terrain is always
        // sent.
        buf.writeDouble(snapshot.terrain.x).writeDouble(snapshot.terrain.z).writeInt(snapshot.terrain.radius).writeInt(snapshot.terrain.colors.length);
        for (int color : snapshot.terrain.colors) buf.writeInt(color);
    }

    public static final class Handler implements IMessageHandler<FactionCommandSnapshotMessage, IMessage> {
        @Override
        public IMessage onMessage(FactionCommandSnapshotMessage message, MessageContext context) {
            // Handed to the client thread, where the command screen reads it.
            FMLCommonHandler.instance().getWorldThread(context.netHandler).func_152344_a(
                () -> WarTechReforged.proxy.acceptFactionCommand(message.snapshot));
            // No reply is sent back.
            return null;
        }
    }
}
