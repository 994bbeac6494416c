// Stand-in for the host class net.minecraft.inventory.ContainerPlayer: holds only the members this mod calls
// (the player's own inventory container, with the 36 main slots).
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;

public class ContainerPlayer extends Container {
    public ContainerPlayer(InventoryPlayer inventory, EntityPlayer player) {
        for (int i = 0; i < 36; i++) func_75146_a(new Slot(inventory, i, 8 + i % 9 * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
    }

    @Override public boolean func_75145_c(EntityPlayer player) { return true; }
}
