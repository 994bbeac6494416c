// Stand-in for net.minecraft.client.gui.Font: the mod only passes it to the draw calls (no text is drawn).
package net.minecraft.client.gui;

public class Font {
}
