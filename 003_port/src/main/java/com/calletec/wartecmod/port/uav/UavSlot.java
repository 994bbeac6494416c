package com.calletec.wartecmod.port.uav;

/** The places a UAV part is fitted in; each takes one part. */
public enum UavSlot {
    AIRFRAME, SENSOR, PAYLOAD
}
