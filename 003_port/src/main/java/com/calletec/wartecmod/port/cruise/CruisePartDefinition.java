package com.calletec.wartecmod.port.cruise;

/**
 * Every cruise missile part with the slot it fits. Airframes carry their cruise speed (blocks a
 * tick) and range (blocks); warheads their blast strength; launch parts pick the pad they fit.
 */
public enum CruisePartDefinition {
    AIRFRAME_SUBSONIC(CruiseSlot.AIRFRAME, 1.6D, 4000, 0.0F),
    AIRFRAME_SUPERSONIC(CruiseSlot.AIRFRAME, 3.0D, 2500, 0.0F),
    AIRFRAME_HYPERSONIC(CruiseSlot.AIRFRAME, 5.0D, 1500, 0.0F),
    WARHEAD_HE(CruiseSlot.WARHEAD, 0.0D, 0, 6.0F),
    LAUNCH_RAIL(CruiseSlot.LAUNCH, 0.0D, 0, 0.0F),
    LAUNCH_BOOSTER(CruiseSlot.LAUNCH, 0.0D, 0, 0.0F),
    LAUNCH_AIR(CruiseSlot.LAUNCH, 0.0D, 0, 0.0F);

    public final CruiseSlot slot;
    public final double speed;
    public final int range;
    public final float strength;

    CruisePartDefinition(CruiseSlot slot, double speed, int range, float strength) {
        this.slot = slot;
        this.speed = speed;
        this.range = range;
        this.strength = strength;
    }
}
