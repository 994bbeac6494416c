// Stand-in for the host class net.minecraft.inventory.InventoryHelper: holds only the members this mod calls.
package net.minecraft.inventory;

import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public final class InventoryHelper {
    private InventoryHelper() {}

    public static void func_180175_a(World world, BlockPos pos, IInventory inventory) { drop(world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), inventory); }
    public static void func_180176_a(World world, Entity entity, IInventory inventory) { drop(world, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, inventory); }

    /** Spawns every stack of the inventory as an item entity at the position. */
    private static void drop(World world, double x, double y, double z, IInventory inventory) {
        for (int i = 0; i < inventory.func_70302_i_(); i++) {
            ItemStack stack = inventory.func_70301_a(i);
            if (!stack.func_190926_b()) world.func_72838_d(new EntityItem(world, x + 0.5D, y + 0.5D, z + 0.5D, stack.func_77946_l()));
        }
    }
}
