// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent: the mod calls none of its members; the host launcher posts it.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus on both sides once the registries are filled. */
public class FMLCommonSetupEvent extends Event {
}
