// Stand-in for net.minecraft.client.multiplayer.ClientLevel: the mod only reads it through Minecraft.f_91073_.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The client's view of a server level in the same process: same blocks and entities, f_46443_ = true. */
public class ClientLevel extends Level {
    public ClientLevel(ServerLevel server) {
        super(server);
        server.setClientView(this);
    }
}
