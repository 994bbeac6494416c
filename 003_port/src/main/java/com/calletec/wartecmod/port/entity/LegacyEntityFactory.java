/*
 * Creates a missile entity of the given profile through its two-argument constructor, for the
 * launchers to fire.
 */
package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.content.MissileProfile;

import net.minecraft.world.World;

/** Builds the flying entities the launchers fire. */
public final class LegacyEntityFactory {
    private LegacyEntityFactory() {}

    public static EntityWarTechMissile missile(World world, MissileProfile profile) {
        return new EntityWarTechMissile(world, profile);
    }
}
