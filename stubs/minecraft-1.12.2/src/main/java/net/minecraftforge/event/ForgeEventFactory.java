// Stand-in for the host class net.minecraftforge.event.ForgeEventFactory: holds only the members this mod calls.
package net.minecraftforge.event;

import java.util.List;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.ExplosionEvent;

/**
 * getMobGriefingEvent ignores its world and entity and fires no event, where Forge posts an
 * EntityMobGriefingEvent and otherwise reads the game rule.
 */
public final class ForgeEventFactory {
    private ForgeEventFactory() {}

    /** The mobGriefing game rule, which is on. */
    public static boolean getMobGriefingEvent(World world, Entity entity) { return true; }

    public static boolean onExplosionStart(World world, Explosion explosion) { return MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(world, explosion)); }

    public static void onExplosionDetonate(World world, Explosion explosion, List<Entity> list, double diameter) { MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(world, explosion, list)); }

    public static BlockEvent.PlaceEvent onPlayerBlockPlace(EntityPlayer player, BlockSnapshot snapshot, EnumFacing direction, EnumHand hand) {
        BlockEvent.PlaceEvent event = new BlockEvent.PlaceEvent(snapshot, player.field_70170_p.func_180495_p(snapshot.getPos().func_177972_a(direction.func_176734_d())), player, hand);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }
}
