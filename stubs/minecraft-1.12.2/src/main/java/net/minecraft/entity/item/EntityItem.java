// Stand-in for the host class net.minecraft.entity.item.EntityItem: holds only the members this mod calls.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

/**
 * A dropped stack that, unlike Minecraft's, never despawns by age, has no pickup delay and never
 * merges with nearby items.
 */
public class EntityItem extends Entity {
    private ItemStack item;

    public EntityItem(World world, double x, double y, double z, ItemStack stack) {
        super(world);
        func_70105_a(0.25F, 0.25F);
        func_70107_b(x, y, z);
        item = stack;
    }

    public ItemStack func_92059_d() { return item; }

    @Override protected void func_70088_a() { }
    @Override protected void func_70037_a(NBTTagCompound tag) { item = new ItemStack(tag.func_74775_l("Item")); }
    @Override protected void func_70014_b(NBTTagCompound tag) { tag.func_74782_a("Item", item.func_77955_b(new NBTTagCompound())); }

    @Override public void func_70071_h_() {
        if (!item.func_190926_b() && item.func_77973_b().onEntityItemUpdate(this)) return;
        super.func_70071_h_();
        if (item.func_190926_b()) func_70106_y();
    }
}
