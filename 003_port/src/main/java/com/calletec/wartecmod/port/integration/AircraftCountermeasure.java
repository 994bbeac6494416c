package com.calletec.wartecmod.port.integration;

/** A target that can answer an incoming guided rocket with flares. */
public interface AircraftCountermeasure {
    /** Spends flares against a threat of the given kind; true when a flare decoyed it. */
    boolean tryDeployFlares(int threat);
}
