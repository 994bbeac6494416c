package com.calletec.wartecmod.port.integration;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/** Line of sight for air-defence sensors: blocks in the way hide a target. */
public final class AirDefenseVisibility {
    private AirDefenseVisibility() {}

    public static boolean visible(World world, Vec3d sensor, Entity target) {
        return clear(world, sensor, target.func_174791_d().func_72441_c(0.0D, target.field_70131_O / 2.0D, 0.0D));
    }

    public static boolean clear(World world, Vec3d from, Vec3d to) {
        return world.func_147447_a(from, to, false, true, false) == null;
    }
}
