/*
 * Lets a player use a planning terminal only while the tile is not invalidated and is still at its
 * position in the player's world. The player must also be within 8 blocks of its centre (squared
 * distance 64) and share the terminal's PlanningAccessPolicy scope.
 */
package com.calletec.wartecmod.port.gameplay;

import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;

public class TileEntityPlanningTerminal extends TileEntity {
    public boolean mayUse(EntityPlayer player) {
        return player != null && !func_145837_r() && player.field_70170_p == field_145850_b
                && field_145850_b.func_175625_s(field_174879_c) == this
                && player.func_70092_e(field_174879_c.func_177958_n() + 0.5D,
                field_174879_c.func_177956_o() + 0.5D, field_174879_c.func_177952_p() + 0.5D) <= 64.0D
                && PlanningAccessPolicy.same(PlanningAccessPolicy.scope(player),
                PlanningAccessPolicy.scope(this));
    }
}
