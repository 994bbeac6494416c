// Stand-in for the host class net.minecraft.client.multiplayer.PlayerControllerMP: holds only the members this mod calls.
// Window clicks and button presses go to the server side's open container of the same window id.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.ClickType;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraftforge.fml.common.network.NetworkRegistry;

public class PlayerControllerMP {
    public PlayerControllerMP(Minecraft mc) { }

    private static Container server(int windowId, EntityPlayerMP player) {
        return player != null && player.field_71070_bA.field_75152_c == windowId ? player.field_71070_bA : null;
    }

    public void func_78756_a(int windowId, int button) {
        EntityPlayerMP player = NetworkRegistry.serverPlayerOfClient();
        Container c = server(windowId, player);
        if (c != null) {
            c.func_75140_a(player, button);
            c.func_75142_b();
        }
    }

    public ItemStack func_187098_a(int windowId, int slot, int button, ClickType type, EntityPlayer clientPlayer) {
        EntityPlayerMP player = NetworkRegistry.serverPlayerOfClient();
        Container c = server(windowId, player);
        if (c == null) return ItemStack.field_190927_a;
        ItemStack result = c.func_184996_a(slot, button, type, player);
        c.func_75142_b();
        return result;
    }

    /** Uses an entity: the server player interacts with the entity of the same id in its world. */
    public EnumActionResult func_187097_a(EntityPlayer clientPlayer, Entity target, EnumHand hand) {
        EntityPlayerMP player = NetworkRegistry.serverPlayerOfClient();
        Entity entity = player == null ? null : player.field_70170_p.func_73045_a(target.func_145782_y());
        return entity != null && entity.func_184230_a(player, hand) ? EnumActionResult.SUCCESS : EnumActionResult.PASS;
    }
}
