// Stand-in for net.minecraftforge.network.NetworkRegistry: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    private NetworkRegistry() {}

    /** Host side: every channel made so far. */
    public static List<SimpleChannel> channels() {
        return List.copyOf(CHANNELS);
    }

    public static final class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version = () -> "";
        private Predicate<String> clientAccepted = accepted -> true;
        private Predicate<String> serverAccepted = accepted -> true;

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> clientAccepted) {
            this.clientAccepted = clientAccepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> serverAccepted) {
            this.serverAccepted = serverAccepted;
            return this;
        }

        public SimpleChannel simpleChannel() {
            SimpleChannel channel = new SimpleChannel(name, version.get(), clientAccepted, serverAccepted);
            // Two channels with the same name are both kept here. Forge instead throws an
            // IllegalArgumentException when a channel name is registered twice.
            CHANNELS.add(channel);
            return channel;
        }
    }
}
