package com.calletec.wartecmod.port.integration;

/** Shared weapon figures. */
public final class WeaponBalance {
    private WeaponBalance() {}

    /** Engagement range in blocks of an interceptor tier: 100 for tier 1, 250 for tier 2, 400 for tier 3 and up. */
    public static double interceptorRange(int tier) {
        return tier <= 1 ? 100.0D : tier == 2 ? 250.0D : 400.0D;
    }
}
