// Stand-in for the HBM class com.hbm.explosion.ExplosionLarge: holds only the members this mod calls (the shock and shrapnel are visual here: nothing happens).
package com.hbm.explosion;

import net.minecraft.world.World;

public final class ExplosionLarge {
    private ExplosionLarge() {}

    public static void spawnShock(World world, double x, double y, double z, int count, double strength) { }
    public static void spawnShrapnels(World world, double x, double y, double z, int count) { }
}
