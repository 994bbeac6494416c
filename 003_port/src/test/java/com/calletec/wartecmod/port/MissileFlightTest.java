/*
 * Launches a rocket from (0.5, 5, 0.5) at a ground point 300 blocks along x and ticks the world
 * until it dies. The scattered aim point is computed from the rocket's UUID, so the test can place
 * a stone block there beforehand, then check that the impact lies within a block of it, that the
 * block is gone, and that the chunk-loading flight slot has been given back.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.content.MissileProfile;
import com.calletec.wartecmod.port.entity.EntityWarTechMissile;
import com.calletec.wartecmod.port.entity.LegacyEntityFactory;
import com.calletec.wartecmod.port.entity.ModernAccuracy;
import com.calletec.wartecmod.port.entity.ModernMissileProfile;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;

import net.minecraft.init.Blocks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;

import org.junit.jupiter.api.Test;

class MissileFlightTest {
    @Test
    void rocketFliesToItsScatteredAimPointAndBursts() {
        WorldServer world = new MinecraftServer("owner").func_71218_a(0);
        EntityWarTechMissile rocket = LegacyEntityFactory.missile(world, MissileProfile.GRAD_ROCKET);
        rocket.func_70107_b(0.5D, 5.0D, 0.5D);
        // Target x 300, y 1, z 0 for the ground launch.
        rocket.configureLegacyGroundLaunch(300, 1, 0);
        rocket.configureModernVisual(new float[] {1, 2, 1}, false, new Vec3d(0.4D, 1.0D, 0.0D).func_72432_b(), 2.0F);
        // The aim point takes the rocket's own UUID, so the test reaches the same scattered point
        // the flight uses.
        Vec3d aim = ModernAccuracy.aim(ModernMissileProfile.GRAD, new Vec3d(0.5D, 5.0D, 0.5D), new Vec3d(300.5D, 1.0D, 0.5D),
                rocket.func_110124_au(), false);
        BlockPos ground = new BlockPos(aim.field_72450_a, 0.0D, aim.field_72449_c);
        world.func_175656_a(ground, Blocks.field_150348_b.func_176223_P());
        // The free slot count is noted before the launch; it must be the same once the rocket has
        // died.
        int free = MissileChunkLoader.availableFlightSlots(world);
        assertTrue(MissileChunkLoader.spawnFlight(rocket));
        // At most 400 ticks, stopping early once the rocket is dead.
        for (int tick = 0; tick < 400 && !rocket.field_70128_L; tick++) world.func_72835_b();
        assertTrue(rocket.field_70128_L);
        assertTrue(rocket.func_174791_d().func_72438_d(aim) < 1.0D);
        // The high-explosive warhead breaks the ground it lands on and hands back its chunk ticket.
        assertTrue(world.func_175623_d(ground));
        assertEquals(free, MissileChunkLoader.availableFlightSlots(world));
    }
}
