/*
 * Decides whom garrison NPCs treat as friendly, and who may order them or manage a command centre.
 * Friendliness comes from sharing a planning scope or from the network team check. Order rights
 * come from a non-observer command centre role in the player's own scope, or from
 * MilitaryOrganization.canOrder for the NPC's unit. Managing needs the COMMANDER role. establish
 * makes the first player on an empty command centre its commander. admitted also accepts a valid
 * pass item.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.planning.CommandCenterState;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

public final class GarrisonAccess
{
    private GarrisonAccess()
    {
    }

    /**
     * A null target is never friendly. NPCs and players count as friendly when they share the
     * NPC's scope, otherwise only the team check decides. Any other entity gets only the team
     * check.
     */
    public static boolean friendly(EntityGarrisonNpc npc, Entity target)
    {
        if (target == null)
            return false;
        if (target instanceof EntityGarrisonNpc)
            return PlanningAccessPolicy.same(npc.scope(), ((EntityGarrisonNpc) target).scope())
                || NetworkTeamHelper.isFriendly(npc.getOwnerTeam(), target);
        if (target instanceof EntityPlayer)
            return PlanningAccessPolicy.same(npc.scope(),
                PlanningAccessPolicy.scope((EntityPlayer) target))
                || NetworkTeamHelper.isFriendly(npc.getOwnerTeam(), target);
        return NetworkTeamHelper.isFriendly(npc.getOwnerTeam(), target);
    }

    /**
     * Spectators and players from another scope are refused. Otherwise the scope's command state
     * must exist and give the player a role other than OBSERVER.
     */
    public static boolean mayOrder(EntityPlayer player, String scope)
    {
        if (player == null || player.func_175149_v()
                || !PlanningAccessPolicy.same(scope, PlanningAccessPolicy.scope(player)))
            return false;
        CommandCenterState state = PlanningWorldData.get(player.field_70170_p).command(scope);
        return state != null
            && state.role(player.func_110124_au()) != CommandCenterState.Role.OBSERVER;
    }

    /**
     * The player must share the NPC's scope. Then either a command centre role suffices, or the
     * organization must allow ordering the unit the NPC belongs to.
     */
    public static boolean mayOrder(EntityPlayer player, EntityGarrisonNpc npc)
    {
        return player != null && !player.func_175149_v()
            && PlanningAccessPolicy.same(PlanningAccessPolicy.scope(player), npc.scope())
            && (mayOrder(player, npc.scope()) || MilitaryOrganization
                .get(npc.field_70170_p).canOrder(player,
                    MilitaryOrganization.get(npc.field_70170_p).member(npc.func_110124_au())));
    }

    /**
     * Only the COMMANDER role may manage, with the same spectator and scope checks as mayOrder.
     */
    public static boolean manage(EntityPlayer player, String scope)
    {
        if (player == null || player.func_175149_v()
                || !PlanningAccessPolicy.same(scope, PlanningAccessPolicy.scope(player)))
            return false;
        CommandCenterState c = PlanningWorldData.get(player.field_70170_p).command(scope);
        return c != null && c.role(player.func_110124_au()) == CommandCenterState.Role.COMMANDER;
    }

    /**
     * Only acts when the player's command state exists and has no roles yet, so the first caller
     * becomes commander and later calls change nothing.
     */
    public static void establish(EntityPlayer player)
    {
        PlanningWorldData d = PlanningWorldData.get(player.field_70170_p);
        CommandCenterState state = d.command(PlanningAccessPolicy.scope(player));
        if (state != null && state.roles.isEmpty())
        {
            state.roles.put(player.func_110124_au(), CommandCenterState.Role.COMMANDER);
            ++state.revision;
            d.func_76185_a();
        }
    }

    /**
     * Beyond friendliness, this scans every inventory slot for a PASS item that carries a tag. The
     * Permit id must be valid in GarrisonData for this NPC's scope, this player and the current
     * world time. The first valid pass admits the player.
     */
    public static boolean admitted(EntityGarrisonNpc npc, EntityPlayer player)
    {
        if (friendly(npc, player))
            return true;
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); ++i)
        {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack.func_77973_b() != GarrisonContent.PASS || !stack.func_77942_o())
                continue;
            NBTTagCompound n = stack.func_77978_p();
            if (n.func_186855_b("Permit") && GarrisonData.get(npc.field_70170_p).valid(
                    n.func_186857_a("Permit"), npc.scope(), player.func_110124_au(),
                    npc.field_70170_p.func_82737_E()))
                return true;
        }
        return false;
    }

    /**
     * WarTech entities match by scope, and tile entities by their stored GarrisonScope string. Any
     * other holder, null included, returns false.
     */
    public static boolean ownsInventory(EntityGarrisonNpc npc, Object holder)
    {
        if (holder instanceof EntityWarTechBase)
            return PlanningAccessPolicy.same(npc.scope(),
                PlanningAccessPolicy.scope((EntityWarTechBase) holder));
        if (holder instanceof TileEntity)
        {
            final TileEntity tile = (TileEntity) holder;
            return tile.getTileData().func_74779_i("GarrisonScope").equals(npc.scope());
        }
        return false;
    }
}
