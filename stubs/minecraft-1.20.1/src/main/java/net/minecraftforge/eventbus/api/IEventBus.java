// Stand-in for net.minecraftforge.eventbus.api.IEventBus: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);

    /** Host side: a listener for one event type. */
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Host side: calls every listener whose event type matches; returns whether the event was canceled. */
    boolean post(Event event);
}
