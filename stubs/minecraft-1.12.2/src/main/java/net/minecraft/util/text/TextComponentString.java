// Stand-in for the host class net.minecraft.util.text.TextComponentString: holds only the members this mod calls.
package net.minecraft.util.text;

public class TextComponentString extends TextComponentBase {
    private final String text;

    public TextComponentString(String text) { this.text = text; }

    @Override public String func_150261_e() { return text; }
}
