/*
 * Builds the window for a vehicle whose profile sets how many payload slots it has. Payload slots
 * are laid out in rows of 10. A fuse slot follows them, an MLRS gets one more machine slot, and
 * the player's 36 slots come last. Sixteen 32-bit radar blips are also synced to the client as 32
 * window properties, each blip split into a low and a high 16-bit half. The client puts each pair
 * back together into the vehicle's blip.
 */
package com.calletec.wartecmod.port.gui;

import com.calletec.wartecmod.port.entity.EntityModernVehicle;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IContainerListener;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

public final class ContainerModernVehicle extends Container
{
    public final EntityModernVehicle vehicle;
    private final WindowPropertySync radarSync = new WindowPropertySync(32);
    private final int[] radarProperties = new int[32];

    public ContainerModernVehicle(InventoryPlayer inventory, EntityModernVehicle vehicle)
    {
        this.vehicle = vehicle;
        int payloads = vehicle.modernProfile().slots;
        for (int i = 0; i < payloads; i++)
            addMachineSlot(i, 16 + (i % 10) * 18, 78 + (i / 10) * 18);
        // The fuse slot's index is the payload count, so it directly follows the payload slots.
        int fuse = payloads;
        addMachineSlot(fuse, 16, 241);
        if (vehicle.modernProfile().isMlrs()) addMachineSlot(fuse + 1, 70, 241);
        for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++)
            func_75146_a(new Slot(inventory, 9 + y * 9 + x, 290 + x * 18, 250 + y * 18));
        for (int x = 0; x < 9; x++) func_75146_a(new Slot(inventory, x, 290 + x * 18, 304));
    }

    private void addMachineSlot(int index, int x, int y)
    {
        func_75146_a(new Slot(vehicle, index, x, y)
        {
            @Override
            public boolean func_75214_a(ItemStack stack) { return vehicle.func_94041_b(index, stack); }

            @Override
            public boolean func_82869_a(EntityPlayer player)
            {
                // Fuse and extra slots can be emptied by any operator. Payload slots can be
                // emptied only while the vehicle is not deployed, has zero deployment and has no
                // queued shots.
                return vehicle.canOperate(player) && (index >= vehicle.modernProfile().slots
                        || !vehicle.isDeployed() && vehicle.getDeployment() == 0 && vehicle.getQueuedShots() == 0);
            }

            public int func_75219_a() { return 1; }
        });
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) { return vehicle.canOperate(player); }

    private void readRadar()
    {
        for (int i = 0; i < 16; i++)
        {
            int raw = vehicle.getLegacyBlip(i);
            // The blip is split into halves; raw 0x00030002 becomes 2 at even id and 3 at odd id.
            radarProperties[i * 2] = raw & 0xffff;
            radarProperties[i * 2 + 1] = raw >>> 16;
        }
    }

    @Override
    public void func_75132_a(IContainerListener listener)
    {
        super.func_75132_a(listener);
        readRadar();
        // Runs when a listener joins, and sends the full radar state to that listener only.
        radarSync.send(radarProperties, (id, value) -> listener.func_71112_a(this, id, value), true);
    }

    @Override
    public void func_75142_b()
    {
        super.func_75142_b();
        readRadar();
        for (IContainerListener listener : this.field_75149_d)
            radarSync.send(radarProperties, (id, value) -> listener.func_71112_a(this, id, value), false);
        // The values are recorded only after every listener has been handled, so all listeners see
        // the same change.
        radarSync.remember(radarProperties);
    }

    public void func_75137_b(int id, int value)
    {
        if (id < 0 || id >= 32) return;
        // Only the low 16 bits are kept, matching how the halves were split.
        radarProperties[id] = value & 0xffff;
        int blip = id / 2;
        // Both halves are combined on each update, so after one half arrives the blip briefly
        // mixes the new half with the old other half.
        vehicle.setLegacyBlip(blip, radarProperties[blip * 2] | (radarProperties[blip * 2 + 1] << 16));
    }

    public boolean func_75140_a(EntityPlayer player, int action)
    {
        return func_75145_c(player) && vehicle.handleLegacyGuiAction(action, player);
    }

    public ItemStack func_82846_b(EntityPlayer player, int index)
    {
        if (!func_75145_c(player) || index < 0 || index >= this.field_75151_b.size()) return ItemStack.field_190927_a;
        Slot slot = this.field_75151_b.get(index);
        if (!slot.func_75216_d() || !slot.func_82869_a(player)) return ItemStack.field_190927_a;
        ItemStack stack = slot.func_75211_c(), copy = stack.func_77946_l();
        // Counts the machine slots; for example, 20 payload slots on an MLRS give 22.
        int machine = vehicle.modernProfile().slots + (vehicle.modernProfile().isMlrs() ? 2 : 1);
        if (index < machine)
        {
            if (!func_75135_a(stack, machine, this.field_75151_b.size(), true)) return ItemStack.field_190927_a;
        }
        else
        {
            boolean moved = false;
            // The loop does not stop after one match, so one item goes into each empty slot that
            // accepts it; a stack of 3 with 5 such slots fills the first 3.
            for (int i = 0; i < machine; i++)
            {
                Slot target = this.field_75151_b.get(i);
                if (!stack.func_190926_b() && !target.func_75216_d() && target.func_75214_a(stack))
                {
                    target.func_75215_d(stack.func_77979_a(1));
                    moved = true;
                }
            }
            if (!moved) return ItemStack.field_190927_a;
        }
        if (stack.func_190926_b()) slot.func_75215_d(ItemStack.field_190927_a); else slot.func_75218_e();
        return copy;
    }
}
