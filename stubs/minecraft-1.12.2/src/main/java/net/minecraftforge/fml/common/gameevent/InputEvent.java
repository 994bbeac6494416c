// Stand-in for the host class net.minecraftforge.fml.common.gameevent.InputEvent: holds only the members this mod calls.
package net.minecraftforge.fml.common.gameevent;

import net.minecraftforge.fml.common.eventhandler.Event;

public class InputEvent extends Event {
    public static class KeyInputEvent extends InputEvent { }

    public static class MouseInputEvent extends InputEvent { }
}
