// Stand-in for the host class net.minecraft.client.gui.GuiScreenBook: holds only the members this mod calls.
// The book screen keeps the reader and the book it shows; nothing is drawn.
package net.minecraft.client.gui;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class GuiScreenBook extends GuiScreen {
    public final EntityPlayer reader;
    public final ItemStack book;
    public final boolean unsigned;

    public GuiScreenBook(EntityPlayer reader, ItemStack book, boolean unsigned) {
        this.reader = reader;
        this.book = book;
        this.unsigned = unsigned;
    }
}
