/*
 * Standing orders for garrison NPCs; read maps unknown names to GUARD.
 */
package com.calletec.wartecmod.port.garrison;

public enum GarrisonOrder{GUARD,PATROL,FOLLOW,HOLD,SERVICE,REST,TRAIN,WITHDRAW;
 public static GarrisonOrder read(String key){try{return valueOf(key);}
 catch(IllegalArgumentException e){return GUARD;}}
}
