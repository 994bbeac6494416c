// Stand-in for the host class net.minecraftforge.client.event.ModelRegistryEvent: holds only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.fml.common.eventhandler.Event;

public class ModelRegistryEvent extends Event {
}
