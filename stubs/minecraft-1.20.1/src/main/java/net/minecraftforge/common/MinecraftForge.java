// Stand-in for net.minecraftforge.common.MinecraftForge: holds only the members this mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game's event bus (the mod has its own bus for registration and setup). */
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {}
}
