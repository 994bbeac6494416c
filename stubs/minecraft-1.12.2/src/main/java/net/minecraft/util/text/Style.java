// Stand-in for the host class net.minecraft.util.text.Style: holds only the members this mod calls.
package net.minecraft.util.text;

import net.minecraft.util.text.event.ClickEvent;

public class Style {
    private TextFormatting color;
    private Boolean underlined;
    private ClickEvent clickEvent;

    public Style func_150238_a(TextFormatting value) { color = value; return this; }
    public Style func_150228_d(Boolean value) { underlined = value; return this; }
    public Style func_150241_a(ClickEvent value) { clickEvent = value; return this; }
    public TextFormatting func_150215_a() { return color; }
    public ClickEvent func_150235_h() { return clickEvent; }
}
