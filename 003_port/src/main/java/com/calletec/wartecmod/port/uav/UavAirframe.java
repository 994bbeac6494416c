package com.calletec.wartecmod.port.uav;

/** The two UAV bodies: the strike airframe carries two hardpoints, the recon airframe none. */
public enum UavAirframe {
    STRIKE(2), RECON(0);

    public final int hardpoints;

    UavAirframe(int hardpoints) {
        this.hardpoints = hardpoints;
    }
}
