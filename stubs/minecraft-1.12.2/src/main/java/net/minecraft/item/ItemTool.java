// Stand-in for the host class net.minecraft.item.ItemTool: holds only the members this mod calls.
package net.minecraft.item;

public class ItemTool extends Item {
}
