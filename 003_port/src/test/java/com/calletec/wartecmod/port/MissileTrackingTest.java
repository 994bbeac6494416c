/*
 * Covers the missile tracking service and the flight chunk tickets on a fresh world for each test:
 * JUnit creates a new instance per test method, so the world field is new every time. The rocket
 * helper spawns a guided flight owned by a team; the tests check radar sweeps and blips, target
 * reservations held and released by key or interceptor id, and a slot held for the length of a
 * flight.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.network.MissileTrackingService;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;

import org.junit.jupiter.api.Test;

class MissileTrackingTest {
    /**
     * One new server and world per test instance.
     */
    final WorldServer world = new MinecraftServer("owner").func_71218_a(0);

    /** A rocket flying at a ground target, owned by the team. */
    EntityWarTechBase rocket(String team, double x, double y, double z) {
        // The anonymous subclass sets guidanceTarget in its initialiser, so the flight counts as
        // aimed at a ground target.
        EntityWarTechBase rocket = new EntityWarTechBase(world, WarTechEntityProfile.STRATEGIC_FLIGHT) {
            { guidanceTarget = true; }
        };
        rocket.setOwnerIdentity(null, team);
        rocket.func_70107_b(x, y, z);
        // 3.0 along x, so the rockets are moving while the sweep runs.
        rocket.field_70159_w = 3.0D;
        world.func_72838_d(rocket);
        return rocket;
    }

    @Test
    void radarSweepSeesHostileMissileOnly() {
        EntityWarTechBase hostile = rocket("BRAVO", 100, 120, 0);
        rocket("ALPHA", -100, 120, 0);
        // A sweep for team ALPHA must report 1: only the BRAVO rocket counts, the ALPHA one at x
        // -100 does not.
        assertEquals(1, MissileTrackingService.updateRadarSweep(world, 9000, 0, 64, 0, 850, 650, 24, "ALPHA", 1));
        int[] blips = MissileTrackingService.getRadarBlips(world, 9000, 0, 0, 16);
        assertEquals(1, blips.length);
        // The upper bits of the blip, shifted right by 16, must equal 100, the hostile's x and
        // also its offset from the sweep centre at x 0.
        assertEquals(100, blips[0] >> 16);
        assertEquals(2, MissileTrackingService.getThreatTier(hostile));
    }

    @Test
    void reservationHeldByKeyAndReleasedByKeyOrMissileId() {
        int target = rocket("BRAVO", 0, 100, 0).func_145782_y();
        // Key 1 holds the reservation, so key 2 is refused until key 1 releases it.
        assertTrue(MissileTrackingService.tryReserve(world, target, 1L));
        assertFalse(MissileTrackingService.tryReserve(world, target, 2L));
        MissileTrackingService.releaseReservation(world, target, 1L);
        assertTrue(MissileTrackingService.tryReserve(world, target, 2L));
        EntityWarTechBase interceptor = rocket("ALPHA", 0, 60, 0);
        MissileTrackingService.confirmReservation(world, target, 2L, interceptor.func_145782_y());
        // Key 77 matches neither the holding key nor the confirmed interceptor, so the reservation
        // stays assigned; releasing by the interceptor's entity id clears it.
        MissileTrackingService.releaseReservation(world, target, 77L);
        assertTrue(MissileTrackingService.reservationInfo(world, target).func_74767_n("Assigned"));
        MissileTrackingService.releaseReservation(world, target, interceptor.func_145782_y());
        assertFalse(MissileTrackingService.reservationInfo(world, target).func_74767_n("Assigned"));
    }

    @Test
    void flightHoldsChunkTicketUntilItEnds() {
        int free = MissileChunkLoader.availableFlightSlots(world);
        EntityWarTechBase flight = new EntityWarTechBase(world, WarTechEntityProfile.STRATEGIC_FLIGHT) { };
        assertTrue(MissileChunkLoader.spawnFlight(flight));
        // One slot is taken for the flight and comes back once the flight is killed.
        assertEquals(free - 1, MissileChunkLoader.availableFlightSlots(world));
        flight.func_70106_y();
        assertEquals(free, MissileChunkLoader.availableFlightSlots(world));
    }
}
