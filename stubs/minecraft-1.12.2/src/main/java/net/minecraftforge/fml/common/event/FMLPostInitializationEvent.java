// Stand-in for the host class net.minecraftforge.fml.common.event.FMLPostInitializationEvent: holds only the members this mod calls.
package net.minecraftforge.fml.common.event;

public class FMLPostInitializationEvent {
}
