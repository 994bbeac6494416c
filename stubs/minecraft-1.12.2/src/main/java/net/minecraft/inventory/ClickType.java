// Stand-in for the host enum net.minecraft.inventory.ClickType: holds only the members this mod calls.
package net.minecraft.inventory;

public enum ClickType { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }
