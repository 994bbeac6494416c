/*
 * Lists the guided missiles and MLRS rockets with their flight and blast figures, each tied to one
 * MissileProfile and to a model name. Range checks and path budgets come from the command range,
 * and the MLRS group is defined by declaration order. `of` maps a MissileProfile back to its entry
 * by scanning all constants.
 */
package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.content.MissileProfile;

public enum ModernMissileProfile
{
    /**
     * Constructor order is missile, model, minimum range, command range, strength, speed, cep,
     * length, scale, ballistic; for FP5 that means strength 30 and speed 1.5.
     */
    FP5(MissileProfile.FP5, "fp5", 300.0, 12000.0, 30f, 1.5, 6.0, 8.0, 0.8, false),
    FP7(MissileProfile.FP7, "fp7", 300.0, 6000.0, 20f, 3.0, 4.0, 6.5, 0.65, true),
    S8000(MissileProfile.S8000, "s8000", 150.0, 4000.0, 10f, 1.9, 5.0, 3.2, 0.32, false),
    /**
     * GRAD must stay the first MLRS constant, because `isMlrs` counts it and every constant
     * declared after it as MLRS.
     */
    GRAD(MissileProfile.GRAD_ROCKET, "mlrs_rocket", 100.0, 1800.0, 5f, 3.6, 20.0, 2.4, 2.4, true),
    URAGAN(MissileProfile.URAGAN_ROCKET, "mlrs_rocket", 150.0, 2800.0, 9f, 4.5, 12.0, 3.1, 3.1, true),
    SMERCH(MissileProfile.SMERCH_ROCKET, "mlrs_rocket", 200.0, 4000.0, 12f, 5.0, 10.0, 3.8, 3.8, true),
    HIMARS(MissileProfile.HIMARS_ROCKET, "mlrs_rocket", 200.0, 5000.0, 14f, 4.5, 3.0, 3.2, 3.2, true);

    public final MissileProfile missile;
    public final String model;
    public final double minimumRange;
    public final double commandRange;
    public final double speed;
    public final double cep;
    public final double length;
    public final double scale;
    public final float strength;
    public final boolean ballistic;

    ModernMissileProfile(MissileProfile missile, String model, double minimumRange, double commandRange,
            float strength, double speed, double cep, double length, double scale, boolean ballistic)
    {
        this.missile = missile;
        this.model = model;
        this.minimumRange = minimumRange;
        this.commandRange = commandRange;
        this.strength = strength;
        this.speed = speed;
        this.cep = cep;
        this.length = length;
        this.scale = scale;
        this.ballistic = ballistic;
    }

    /**
     * FP5 gets 12000 × 1.12 + 80 = 13520.
     */
    public double pathBudget()
    {
        return commandRange * 1.12 + 80.0;
    }

    /**
     * Bounds are inclusive and NaN or infinite ranges are rejected, so GRAD accepts 100 to 1800.
     */
    public boolean accepts(double range)
    {
        return Double.isFinite(range) && range >= minimumRange && range <= commandRange;
    }

    public boolean isMlrs()
    {
        return ordinal() >= GRAD.ordinal();
    }

    /**
     * Returns null when no constant wraps the given missile.
     */
    public static ModernMissileProfile of(MissileProfile missile)
    {
        for (ModernMissileProfile profile : values())
        {
            if (profile.missile == missile) return profile;
        }
        return null;
    }
}
