package com.calletec.wartecmod.port.gui;

/** Sends a container's window properties, each only when it changed since the last remember. */
public final class WindowPropertySync {
    public interface Sender {
        void send(int id, int value);
    }

    private final int[] sent;

    public WindowPropertySync(int count) {
        sent = new int[count];
    }

    /** Sends every property that differs from the remembered value, or all of them. */
    public void send(int[] values, Sender sender, boolean all) {
        for (int id = 0; id < sent.length; id++)
            if (all || values[id] != sent[id]) sender.send(id, values[id]);
    }

    public void remember(int[] values) {
        System.arraycopy(values, 0, sent, 0, sent.length);
    }
}
