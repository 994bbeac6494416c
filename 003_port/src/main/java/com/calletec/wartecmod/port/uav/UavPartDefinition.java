package com.calletec.wartecmod.port.uav;

/**
 * Every UAV part, with the slot it fits. Airframes name their body; sensors carry the quality
 * their recon reports start from; the strike warhead turns the UAV into a one-way weapon.
 */
public enum UavPartDefinition {
    AIRFRAME_STRIKE(UavSlot.AIRFRAME, 0.0D),
    AIRFRAME_RECON(UavSlot.AIRFRAME, 0.0D),
    SENSOR_SAR(UavSlot.SENSOR, 1.0D),
    SENSOR_EO_IR(UavSlot.SENSOR, 0.85D),
    SENSOR_DAY(UavSlot.SENSOR, 0.6D),
    STRIKE_WARHEAD(UavSlot.PAYLOAD, 0.0D);

    public final UavSlot slot;
    public final double sensorQuality;

    UavPartDefinition(UavSlot slot, double sensorQuality) {
        this.slot = slot;
        this.sensorQuality = sensorQuality;
    }
}
