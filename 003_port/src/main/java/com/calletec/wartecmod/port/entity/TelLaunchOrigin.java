/*
 * Records which launcher entity and slot a rocket came from and sends both as two ints, read back
 * in the same order. launcherId stays -1 until configure runs.
 */
package com.calletec.wartecmod.port.entity;

import io.netty.buffer.ByteBuf;

public final class TelLaunchOrigin {
    public int launcherId = -1;
    public int slot;

    public void configure(EntityStrategicTel launcher, int slot) {
        this.launcherId = launcher.func_145782_y();
        this.slot = slot;
    }

    public void write(ByteBuf buffer) {
        buffer.writeInt(launcherId);
        buffer.writeInt(slot);
    }

    public void read(ByteBuf buffer) {
        launcherId = buffer.readInt();
        slot = buffer.readInt();
    }

    /**
     * Implemented by rockets that carry a launch origin.
     */
    public interface Rocket {
        TelLaunchOrigin getTelLaunchOrigin();
    }
}
