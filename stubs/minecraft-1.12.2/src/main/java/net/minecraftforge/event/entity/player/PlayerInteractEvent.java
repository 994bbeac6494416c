// Stand-in for the host class net.minecraftforge.event.entity.player.PlayerInteractEvent: holds only the members this mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.eventhandler.Event;

/**
 * Forge's interaction event cut down to player, hand, position and face; unlike Forge's,
 * LeftClickBlock has no hit vector and no use-item or use-block results.
 */
public class PlayerInteractEvent extends Event {
    private final EntityPlayer player;
    private final EnumHand hand;
    private final BlockPos pos;
    private final EnumFacing face;

    public PlayerInteractEvent(EntityPlayer player, EnumHand hand, BlockPos pos, EnumFacing face) {
        this.player = player;
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public EntityPlayer getEntityPlayer() { return player; }
    public EnumHand getHand() { return hand; }
    public ItemStack getItemStack() { return player.func_184586_b(hand); }
    public BlockPos getPos() { return pos; }
    public World getWorld() { return player.field_70170_p; }
    @Override public boolean isCancelable() { return true; }

    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(EntityPlayer player, BlockPos pos, EnumFacing face) { super(player, EnumHand.MAIN_HAND, pos, face); }
    }
}
