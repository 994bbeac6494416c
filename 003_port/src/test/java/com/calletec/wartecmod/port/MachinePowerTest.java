/*
 * Checks the stored-power rules of a tile entity whose capacity is set to 100 000: an overfill is
 * capped and draws stop at zero.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.integration.HbmPoweredTileEntity;

import org.junit.jupiter.api.Test;

class MachinePowerTest {
    @Test
    void powerIsStoredUpToCapacityAndDrawnDownToZero() {
        HbmPoweredTileEntity machine = new HbmPoweredTileEntity() {
            @Override public long getMaxPower() { return 100_000L; }
        };
        // 250 000 is more than the capacity, so the stored value is 100 000.
        machine.setPower(250_000L);
        assertEquals(100_000L, machine.getPower());
        assertTrue(machine.hasPower(75_000L));
        machine.consumePower(75_000L);
        assertFalse(machine.hasPower(75_000L));
        // 100 000 − 75 000 leaves 25 000; a second draw of 75 000 must end at 0, not at −50 000.
        machine.consumePower(75_000L);
        assertEquals(0L, machine.getPower());
    }
}
