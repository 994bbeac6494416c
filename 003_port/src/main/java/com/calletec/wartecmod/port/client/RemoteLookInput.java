package com.calletec.wartecmod.port.client;

import net.minecraft.client.entity.EntityPlayerSP;

/**
 * Mouse look taken from the player's own rotation: the frame starts from a known yaw and pitch,
 * the host turns the player with the mouse, and each consume reads how far it turned since.
 */
public final class RemoteLookInput {
    private EntityPlayerSP player;
    private boolean capture;
    private float baseYaw, basePitch, yawDelta, pitchDelta;

    public void reset() {
        player = null;
        capture = false;
        yawDelta = pitchDelta = 0.0F;
    }

    /** Starts a frame; without capture (a screen open, the window unfocused) nothing is read. */
    public void begin(EntityPlayerSP player, float yaw, float pitch, boolean capture) {
        this.player = player;
        this.capture = capture;
        baseYaw = yaw;
        basePitch = pitch;
        yawDelta = pitchDelta = 0.0F;
    }

    /**
     * Reads the turn since the last read for the same player; false when there is none. The read
     * point becomes the new base, so a frame read twice counts each movement once.
     */
    public boolean consume(EntityPlayerSP player, float yaw, float pitch) {
        if (!capture || player != this.player) return false;
        yawDelta = yaw - baseYaw;
        pitchDelta = pitch - basePitch;
        baseYaw = yaw;
        basePitch = pitch;
        return yawDelta != 0.0F || pitchDelta != 0.0F;
    }

    public float yawDelta() { return yawDelta; }

    public float pitchDelta() { return pitchDelta; }
}
