/*
 * Lets a player program the missile held in one of their own inventory slots, using a target
 * designator. A private one-slot inventory holds the designator, and it is followed by the
 * player's 36 slots, in which the missile's slot cannot be taken from or filled. At construction
 * the missile's checksum is recorded. The window then stays usable only while the same player
 * still holds a store item with that checksum, either in the selected hotbar slot or in slot 40.
 * Button 0 queues a lookup of the designator's target, which later writes a mission into the
 * missile. On close, the designator goes back to the player.
 */
package com.calletec.wartecmod.port.gui;

import com.calletec.wartecmod.port.cruise.CruiseBuild;
import com.calletec.wartecmod.port.cruise.CruiseMission;
import com.calletec.wartecmod.port.cruise.CruiseText;
import com.calletec.wartecmod.port.integration.DesignatorCompat;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.ClickType;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.world.WorldServer;

public final class ContainerCruiseProgrammer extends Container
{
    /**
     * Temporary one-slot inventory owned by this window only; it is emptied in the close handler.
     */
    private final InventoryBasic input = new InventoryBasic("cruise", false, 1);
    private final EntityPlayer owner;
    private final int missileSlot;
    /**
     * Compared against the held missile on every access check, so the window stops working if that
     * stack is replaced or its build changes.
     */
    private final int checksum;

    public ContainerCruiseProgrammer(InventoryPlayer inv, int missileSlot)
    {
        this.owner = inv.field_70458_d;
        this.missileSlot = missileSlot;
        // The missile must already be in missileSlot when the window is built, since its checksum
        // is read from there.
        this.checksum = CruiseBuild.fromStack(inv.func_70301_a(missileSlot)).checksum();
        func_75146_a(new Slot(input, 0, 16, 108)
        {
            @Override
            public boolean func_75214_a(ItemStack stack)
            {
                return DesignatorCompat.isDesignator(stack);
            }

            public int func_75219_a()
            {
                return 1;
            }
        });
        // Main rows use inventory indices 9 to 35; the hotbar, indices 0 to 8, follows on the last
        // row.
        for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++) addPlayerSlot(inv, x + y * 9 + 9, 78 + x * 18, 174 + y * 18);
        for (int x = 0; x < 9; x++) addPlayerSlot(inv, x, 78 + x * 18, 230);
    }

    private void addPlayerSlot(InventoryPlayer inv, int index, int x, int y)
    {
        // Keep the missile slot visible but impossible to move.
        func_75146_a(new Slot(inv, index, x, y)
        {
            @Override
            public boolean func_82869_a(EntityPlayer player)
            {
                return index != ContainerCruiseProgrammer.this.missileSlot;
            }

            @Override
            public boolean func_75214_a(ItemStack stack)
            {
                return index != ContainerCruiseProgrammer.this.missileSlot;
            }
        });
    }

    public ItemStack getDesignator()
    {
        return this.input.func_70301_a(0);
    }

    public int getMissileSlot()
    {
        return this.missileSlot;
    }

    @Override
    public ItemStack func_184996_a(int slot, int button, ClickType type, EntityPlayer player)
    {
        // A swap click carries a hotbar number in button; this refuses swaps that use the
        // missile's hotbar slot as the number key.
        if (type == ClickType.SWAP && button == this.missileSlot) return ItemStack.field_190927_a;
        return super.func_184996_a(slot, button, type, player);
    }

    @Override
    public boolean func_75145_c(EntityPlayer player)
    {
        ItemStack stack = player.field_71071_by.func_70301_a(this.missileSlot);
        // The window is valid only for the player who opened it. Slot 40 is accepted as it is; any
        // other missile slot must still be the selected hotbar slot.
        return player == this.owner
                && (this.missileSlot == 40 || player.field_71071_by.field_70461_c == this.missileSlot)
                && CruiseBuild.isStore(stack) && CruiseBuild.fromStack(stack).checksum() == this.checksum;
    }

    /**
     * The screen's program button (0): the held missile gets the designator's target (the ground
     * height there when the designator saved none) while this window stays open on the same
     * designator.
     */
    @Override
    public boolean func_75140_a(EntityPlayer player, int id)
    {
        // Programming runs only on the server and only while the window still passes its access
        // check.
        if (id != 0 || !func_75145_c(player) || !(player.field_70170_p instanceof WorldServer)) return false;
        ItemStack designator = getDesignator();
        boolean queued = DesignatorCompat.resolveSavedTarget((WorldServer) player.field_70170_p, designator, Double.NaN,
                () -> func_75145_c(player) && getDesignator() == designator, point -> {
                    CruiseMission mission = new CruiseMission();
                    // When the mission rejects the point, nothing is written and no message is
                    // sent.
                    if (!mission.setTarget(point, player.field_71093_bK)) return;
                    // The missile stack is read again when the callback runs, not at click time.
                    mission.writeToStack(player.field_71071_by.func_70301_a(this.missileSlot));
                    CruiseText.tell(player, "programmer.programmed");
                });
        // This message appears only when no lookup could be queued; a lookup that is queued and
        // later dropped sends nothing.
        if (!queued) CruiseText.tell(player, "programmer.no_target");
        return queued;
    }

    @Override
    public void func_75134_a(EntityPlayer player)
    {
        super.func_75134_a(player);
        // Handled only on the server, so the client's copy of the designator is not returned a
        // second time.
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        ItemStack designator = this.input.func_70304_b(0);
        // When the designator cannot fit in the player's inventory, it is dropped into the world
        // instead.
        if (!designator.func_190926_b() && !player.field_71071_by.func_70441_a(designator))
            player.func_71019_a(designator, false);
    }

    public ItemStack func_82846_b(EntityPlayer player, int index)
    {
        if (index < 0 || index >= this.field_75151_b.size()) return ItemStack.field_190927_a;
        Slot source = this.field_75151_b.get(index);
        // Because the take check is applied first, shift-clicking the missile slot does nothing.
        if (!source.func_82869_a(player) || !source.func_75216_d()) return ItemStack.field_190927_a;
        ItemStack stack = source.func_75211_c();
        ItemStack original = stack.func_77946_l();
        if (index == 0)
        {
            // Moves the designator back into the player slots, hotbar first.
            if (!this.func_75135_a(stack, 1, this.field_75151_b.size(), true)) return ItemStack.field_190927_a;
        }
        else if (this.input.func_191420_l() && DesignatorCompat.isDesignator(stack))
        {
            // Only one designator is taken, and only while the input slot is empty; other items,
            // or a second designator, are refused.
            ItemStack one = stack.func_77979_a(1);
            this.input.func_70299_a(0, one);
        }
        else return ItemStack.field_190927_a;
        if (stack.func_190926_b()) source.func_75215_d(ItemStack.field_190927_a); else source.func_75218_e();
        return original;
    }
}
