// Stand-in for the host class net.minecraftforge.fml.common.event.FMLInitializationEvent: holds only the members this mod calls.
package net.minecraftforge.fml.common.event;

public class FMLInitializationEvent {
}
