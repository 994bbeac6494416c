package com.calletec.wartecmod.port.entity;

/**
 * Turret traverse rates of the air-defense systems, in degrees per tick.
 */
public final class AirDefenseTraverse
{
    /** Patriot turret yaw, degrees per tick. */
    public static final float PATRIOT_YAW = 6.0f;
    /** Buk turret yaw, degrees per tick. */
    public static final float BUK_YAW = 7.0f;
    /** Osa turret yaw, degrees per tick. */
    public static final float OSA_YAW = 9.0f;
    /** Tor turret yaw, degrees per tick. */
    public static final float TOR_YAW = 9.0f;
    /** Pantsir turret yaw rate, degrees per tick, and its barrel elevation rate. */
    public static final float PANTSIR_YAW = 10.0f;
    /**
     * Barrel elevation rate of the Pantsir, degrees per tick; separate from its yaw rate of 10.
     */
    public static final float PANTSIR_PITCH = 7.0f;

    private AirDefenseTraverse()
    {
    }

    /** Turret yaw rate of the Tor, or of the Pantsir when {@code tor} is false. */
    public static float yaw(boolean tor)
    {
        return tor ? TOR_YAW : PANTSIR_YAW;
    }

    /**
     * Interpolates between two rotation samples by a render-frame partialTicks,
     * taking the shortest arc.
     */
    public static float interpolate(float previous, float current, float partialTicks)
    {
        // Wrapping the raw difference takes the short way round, so 350 to 10 moves 20 degrees,
        // not back through 340.
        float delta = LegacySamGeometry.wrap(current - previous);
        // Clamping keeps the result between the two samples even if partialTicks falls outside
        // 0..1.
        float clamped = Math.max(0.0f, Math.min(1.0f, partialTicks));
        return previous + delta * clamped;
    }
}
