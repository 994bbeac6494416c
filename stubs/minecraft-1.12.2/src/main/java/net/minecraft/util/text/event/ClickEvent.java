// Stand-in for the host class net.minecraft.util.text.event.ClickEvent: holds only the members this mod calls.
package net.minecraft.util.text.event;

public class ClickEvent {
    public enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

}
