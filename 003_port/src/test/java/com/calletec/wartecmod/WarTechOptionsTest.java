package com.calletec.wartecmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.garrison.WarTechOptions;
import com.calletec.wartecmod.port.network.WarTechNetwork;
import com.calletec.wartecmod.port.network.WarTechOptionsRequest;
import com.calletec.wartecmod.port.network.WarTechOptionsState;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.HostLauncher;
import org.junit.jupiter.api.Test;

/** B73: the crew-required option asked for by a player and answered through proxy.acceptModOptions. */
class WarTechOptionsTest {
    @Test
    void hostChangesCrewRequiredOthersAreRefused() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        List<WarTechOptionsState> received = new ArrayList<>();
        CommonProxy proxy = WarTechReforged.proxy;
        WarTechReforged.proxy = new CommonProxy() {
            @Override public void acceptModOptions(WarTechOptionsState state) { received.add(state); }
        };
        try {
            // Other tests of this JVM may have changed the option: it starts from "not required".
            WarTechOptions options = WarTechOptions.get(host.overworld);
            options.change(host.join("Player"), options.revision(), false);
            int revision = options.revision();
            WarTechNetwork.CHANNEL.sendToServer(new WarTechOptionsRequest(1, revision, true, 7));
            WarTechOptionsState state = reply(received, 7);
            assertEquals(0, state.error);
            assertEquals(7, state.serial);
            assertTrue(state.required && state.mayEdit);
            assertEquals(revision + 1, state.revision);
            assertTrue(WarTechOptions.get(host.overworld).crewRequired());

            // A second change within 4 ticks is refused (3), then a stale revision (2).
            WarTechNetwork.CHANNEL.sendToServer(new WarTechOptionsRequest(1, revision + 1, false, 8));
            assertEquals(3, reply(received, 8).error);
            host.tick(4);
            WarTechNetwork.CHANNEL.sendToServer(new WarTechOptionsRequest(1, revision, false, 9));
            assertEquals(2, reply(received, 9).error);

            // A player who is neither operator nor host may not change it (1).
            host.join("Guest");
            WarTechNetwork.CHANNEL.sendToServer(new WarTechOptionsRequest(1, revision + 1, false, 10));
            assertEquals(1, reply(received, 10).error);
            assertFalse(reply(received, 10).mayEdit);
            assertTrue(WarTechOptions.get(host.overworld).crewRequired());
        } finally {
            WarTechReforged.proxy = proxy;
        }
    }

    /** The answer to the request with this serial (the client's own start-up query is answered too). */
    static WarTechOptionsState reply(List<WarTechOptionsState> received, int serial) {
        for (WarTechOptionsState state : received) if (state.serial == serial) return state;
        throw new AssertionError("no reply to " + serial);
    }
}
