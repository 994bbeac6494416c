package com.calletec.wartecmod.port.uav;

/** What a UAV does at a waypoint: fly over it, watch it, strike it, or fly home (no target). */
public enum UavWaypointMode {
    MOVE, OBSERVE, STRIKE, RETURN;

    /** The mode at the index the station's screen sends; unknown indices fly over. */
    public static UavWaypointMode byIndex(int index) {
        return index >= 0 && index < values().length ? values()[index] : MOVE;
    }
}
