package com.calletec.wartecmod.port.content;

/** The missiles and rockets the launchers fire; the intent path names the item and its model. */
public enum MissileProfile {
    FP5("fp5"), FP7("fp7"), S8000("s8000"), GRAD_ROCKET("grad_rocket"), URAGAN_ROCKET("uragan_rocket"),
    SMERCH_ROCKET("smerch_rocket"), HIMARS_ROCKET("himars_rocket"), ANTI_AIR_TIER_1("anti_air_tier_1"),
    ANTI_AIR_TIER_2("anti_air_tier_2"), GERAN_2("geran_2"), GERAN_5("geran_5"), ISKANDER("iskander");

    private final String intentPath;

    MissileProfile(String intentPath) {
        this.intentPath = intentPath;
    }

    public String getIntentPath() {
        return intentPath;
    }
}
