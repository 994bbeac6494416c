/*
 * Backs the planning window for either a fixed terminal tile or a mobile command truck entity.
 * When there is no tile, the command field is used instead. The player's planning scope is
 * recorded at open, and every access check requires it to match. A hidden designator slot and the
 * player's 36 slots are all placed off-screen. Actions go only to a command truck, after a
 * server-side mutation check. On close, importSerial is increased and any designator is returned
 * to the player or dropped.
 */
package com.calletec.wartecmod.port.gui;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.gameplay.TileEntityPlanningTerminal;
import com.calletec.wartecmod.port.integration.DesignatorCompat;
import com.calletec.wartecmod.port.planning.CommandCenterService;
import com.calletec.wartecmod.port.planning.CommandCenterState;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Supports both fixed terminals and mobile Command Trucks.
 */
public final class ContainerPlanningTerminal extends Container
{
    public final TileEntityPlanningTerminal tile;
    public final EntityWarTechBase command;
    public final String scope;
    public long lastRequest = -20L, lastMutation = -20L, importSerial;
    public NBTTagCompound importedTarget = new NBTTagCompound();
    public final InventoryBasic designator = new InventoryBasic("planning_target", false, 1);

    public ContainerPlanningTerminal(EntityPlayer player, TileEntityPlanningTerminal tile, EntityWarTechBase command)
    {
        this.tile = tile;
        this.command = command;
        // The scope is fixed at open, so a player whose scope changes later loses access.
        this.scope = PlanningAccessPolicy.scope(player);
        func_75146_a(new Slot(designator, 0, -1000, -1000)
        {
            @Override
            public boolean func_75214_a(ItemStack stack) { return DesignatorCompat.isDesignator(stack); }

            public int func_75219_a() { return 1; }
        });

        // Player inventory slots are placed off-screen and never drawn.
        for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++)
            func_75146_a(new Slot(player.field_71071_by, 9 + y * 9 + x, -1000, -1000));
        for (int x = 0; x < 9; x++) func_75146_a(new Slot(player.field_71071_by, x, -1000, -1000));
    }

    /**
     * A tile position gives the block centre on x and z and the block base on y; a truck gives its
     * entity coordinates.
     */
    public double x() { return tile != null ? tile.func_174877_v().func_177958_n() + 0.5D : command.field_70165_t; }
    public double y() { return tile != null ? tile.func_174877_v().func_177956_o() : command.field_70163_u; }
    public double z() { return tile != null ? tile.func_174877_v().func_177952_p() + 0.5D : command.field_70161_v; }

    @Override
    public boolean func_75145_c(EntityPlayer p)
    {
        if (!PlanningAccessPolicy.same(scope, PlanningAccessPolicy.scope(p))) return false;
        if (tile != null) return tile.mayUse(p);
        // 1024.0 is a squared distance, which means a reach of 32 blocks to the truck. The truck's
        // own scope must also still match.
        return command != null && !command.field_70128_L && command.field_70170_p == p.field_70170_p
                && command.getProfile() == WarTechEntityProfile.COMMAND_TRUCK
                && p.func_70068_e(command) <= 1024.0D
                && PlanningAccessPolicy.same(scope, PlanningAccessPolicy.scope(command));
    }

    public boolean func_75140_a(EntityPlayer player, int action)
    {
        // A fixed terminal, which has no command entity, accepts no actions here.
        if (!func_75145_c(player) || command == null) return false;
        if (!player.field_70170_p.field_72995_K && player instanceof EntityPlayerMP)
        {
            CommandCenterState state = CommandCenterService.ensure((EntityPlayerMP)player, this);
            // On the server, the command center state must allow this player the drive mutation
            // before any action runs.
            if (!CommandCenterService.mayMutate(state, player.func_110124_au(), "drive")) return false;
        }
        if (action == 92)
        {
            // Action 92 opens another GUI for the same truck and passes the truck's entity id as
            // the x argument.
            player.openGui(WarTechReforged.instance, 72,
                    player.field_70170_p, command.func_145782_y(), 0, 0);
            return true;
        }
        // Only actions 90 and 91 are forwarded to the truck; any other id returns false.
        return (action == 90 || action == 91) && command.handleLegacyGuiAction(action, player);
    }

    @Override
    public void func_75134_a(EntityPlayer player)
    {
        super.func_75134_a(player);
        importSerial++;
        if (!player.field_70170_p.field_72995_K)
        {
            // Server only, so the designator is handed back once; it is dropped if the inventory
            // is full.
            ItemStack target = designator.func_70304_b(0);
            if (!target.func_190926_b() && !player.field_71071_by.func_70441_a(target))
                player.func_71019_a(target, false);
        }
    }

    public ItemStack func_82846_b(EntityPlayer player, int index)
    {
        if (!func_75145_c(player)) return ItemStack.field_190927_a;
        if (index < 0 || index >= this.field_75151_b.size()) return ItemStack.field_190927_a;
        Slot slot = this.field_75151_b.get(index);
        if (!slot.func_75216_d()) return ItemStack.field_190927_a;
        ItemStack stack = slot.func_75211_c(),
                result = stack.func_77946_l();
        if (index == 0)
        {
            // Range 1 to 37 covers the 36 player slots, filled from the hotbar end first.
            if (!this.func_75135_a(stack, 1, 37, true)) return ItemStack.field_190927_a;
        }
        else if (DesignatorCompat.isDesignator(stack)) { if (!this.func_75135_a(stack, 0, 1, false)) return ItemStack.field_190927_a; }
        else return ItemStack.field_190927_a;
        if (stack.func_190926_b()) slot.func_75215_d(ItemStack.field_190927_a);
        else slot.func_75218_e();
        return result;
    }
}
