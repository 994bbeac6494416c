// Stand-in for the host class net.minecraftforge.client.event.MouseEvent: holds only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.fml.common.eventhandler.Event;

public class MouseEvent extends Event {
    private final int button, dwheel;
    private final boolean buttonstate;

    public MouseEvent(int button, boolean buttonstate, int dwheel) {
        this.button = button;
        this.buttonstate = buttonstate;
        this.dwheel = dwheel;
    }

    public int getButton() { return button; }
    public boolean isButtonstate() { return buttonstate; }
    @Override public boolean isCancelable() { return true; }
}
