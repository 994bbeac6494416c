package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.network.FactionCommandSnapshot;

/** The client's latest command map; empty (but never null) until the server has sent one. */
public final class FactionCommandClient {
    private static final FactionCommandSnapshot EMPTY = new FactionCommandSnapshot("", 0, 0.0D, 0.0D, 0L,
            new FactionCommandSnapshot.Sector[0], new FactionCommandSnapshot.Node[0], new FactionCommandSnapshot.Contact[0],
            new FactionCommandSnapshot.Terrain(0.0D, 0.0D, 0, new int[48 * 27]));
    private static FactionCommandSnapshot snapshot = EMPTY;

    private FactionCommandClient() { }

    public static FactionCommandSnapshot getSnapshot() { return snapshot; }

    public static void accept(FactionCommandSnapshot incoming) { snapshot = incoming; }
}
