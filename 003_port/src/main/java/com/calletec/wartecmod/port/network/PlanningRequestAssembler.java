/*
 * Collects the fragments of one request transaction for one open session and returns the full byte
 * array once every fragment has arrived. Only one transaction is pending at a time, and a partial
 * one is dropped 100 units of the caller's clock after it started. The last 16 finished ids are
 * kept so repeats are rejected, and all state resets when the session object changes.
 */
package com.calletec.wartecmod.port.network;

import java.lang.ref.WeakReference;
import java.util.BitSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Validates one player's bounded request transaction.
 *
 * <p>This type is independent from Minecraft.</p>
 */
public final class PlanningRequestAssembler {

    /**
     * CHUNK times MAX_PARTS equals MAX_BYTES, so a maximum-size request fills all 8 parts.
     */
    public static final int CHUNK = 24_576;
    public static final int MAX_BYTES = 196_608;
    public static final int MAX_PARTS = 8;

    /**
     * Held weakly and compared by identity, so a closed session is not kept alive and a new one
     * resets state.
     */
    private WeakReference<Object> session = new WeakReference<Object>(null);
    private UUID pending;
    private long expires;
    private byte[] buffer;
    private BitSet received = new BitSet();
    private int parts;
    private int total;
    private final Set<UUID> completed = new LinkedHashSet<UUID>();

    public static boolean valid(int index, int parts, int total, int bytes) {
        // Part count must be the ceiling of total over CHUNK; for total 30000 there are 2 parts,
        // and index 1 must carry exactly 30000 - 24576 = 5424 bytes.
        if (total <= 0 || total > MAX_BYTES || parts != (total + CHUNK - 1) / CHUNK
                || parts > MAX_PARTS || index < 0 || index >= parts) {
            return false;
        }
        return bytes == Math.min(CHUNK, total - index * CHUNK);
    }

    public byte[] accept(Object openSession, UUID id, int index, int parts, int total,
                          byte[] bytes, long now) {
        if (openSession == null || id == null || bytes == null || !valid(index, parts, total, bytes.length)) {
            return null;
        }
        if (this.session.get() != openSession) {
            this.session = new WeakReference<Object>(openSession);
            completed.clear();
            clear();
        }
        if (completed.contains(id)) {
            return null;
        }
        // An expired partial is discarded before this fragment, so this fragment may start a new
        // transaction.
        if (buffer != null && now >= expires) {
            clear();
        }
        if (buffer == null) {
            pending = id;
            this.parts = parts;
            this.total = total;
            buffer = new byte[total];
            expires = now + 100L;
        }
        // While one transaction is pending, fragments of another, with different sizes, or
        // repeating an index are dropped.
        if (!pending.equals(id) || this.parts != parts || this.total != total
                || received.get(index)) {
            return null;
        }
        System.arraycopy(bytes, 0, buffer, index * CHUNK, bytes.length);
        received.set(index);
        if (received.cardinality() != parts) {
            return null;
        }
        // The filled buffer goes to the caller; clear only drops this object's reference to it.
        byte[] data = buffer;
        completed.add(id);
        // LinkedHashSet keeps insertion order, so the oldest finished id is evicted first.
        if (completed.size() > 16) {
            completed.remove(completed.iterator().next());
        }
        clear();
        return data;
    }

    private void clear() {
        buffer = null;
        pending = null;
        received.clear();
    }
}
