// Stand-in for net.minecraft.server.level.ServerPlayer: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private Entity camera = this;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    /** Sets the entity the player's camera follows; null means the player itself. */
    public void m_9213_(Entity camera) {
        this.camera = camera == null ? this : camera;
    }

    /** Host side. */
    public Entity getCamera() {
        return camera;
    }

    /** The id for the next menu this player opens, counting 1 to 100. */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }
}
