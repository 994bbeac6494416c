/*
 * Lists garrison NPC roles, splits them into combat and non-combat roles, and parses a role from
 * its name.
 */
package com.calletec.wartecmod.port.garrison;

public enum GarrisonRole {
	RIFLEMAN, MACHINE_GUNNER, OBSERVER, BORDER_GUARD, MECHANIC, LOADER, STOREKEEPER, MEDIC, SIGNALMAN, DRIVER, PILOT, UAV_OPERATOR, ARTILLERIST, ROCKET_TROOPER, BUILDER, MARKSMAN, GRENADIER, MANPADS, AMMO_BEARER;

	/**
	 * Depends on declaration order: the first four constants count as combat roles, so reordering
	 * them changes the result.
	 */
	public boolean combat() { return this.ordinal() <= BORDER_GUARD.ordinal() || this == MARKSMAN || this == GRENADIER || this == MANPADS || this == AMMO_BEARER; }
	/**
	 * Unknown names fall back to RIFLEMAN.
	 */
	public static GarrisonRole read(String key) { try { return GarrisonRole.valueOf(key); } catch (IllegalArgumentException error) { return RIFLEMAN; } }
}
