// Stand-in for the host class net.minecraft.item.ItemFood: holds only the members this mod calls.
package net.minecraft.item;

public class ItemFood extends Item {
}
