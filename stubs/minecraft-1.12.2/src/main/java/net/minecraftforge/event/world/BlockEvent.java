// Stand-in for the host class net.minecraftforge.event.world.BlockEvent: holds only the members this mod calls.
package net.minecraftforge.event.world;

import java.util.List;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.fml.common.eventhandler.Event;

/**
 * Forge's block events cut down to world, position and state; unlike Forge's, a break here has no
 * experience to drop, and a multi-place stores its snapshot list with no getter, so handlers reach
 * only the first snapshot.
 */
public class BlockEvent extends Event {
    private final World world;
    private final BlockPos pos;
    private final IBlockState state;

    public BlockEvent(World world, BlockPos pos, IBlockState state) {
        this.world = world;
        this.pos = pos;
        this.state = state;
    }

    public World getWorld() { return world; }
    public BlockPos getPos() { return pos; }
    public IBlockState getState() { return state; }
    @Override public boolean isCancelable() { return true; }

    public static class BreakEvent extends BlockEvent {
        private final EntityPlayer player;

        public BreakEvent(World world, BlockPos pos, IBlockState state, EntityPlayer player) {
            super(world, pos, state);
            this.player = player;
        }

        public EntityPlayer getPlayer() { return player; }
    }

    public static class PlaceEvent extends BlockEvent {
        private final EntityPlayer player;
        private final IBlockState placedAgainst;
        private final EnumHand hand;
        private final BlockSnapshot snapshot;

        public PlaceEvent(BlockSnapshot snapshot, IBlockState placedAgainst, EntityPlayer player, EnumHand hand) {
            super(snapshot.getWorld(), snapshot.getPos(), snapshot.getCurrentBlock());
            this.snapshot = snapshot;
            this.placedAgainst = placedAgainst;
            this.player = player;
            this.hand = hand;
        }

        public EntityPlayer getPlayer() { return player; }
        public BlockSnapshot getBlockSnapshot() { return snapshot; }
        public EnumHand getHand() { return hand; }
    }

    public static class MultiPlaceEvent extends PlaceEvent {
        private final List<BlockSnapshot> blockSnapshots;

        public MultiPlaceEvent(List<BlockSnapshot> blockSnapshots, IBlockState placedAgainst, EntityPlayer player, EnumHand hand) {
            super(blockSnapshots.get(0), placedAgainst, player, hand);
            this.blockSnapshots = blockSnapshots;
        }

    }
}
