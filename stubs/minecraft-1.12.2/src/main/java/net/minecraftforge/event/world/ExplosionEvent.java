// Stand-in for the host class net.minecraftforge.event.world.ExplosionEvent: holds only the members this mod calls.
package net.minecraftforge.event.world;

import java.util.List;
import net.minecraft.entity.Entity;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.eventhandler.Event;

/**
 * Forge's explosion events; unlike Forge's, Detonate holds no affected blocks and gives no getter
 * for its entity list.
 */
public class ExplosionEvent extends Event {
    private final World world;
    private final Explosion explosion;

    public ExplosionEvent(World world, Explosion explosion) {
        this.world = world;
        this.explosion = explosion;
    }

    public World getWorld() { return world; }

    public static class Start extends ExplosionEvent {
        public Start(World world, Explosion explosion) { super(world, explosion); }

        @Override public boolean isCancelable() { return true; }
    }

    public static class Detonate extends ExplosionEvent {
        private final List<Entity> entities;

        public Detonate(World world, Explosion explosion, List<Entity> entities) {
            super(world, explosion);
            this.entities = entities;
        }

    }
}
