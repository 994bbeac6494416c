package com.calletec.wartecmod.port.entity;

/** What kind of war machine an entity is. */
public enum WarTechEntityType {
    GROUND_VEHICLE, AIRCRAFT, MISSILE
}
