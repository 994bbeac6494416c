// Stand-in for the HBM class com.hbm.interfaces.IDoor: holds only the members this mod calls.
package com.hbm.interfaces;

public interface IDoor {
    enum DoorState {
        CLOSED, OPEN, CLOSING, OPENING;

        public boolean isStationaryState() { return this == CLOSED || this == OPEN; }
    }

    DoorState getState();
    void tryOpen();
    void tryClose();
}
