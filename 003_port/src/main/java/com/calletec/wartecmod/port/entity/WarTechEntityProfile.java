/*
 * Fixed table of every spawnable war machine. Each constant pairs a WarTechEntityType category
 * with a hull health value and a collision width and height in blocks. Callers read these through
 * public final fields that are set once by the constructor.
 */
package com.calletec.wartecmod.port.entity;

/** Every war machine the mod spawns, with its hull strength and collision size in blocks. */
public enum WarTechEntityProfile {
    /**
     * This is the only AIRCRAFT entry; every other constant is a ground vehicle except
     * STRATEGIC_FLIGHT.
     */
    MQ_9_REAPER(WarTechEntityType.AIRCRAFT, 60F, 3.0F, 1.2F),
    MOBILE_ARTILLERY(WarTechEntityType.GROUND_VEHICLE, 160F, 3.0F, 2.6F),
    MOBILE_AIR_DEFENSE(WarTechEntityType.GROUND_VEHICLE, 180F, 3.3F, 3.2F),
    RADAR_TRUCK(WarTechEntityType.GROUND_VEHICLE, 120F, 2.6F, 3.4F),
    S400_RADAR(WarTechEntityType.GROUND_VEHICLE, 140F, 3.0F, 4.0F),
    COMMAND_TRUCK(WarTechEntityType.GROUND_VEHICLE, 120F, 2.6F, 3.0F),
    ELECTRONIC_WARFARE(WarTechEntityType.GROUND_VEHICLE, 120F, 2.6F, 3.0F),
    /**
     * This is the only MISSILE entry, and its 20 health and 1 x 1 box are the lowest health and
     * smallest size in the table.
     */
    STRATEGIC_FLIGHT(WarTechEntityType.MISSILE, 20F, 1.0F, 1.0F),
    ARTILLERY_D30(WarTechEntityType.GROUND_VEHICLE, 100F, 2.6F, 1.8F),
    ARTILLERY_CAESAR(WarTechEntityType.GROUND_VEHICLE, 160F, 3.1F, 3.0F),
    MODERN_GRAD(WarTechEntityType.GROUND_VEHICLE, 160F, 3.3F, 3.0F),
    MODERN_HIMARS(WarTechEntityType.GROUND_VEHICLE, 170F, 3.3F, 3.2F),
    MODERN_URAGAN(WarTechEntityType.GROUND_VEHICLE, 180F, 3.4F, 3.2F),
    MODERN_SMERCH(WarTechEntityType.GROUND_VEHICLE, 200F, 4.0F, 3.4F),
    MODERN_BUK_M3(WarTechEntityType.GROUND_VEHICLE, 200F, 3.4F, 3.8F),
    MODERN_OSA(WarTechEntityType.GROUND_VEHICLE, 150F, 2.9F, 3.2F),
    /**
     * At 4.2 blocks this radar has the tallest box in the table.
     */
    MODERN_RADAR_9S18(WarTechEntityType.GROUND_VEHICLE, 180F, 3.9F, 4.2F),
    TACTICAL_ISKANDER(WarTechEntityType.GROUND_VEHICLE, 220F, 3.5F, 3.4F),
    /**
     * Topol-M and Yars share the table's highest health, 300, and its widest box, 5.2 blocks.
     */
    STRATEGIC_TOPOL_M(WarTechEntityType.GROUND_VEHICLE, 300F, 5.2F, 4.0F),
    STRATEGIC_ORESHNIK(WarTechEntityType.GROUND_VEHICLE, 280F, 4.7F, 3.8F),
    STRATEGIC_YARS(WarTechEntityType.GROUND_VEHICLE, 300F, 5.2F, 4.0F);

    public final WarTechEntityType type;
    /**
     * Width and height give the collision box size in blocks, and health is the hull strength the
     * entry starts from.
     */
    public final float health, width, height;

    WarTechEntityProfile(WarTechEntityType type, float health, float width, float height) {
        this.type = type;
        this.health = health;
        this.width = width;
        this.height = height;
    }
}
