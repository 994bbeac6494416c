/*
 * Maps each MissileProfile to a flight family, speed and blast strength. Five profiles have fixed
 * values, and all others derive theirs from their ModernMissileProfile. EntityWarTechMissile reads
 * the family to choose its flight mode and lifetime, the speed for its steps and the strength for
 * the plain blast.
 */
package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.content.MissileProfile;

/** How a missile flies and hits: its flight family, cruise speed (blocks per tick) and blast strength. */
public final class LegacyMissileSpecification {
    public enum FlightFamily { INTERCEPTOR, ROCKET, CRUISE, BALLISTIC }

    private final FlightFamily family;
    /**
     * Package-private and read directly by the missile entity.
     */
    final double speed;
    final float strength;

    private LegacyMissileSpecification(FlightFamily family, double speed, float strength) {
        this.family = family;
        this.speed = speed;
        this.strength = strength;
    }

    /** Interceptors reach 3 (tier 1) or 4.5 (tier 2) blocks per tick; Geran drones cruise slowly. */
    static LegacyMissileSpecification of(MissileProfile profile) {
        switch (profile) {
            case ANTI_AIR_TIER_1: return new LegacyMissileSpecification(FlightFamily.INTERCEPTOR, 3.0D, 2.0F);
            case ANTI_AIR_TIER_2: return new LegacyMissileSpecification(FlightFamily.INTERCEPTOR, 4.5D, 3.0F);
            case GERAN_2: return new LegacyMissileSpecification(FlightFamily.CRUISE, 0.9D, 6.0F);
            case GERAN_5: return new LegacyMissileSpecification(FlightFamily.CRUISE, 1.4D, 8.0F);
            case ISKANDER: return new LegacyMissileSpecification(FlightFamily.BALLISTIC, 6.0D, 25.0F);
            default:
                // A ballistic modern profile flies as a ROCKET, which adds the coasting stage; any
                // other flies as CRUISE.
                ModernMissileProfile modern = ModernMissileProfile.of(profile);
                return new LegacyMissileSpecification(modern.ballistic ? FlightFamily.ROCKET : FlightFamily.CRUISE, modern.speed, modern.strength);
        }
    }

    public FlightFamily getFlightFamily() {
        return family;
    }
}
