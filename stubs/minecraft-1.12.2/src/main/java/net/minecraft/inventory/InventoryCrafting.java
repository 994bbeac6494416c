// Stand-in for the host class net.minecraft.inventory.InventoryCrafting: holds only the members this mod calls.
package net.minecraft.inventory;

public class InventoryCrafting extends InventoryBasic {
    private final int width, height;

    public InventoryCrafting(Container container, int width, int height) {
        super("container.crafting", false, width * height);
        this.width = width;
        this.height = height;
    }

    public int func_174922_i() { return width; }
    public int func_174923_h() { return height; }
}
