/*
 * Runs the launcher's game-test pass once and checks for twelve results in three batches, each
 * passed, naming any failure with its message.
 */
package com.calletec.reforged;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraftforge.fml.HostLauncher.GameTestResult;

import org.junit.jupiter.api.Test;

class GameTestPassTest {
    /** A23: the launcher's game-test pass runs WarTechGameTests in its batches and every test passes. */
    @Test
    void everyGameTestPasses() {
        List<GameTestResult> results = Play.HOST.runGameTests();
        assertEquals(12, results.size());
        // distinct() on an ordered list keeps first appearance, so this also fixes the order the
        // batches come in.
        assertEquals(List.of("default", "healthyImpact", "destructiveImpact"),
                results.stream().map(GameTestResult::batch).distinct().toList());
        results.forEach(result -> assertTrue(result.passed(), result.name() + ": " + result.message()));
    }
}
