// Stand-in for net.minecraftforge.network.PacketDistributor: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/** Who a server message goes to. */
public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {}

    public PacketTarget with(Supplier<T> target) {
        return new PacketTarget(target.get());
    }

    public static final class PacketTarget {
        private final Object target;

        private PacketTarget(Object target) {
            this.target = target;
        }

        /** Host side: the player the message is for. */
        public Object getTarget() {
            return target;
        }
    }
}
