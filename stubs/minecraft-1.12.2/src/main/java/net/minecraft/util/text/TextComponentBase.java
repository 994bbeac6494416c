// Stand-in for the host class net.minecraft.util.text.TextComponentBase: holds only the members this mod calls.
package net.minecraft.util.text;

import java.util.ArrayList;
import java.util.List;

public abstract class TextComponentBase implements ITextComponent {
    private final List<ITextComponent> siblings = new ArrayList<>();
    private Style style;

    @Override public ITextComponent func_150257_a(ITextComponent sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override public ITextComponent func_150258_a(String text) { return func_150257_a(new TextComponentString(text)); }
    @Override public List<ITextComponent> func_150253_a() { return siblings; }

    @Override public Style func_150256_b() {
        if (style == null) style = new Style();
        return style;
    }

    @Override public String toString() { return func_150260_c(); }
}
