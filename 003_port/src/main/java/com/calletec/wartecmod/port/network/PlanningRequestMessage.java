/*
 * Moves a planning request, an NBT compound, from client to server in fragments of up to 24576
 * bytes. send serializes the tag, refuses empty or oversized results, and sends every slice under
 * one random transaction id. The server handler requires the player's open container to be the
 * planning terminal with the message's window id. It feeds each fragment to that player's
 * assembler, and once complete decodes the tag, requires that every byte was consumed, and passes
 * it to the planning service. Any response is sent back as a snapshot message.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.port.gui.ContainerPlanningTerminal;
import com.calletec.wartecmod.port.planning.PlanningService;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/** Splits and reassembles one bounded planning query across several packets. */
public final class PlanningRequestMessage implements IMessage {

    private int window, index, parts, total;
    private UUID transaction;
    private byte[] bytes;

    public static boolean send(int window, NBTTagCompound tag) {
        ByteBuf wire = Unpooled.buffer();
        try {
            ByteBufUtils.writeTag(wire, tag);
            int total = wire.readableBytes();
            if (total < 1 || total > PlanningRequestAssembler.MAX_BYTES) {
                return false;
            }
            UUID id = UUID.randomUUID();
            // Ceiling division; 50000 bytes gives 3 parts of 24576, 24576 and 848 bytes.
            int parts = (total + PlanningRequestAssembler.CHUNK - 1)
                    / PlanningRequestAssembler.CHUNK;
            for (int index = 0; index < parts; index++) {
                PlanningRequestMessage message = new PlanningRequestMessage();
                message.window = window;
                message.transaction = id;
                message.index = index;
                message.parts = parts;
                message.total = total;
                // readBytes advances the reader index, so each slice takes the next CHUNK bytes or
                // whatever remains.
                message.bytes = new byte[Math.min(PlanningRequestAssembler.CHUNK,
                        wire.readableBytes())];
                wire.readBytes(message.bytes);
                WarTechNetwork.CHANNEL.sendToServer(message);
            }
            return true;
        } finally {
            // Released in finally so the buffer is freed on the early false return as well.
            wire.release();
        }
    }

    @Override public void fromBytes(ByteBuf b) {
        // The header is 32 bytes: an int window, two longs for the id and three ints; anything
        // outside header to header plus CHUNK is rejected before parsing.
        if (b.readableBytes() < 32
                || b.readableBytes() > PlanningRequestAssembler.CHUNK + 32) {
            throw new IllegalArgumentException("planning fragment size");
        }
        this.window = b.readInt();
        this.transaction = new UUID(b.readLong(), b.readLong());
        this.index = b.readInt();
        this.parts = b.readInt();
        this.total = b.readInt();
        // The remaining payload must be exactly the fragment length valid expects for this index.
        if (!PlanningRequestAssembler.valid(index, parts, total, b.readableBytes())) {
            throw new IllegalArgumentException("planning fragment bounds");
        }
        bytes = new byte[b.readableBytes()];
        b.readBytes(bytes);
    }

    @Override public void toBytes(ByteBuf b) {
        // Field order matches fromBytes: window, id high bits, id low bits, index, parts, total,
        // then the payload.
        b.writeInt(window).writeLong(transaction.getMostSignificantBits())
                .writeLong(transaction.getLeastSignificantBits()).writeInt(index)
                .writeInt(parts).writeInt(total).writeBytes(bytes);
    }

    public static final class Handler
            implements IMessageHandler<PlanningRequestMessage, IMessage> {
        // Weak keys prevent the bounded transaction state from outliving its player.
        private static final Map<EntityPlayerMP, PlanningRequestAssembler> ASSEMBLERS =
                new WeakHashMap<EntityPlayerMP, PlanningRequestAssembler>();

        @Override public IMessage onMessage(PlanningRequestMessage m, MessageContext c) {
            EntityPlayerMP p = c.getServerHandler().field_147369_b;
            p.func_71121_q().func_152344_a(() -> {
                if (!(p.field_71070_bA instanceof ContainerPlanningTerminal)
                        || p.field_71070_bA.field_75152_c != m.window
                        || !p.field_71070_bA.func_75145_c(p)) {
                    return;
                }
                // The open container is the session, so reopening the terminal discards partial
                // state; the server tick counter is the expiry clock.
                byte[] data = ASSEMBLERS.computeIfAbsent(p,
                        key -> new PlanningRequestAssembler()).accept(
                        p.field_71070_bA, m.transaction, m.index, m.parts, m.total,
                        m.bytes, p.func_184102_h().func_71259_af());
                if (data == null) {
                    return;
                }
                ByteBuf decoded = Unpooled.wrappedBuffer(data);
                try {
                    NBTTagCompound tag = ByteBufUtils.readTag(decoded);
                    // Trailing bytes after the tag make the request invalid.
                    if (tag == null || decoded.isReadable()) {
                        return;
                    }
                    NBTTagCompound response = PlanningService.handle(p, m.window, tag);
                    if (response != null) {
                        WarTechNetwork.CHANNEL.sendTo(
                                new PlanningSnapshotMessage(response), p);
                    }
                } finally {
                    // The wrapped buffer is released after handling, whether or not a response was
                    // sent.
                    decoded.release();
                }
            });
            return null;
        }
    }
}
