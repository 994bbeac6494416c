/*
 * Carries an NBT compound in one packet. toBytes writes the compound into raw bytes, capped at
 * 4,194,304 bytes, packs them with PlanningSnapshotCodec.pack, and writes the raw length, the
 * packed length and the packed bytes. fromBytes checks both headers, unpacks the bytes and parses
 * the compound under an NBTSizeTracker. If writing or packing the full compound fails, toBytes
 * sends a reduced compound instead, holding a fixed set of identifying keys and an Error marker.
 * The handler gives the received compound to the proxy's acceptPlanningSnapshot inside a lambda
 * handed to the world thread.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.WarTechReforged;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTSizeTracker;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class PlanningSnapshotMessage implements IMessage {

    /**
     * Starts as an empty compound so that an instance built by the no-argument constructor still
     * has something to encode.
     */
    private NBTTagCompound data = new NBTTagCompound();

    /**
     * The network layer needs a no-argument constructor to create an instance before filling it
     * through fromBytes.
     */
    public PlanningSnapshotMessage() {}

    public PlanningSnapshotMessage(final NBTTagCompound data) {
        this.data = data;
    }

    /**
     * Writes the tag into an in-memory stream whose two write overrides refuse to grow past
     * 4,194,304 bytes. They throw IllegalArgumentException rather than IOException, and toBytes
     * catches both types.
     */
    private static byte[] raw(final NBTTagCompound tag) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override public synchronized void write(final int value) {
                if (count >= 4194304) {
                    throw new IllegalArgumentException("snapshot raw size");
                }
                super.write(value);
            }

            @Override public synchronized void write(final byte[] bytes, final int off, final int len) {
                // Compares len with the remaining room rather than testing count + len, so a huge
                // len cannot overflow the sum to a negative value and slip past the check.
                if (len > 4194304 - count) {
                    throw new IllegalArgumentException("snapshot raw size");
                }
                super.write(bytes, off, len);
            }
        };
        CompressedStreamTools.func_74800_a(tag, new DataOutputStream(out));
        return out.toByteArray();
    }

    @Override
    public void fromBytes(final ByteBuf buf) {
        // The buffer holds two 4-byte ints plus the packed bytes. Fewer than 8 readable bytes
        // cannot hold the header, and the 786,440 cap leaves at most 786,432 packed bytes.
        if (buf.readableBytes() < 8 || buf.readableBytes() > 786440) {
            throw new IllegalArgumentException("snapshot packet size");
        }
        final int expectedRawLength = buf.readInt();
        final int length = buf.readInt();
        // The declared length must equal exactly what remains, so a 3,008-byte buffer must declare
        // 3,000. No stray bytes may follow, and an empty body is refused.
        if (length != buf.readableBytes() || length < 1) {
            throw new IllegalArgumentException("snapshot length");
        }
        final byte[] packed = new byte[length];
        buf.readBytes(packed);
        try {
            final byte[] raw = PlanningSnapshotCodec.unpack(packed, expectedRawLength);
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
            // The tracker bounds parsing at 33,554,432, independent of the raw length checked by
            // unpack.
            data = CompressedStreamTools.func_152456_a(in, new NBTSizeTracker(33554432L));
            // Bytes left after the compound mean the raw data held more than one compound, so the
            // snapshot is rejected rather than partly accepted.
            if (in.available() != 0) {
                throw new IOException("snapshot trailing data");
            }
        } catch (final IOException e) {
            // Every failure surfaces as IllegalArgumentException, the same type the size checks
            // above throw.
            throw new IllegalArgumentException("Invalid planning snapshot", e);
        }
    }

    @Override
    public void toBytes(final ByteBuf buf) {
        try {
            byte[] raw;
            byte[] packed;
            try {
                raw = raw(data);
                packed = PlanningSnapshotCodec.pack(raw);
            } catch (final IOException | IllegalArgumentException tooLarge) {
                // Too large to send: fall back to the identifying fields plus an error marker.
                final NBTTagCompound limited = new NBTTagCompound();
                // Only those keys from this list that are present get copied; absent ones are
                // skipped, and an Error entry of "limits" is then added.
                for (final String key : new String[] { "Window", "Scope", "Serial", "ResponseAction",
                        "X", "Z", "Radius", "Dimension", "TerminalX", "TerminalY", "TerminalZ" }) {
                    if (data.func_74764_b(key)) {
                        limited.func_74782_a(key, data.func_74781_a(key).func_74737_b());
                    }
                }
                limited.func_74778_a("Error", "limits");
                raw = raw(limited);
                packed = PlanningSnapshotCodec.pack(raw);
            }
            // The order matches what fromBytes reads. The raw length is what fromBytes hands to
            // unpack as expectedRawLength.
            buf.writeInt(raw.length).writeInt(packed.length).writeBytes(packed);
        } catch (final IOException e) {
            throw new IllegalArgumentException("Cannot encode planning snapshot", e);
        }
    }

    public static final class Handler implements IMessageHandler<PlanningSnapshotMessage, IMessage> {

        @Override public IMessage onMessage(final PlanningSnapshotMessage message, final MessageContext context) {
            // The proxy call runs in a lambda passed to func_152344_a on the object from
            // getWorldThread, not inline in onMessage. Returning null sends no reply.
            FMLCommonHandler.instance().getWorldThread(context.netHandler).func_152344_a(
                () -> WarTechReforged.proxy.acceptPlanningSnapshot(message.data));
            return null;
        }
    }
}
