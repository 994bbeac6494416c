// Stand-in for the host class net.minecraftforge.fml.common.eventhandler.GenericEvent: holds only the members this mod calls.
package net.minecraftforge.fml.common.eventhandler;

public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) { this.type = type; }

    public Class<T> getGenericType() { return type; }
}
