// Stand-in for the host enum net.minecraftforge.fml.common.eventhandler.EventPriority: holds only the members this mod calls.
package net.minecraftforge.fml.common.eventhandler;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
