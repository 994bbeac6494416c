// Stand-in for net.minecraft.network.chat.Component (with MutableComponent folded in): holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Literal chat text with an optional colour. */
public class Component {
    private final String text;
    private ChatFormatting formatting;

    private Component(String text) {
        this.text = text;
    }

    public static Component m_237113_(String text) {
        return new Component(text);
    }

    public Component m_130940_(ChatFormatting formatting) {
        this.formatting = formatting;
        return this;
    }

    public String getString() {
        return text;
    }

    /** Host side: the colour set by m_130940_, or null. */
    public ChatFormatting getFormatting() {
        return formatting;
    }

    @Override
    public String toString() {
        return text;
    }
}
