/*
 * Holds fixed per-gun data for the two tube artillery pieces: model name, entity profile, range
 * window, reload and prepare tick counts, model scale and shell speed.
 */
package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.content.WarTechContent;

import net.minecraft.item.Item;

public enum TubeArtilleryProfile {
    D30("d30", WarTechEntityProfile.ARTILLERY_D30, 80, 1200, 140, 100, 0.75f, 10.5),
    CAESAR("caesar", WarTechEntityProfile.ARTILLERY_CAESAR, 120, 2200, 100, 60, 1.2f, 14.0);

    public final String model;
    public final WarTechEntityProfile entity;
    public final int minimumRange;
    public final int range;
    public final int reloadTicks;
    public final int prepareTicks;
    public final float scale;
    public final double speed;

    TubeArtilleryProfile(String model, WarTechEntityProfile entity, int minimumRange, int range,
                         int reloadTicks, int prepareTicks, float scale, double speed) {
        this.model = model;
        this.entity = entity;
        this.minimumRange = minimumRange;
        this.range = range;
        this.reloadTicks = reloadTicks;
        this.prepareTicks = prepareTicks;
        this.scale = scale;
        this.speed = speed;
    }

    public Item item() {
        // Any profile other than D30 maps to the CAESAR item.
        return this == D30 ? WarTechContent.D30 : WarTechContent.CAESAR;
    }

    public boolean accepts(double distance) {
        // Both bounds are inclusive and NaN or infinite distances are rejected; for example, D30
        // accepts 80 through 1200.
        return Double.isFinite(distance) && distance >= minimumRange && distance <= range;
    }

    /**
     * Looks up a profile by its entity profile and returns null when none matches, so callers must
     * check.
     */
    public static TubeArtilleryProfile of(WarTechEntityProfile profile) {
        for (TubeArtilleryProfile artillery : values()) {
            if (artillery.entity == profile) {
                return artillery;
            }
        }
        return null;
    }
}
