// Stand-in for the host class net.minecraft.client.gui.GuiIngameMenu: holds only the members this mod calls.
package net.minecraft.client.gui;

public class GuiIngameMenu extends GuiScreen {
}
