package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.content.StrategicFeature;

/**
 * The ballistic missile systems: the ordinal is the strategic missile item's metadata. A launch
 * counts ticks from the start of the sequence: the cold ejection, then the motor ignition, then
 * the separation from the launcher; the missile boosts, flies its midcourse to the entry point
 * above the target and re-enters onto it.
 */
public enum StrategicSystemProfile {
    TOPOL_M("topol_m", false, 1.0F, 60, 72, 80, 1.1D, 400.0D, 12000.0D, 7.0D, 100, 900.0D),
    ISKANDER("iskander", true, 0.8F, 20, 20, 36, 0.8D, 64.0D, 1200.0D, 6.0D, 40, 500.0D),
    ORESHNIK("oreshnik", false, 0.95F, 50, 60, 68, 1.2D, 300.0D, 9000.0D, 8.0D, 90, 900.0D);

    private final String id;
    private final boolean tactical;
    private final float modelScale;
    private final int ejectionTick, ignitionTick, separationTick;
    private final double separationSpeed, minimumRange, maximumRange;
    /** Midcourse speed in blocks per tick. */
    public final double cruiseSpeed;
    /** Ticks the motor burns after ignition (after the silo ejection for a silo launch). */
    public final int boostTicks;
    /** Lowest height of the entry point over the target; re-entry starts at least 200 below it above the target. */
    public final double apogee;

    StrategicSystemProfile(String id, boolean tactical, float modelScale, int ejectionTick, int ignitionTick, int separationTick,
                           double separationSpeed, double minimumRange, double maximumRange, double cruiseSpeed, int boostTicks,
                           double apogee) {
        this.id = id;
        this.tactical = tactical;
        this.modelScale = modelScale;
        this.ejectionTick = ejectionTick;
        this.ignitionTick = ignitionTick;
        this.separationTick = separationTick;
        this.separationSpeed = separationSpeed;
        this.minimumRange = minimumRange;
        this.maximumRange = maximumRange;
        this.cruiseSpeed = cruiseSpeed;
        this.boostTicks = boostTicks;
        this.apogee = apogee;
    }

    public static StrategicSystemProfile byMeta(int meta) {
        return meta >= 0 && meta < values().length ? values()[meta] : TOPOL_M;
    }

    public String getId() {
        return id;
    }

    public float getModelScale() {
        return modelScale;
    }

    public int getEjectionTick() {
        return ejectionTick;
    }

    public int getIgnitionTick() {
        return ignitionTick;
    }

    public int getSeparationTick() {
        return separationTick;
    }

    public boolean isTactical() {
        return tactical;
    }

    /** Only the strategic (non-tactical) missiles are what the silo ABM defence hunts. */
    public boolean isAbmTarget() {
        return !tactical;
    }

    /** Tactical systems are always in service; strategic ones only while strategic launches are enabled. */
    public boolean isAvailable() {
        return tactical || StrategicFeature.isEnabled();
    }

    public double getMinimumRange() {
        return minimumRange;
    }

    public double getMaximumRange() {
        return maximumRange;
    }

    /**
     * How far the missile has moved along its tube at the launch timer: nothing before the
     * ejection, then an even push that reaches the separation speed at the separation tick.
     */
    public double launchTravel(float timer) {
        double t = Math.max(0.0D, timer - ejectionTick);
        double accel = separationSpeed / Math.max(1, separationTick - ejectionTick);
        return 0.5D * accel * t * t;
    }

    public double separationSpeed() {
        return separationSpeed;
    }

    /** Ticks from the separation to the entry point: the boost, then the horizontal distance at cruise speed. */
    public long flightTicks(double horizontal) {
        return boostTicks + (long) Math.ceil(Math.max(0.0D, horizontal) / cruiseSpeed);
    }
}
