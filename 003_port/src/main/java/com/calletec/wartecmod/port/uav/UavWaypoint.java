package com.calletec.wartecmod.port.uav;

/** One point of a UAV route and what to do there. */
public final class UavWaypoint {
    public final int x, y, z;
    public final UavWaypointMode mode;

    public UavWaypoint(int x, int y, int z, UavWaypointMode mode) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.mode = mode;
    }
}
