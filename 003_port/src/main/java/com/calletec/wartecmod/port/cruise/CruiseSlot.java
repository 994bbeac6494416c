package com.calletec.wartecmod.port.cruise;

/** The places a cruise missile part is fitted in; each takes one part. */
public enum CruiseSlot {
    AIRFRAME, WARHEAD, LAUNCH
}
