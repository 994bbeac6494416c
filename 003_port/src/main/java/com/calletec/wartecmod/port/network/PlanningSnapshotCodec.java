/*
 * Compresses and decompresses planning snapshot bytes with gzip. Both directions enforce a 4 MiB
 * limit on raw data and a 768 KiB limit on compressed data, and unpacking requires the exact
 * expected raw size.
 */
package com.calletec.wartecmod.port.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Bounded gzip transport for planning snapshots. */
public final class PlanningSnapshotCodec {

    public static final int RAW_LIMIT = 4 * 1024 * 1024;
    public static final int WIRE_LIMIT = 768 * 1024;

    private PlanningSnapshotCodec() { }

    public static byte[] pack(byte[] raw) throws IOException {
        if (raw.length < 1 || raw.length > RAW_LIMIT) {
            throw new IOException("snapshot raw size");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the byte array is read only after the try
        // block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(raw);
        }
        byte[] compressed = bytes.toByteArray();
        if (compressed.length > WIRE_LIMIT) {
            throw new IOException("snapshot wire size");
        }
        return compressed;
    }

    public static byte[] unpack(byte[] compressed, int expected) throws IOException {
        if (expected < 1 || expected > RAW_LIMIT || compressed.length < 1
                || compressed.length > WIRE_LIMIT) {
            throw new IOException("snapshot bounds");
        }
        // Initial capacity is capped at 64 KiB so a large expected size does not allocate up
        // front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(expected, 64 * 1024));
        byte[] buffer = new byte[8192];
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            int read;
            while ((read = gzip.read(buffer)) != -1) {
                // Stops as soon as output would exceed expected, before the excess is buffered.
                if (out.size() + read > expected) {
                    throw new IOException("snapshot expansion size");
                }
                out.write(buffer, 0, read);
            }
        }
        // Shorter output is rejected too, so the caller must pass the exact raw length.
        if (out.size() != expected) {
            throw new IOException("snapshot truncated");
        }
        return out.toByteArray();
    }
}
