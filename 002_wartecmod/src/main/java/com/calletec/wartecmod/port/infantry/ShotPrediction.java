package com.calletec.wartecmod.port.infantry;

import java.util.LinkedHashMap;
import java.util.Map;

// Tracks predicted shot serials until the server's sequence confirms them.
public final class ShotPrediction {
    private int next;
    private int confirmed;
    private final Map<Integer, Long> pending = new LinkedHashMap<>();
    private final Map<Integer, Long> visual = new LinkedHashMap<>();

    public void reset(int server) {
        confirmed = server;
        next = server;
        pending.clear();
        visual.clear();
    }

    // Drops serials the server has confirmed and entries that have gone stale;
    // once nothing is outstanding the next serial restarts from the confirmed one.
    public void observe(int server, long tick) {
        confirmed = Math.max(confirmed, server);
        pending.keySet().removeIf(s -> s <= server);
        // Pending serials expire after 20 ticks, visual ones after 40.
        pending.entrySet().removeIf(e -> tick - e.getValue() > 20);
        visual.entrySet().removeIf(e -> tick - e.getValue() > 40);
        if (pending.isEmpty() && visual.isEmpty()) next = confirmed;
        // The next serial never falls below the server's sequence.
        next = Math.max(next, server);
    }

    // Returns -1 once 64 shots are pending. Visual entries are capped separately
    // at 128, evicting the oldest first.
    public int reserve(long tick) {
        if (pending.size() >= 64) return -1;
        int serial = ++next;
        pending.put(serial, tick);
        visual.put(serial, tick);
        while (visual.size() > 128) visual.remove(visual.keySet().iterator().next());
        return serial;
    }

    /**
     * True only if a visual entry for this serial was still present.
     */
    public boolean acknowledge(int serial) {
        pending.remove(serial);
        confirmed = Math.max(confirmed, serial);
        next = Math.max(next, serial);
        return visual.remove(serial) != null;
    }

    public int pending() {
        return pending.size();
    }
}
