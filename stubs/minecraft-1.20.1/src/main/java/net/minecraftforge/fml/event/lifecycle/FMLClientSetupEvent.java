// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent: holds only the members this mod calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus once the client is up. */
public class FMLClientSetupEvent extends Event {
    /** Runs the work at once on the thread that posts the event, which here is the main thread; a throw reaches the poster. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
