/*
 * Holds the fixed launch settings for each modern vehicle: its entity profile, model name,
 * ammunition slot count, tier, render scale and the tick timings for preparation, firing interval
 * and reload. Callers find the constant for an entity with of(), then ask it for its ammunition
 * and deployment items from WarTechContent.
 */
package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.content.WarTechContent;

import net.minecraft.item.Item;

public enum ModernVehicleProfile {
    GRAD(WarTechEntityProfile.MODERN_GRAD, "grad", 40, 0, 0.82F, 80, 6, 500),
    HIMARS(WarTechEntityProfile.MODERN_HIMARS, "himars", 6, 0, 0.848F, 80, 20, 400),
    URAGAN(WarTechEntityProfile.MODERN_URAGAN, "uragan", 12, 0, 1.1F, 80, 13, 600),
    SMERCH(WarTechEntityProfile.MODERN_SMERCH, "smerch", 12, 0, 1.1F, 80, 16, 700),
    BUK_M3(WarTechEntityProfile.MODERN_BUK_M3, "buk_m3", 6, 2, 0.9F, 80, 30, 400),
    OSA(WarTechEntityProfile.MODERN_OSA, "osa", 6, 1, 0.9F, 80, 24, 240),
    RADAR_9S18(WarTechEntityProfile.MODERN_RADAR_9S18, "radar9s18", 0, 0, 0.9F, 100, 0, 0);

    public final WarTechEntityProfile entity;
    public final String model;
    public final int slots;
    public final int tier;
    public final int prepareTicks;
    public final int interval;
    public final int reloadTicks;
    public final float scale;

    /**
     * The parameter order differs from the field order because scale comes before the three
     * timings; HIMARS, for example, gets 6 slots, tier 0, scale 0.848, 80 prepare ticks, an
     * interval of 20 and 400 reload ticks.
     */
    ModernVehicleProfile(WarTechEntityProfile entity, String model, int slots, int tier, float scale,
                         int prepareTicks, int interval, int reloadTicks) {
        this.entity = entity;
        this.model = model;
        this.slots = slots;
        this.tier = tier;
        this.scale = scale;
        this.prepareTicks = prepareTicks;
        this.interval = interval;
        this.reloadTicks = reloadTicks;
    }

    /**
     * This depends on declaration order, since GRAD, HIMARS, URAGAN and SMERCH are the first four
     * constants; reordering them or inserting a constant before SMERCH changes the result.
     */
    public boolean isMlrs() {
        return ordinal() <= SMERCH.ordinal();
    }

    public boolean isRadar() {
        return this == RADAR_9S18;
    }

    /**
     * RADAR_9S18 falls to the default branch and gets null, in line with its zero slots, so
     * callers must handle a vehicle with no ammunition item.
     */
    public Item ammunition() {
        switch (this) {
            case GRAD: return WarTechContent.GRAD_ROCKET;
            case HIMARS: return WarTechContent.HIMARS_ROCKET;
            case URAGAN: return WarTechContent.URAGAN_ROCKET;
            case SMERCH: return WarTechContent.SMERCH_ROCKET;
            case BUK_M3: return WarTechContent.ITEM_MISSILE_ANTI_AIR_TIER_2;
            case OSA: return WarTechContent.ITEM_MISSILE_ANTI_AIR_TIER_1;
            default: return null;
        }
    }

    /**
     * Only RADAR_9S18 reaches the default branch, because every other constant has its own case.
     */
    public Item deploymentItem() {
        switch (this) {
            case GRAD: return WarTechContent.GRAD;
            case HIMARS: return WarTechContent.HIMARS;
            case URAGAN: return WarTechContent.URAGAN;
            case SMERCH: return WarTechContent.SMERCH;
            case BUK_M3: return WarTechContent.BUK_M3;
            case OSA: return WarTechContent.OSA;
            default: return WarTechContent.RADAR_9S18;
        }
    }

    /**
     * The entity profiles are compared by identity in declaration order, and null is returned when
     * none matches.
     */
    public static ModernVehicleProfile of(WarTechEntityProfile profile) {
        for (ModernVehicleProfile candidate : values()) if (candidate.entity == profile) return candidate;
        return null;
    }
}
