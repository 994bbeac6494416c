// Stand-in for the host class net.minecraftforge.fml.client.event.ConfigChangedEvent: holds only the members this mod calls
// (the mod options screen posts OnConfigChangedEvent on the event bus when its changes are saved).
package net.minecraftforge.fml.client.event;

import net.minecraftforge.fml.common.eventhandler.Event;

public class ConfigChangedEvent extends Event {
    private final String modID;

    public ConfigChangedEvent(String modID) { this.modID = modID; }

    /** The id of the mod whose settings changed. */
    public String getModID() { return modID; }

    public static class OnConfigChangedEvent extends ConfigChangedEvent {
        public OnConfigChangedEvent(String modID) { super(modID); }
    }
}
