// Stand-in for net.minecraftforge.network.simple.SimpleChannel: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Messages by id. Sending writes the id and the message through its encoder into a byte buffer;
 * the receiving side reads the id back, decodes a fresh message and hands it to the handler.
 * Client and server run in one process: the client's player is the server player it is connected as.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();
    private final Map<Class<?>, MessageBuilder<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Sends to the target player's client; only the client in this process receives anything. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        FriendlyByteBuf buffer = encode(message, NetworkDirection.PLAY_TO_CLIENT);
        Minecraft client = Minecraft.m_91087_();
        if (client != null && client.f_91074_ == target.getTarget() && clientAccepted.test(version)) {
            receive(buffer, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    /** Sends from the client in this process to the server, as its player. */
    public <M> void sendToServer(M message) {
        FriendlyByteBuf buffer = encode(message, NetworkDirection.PLAY_TO_SERVER);
        Minecraft client = Minecraft.m_91087_();
        if (client == null || !(client.f_91074_ instanceof ServerPlayer sender)) throw new IllegalStateException("No client connected to send " + name);
        if (serverAccepted.test(version)) receive(buffer, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** Host side. */
    public ResourceLocation getName() {
        return name;
    }

    /** Host side: the registered messages by id, as "id Type DIRECTION". */
    public List<String> getMessages() {
        return new TreeMap<>(byId).entrySet().stream()
                .map(entry -> entry.getKey() + " " + entry.getValue().type.getSimpleName() + " " + entry.getValue().direction)
                .toList();
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message, NetworkDirection direction) {
        MessageBuilder<M> builder = (MessageBuilder<M>) byType.get(message.getClass());
        if (builder == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        if (builder.direction != direction) throw new IllegalStateException(message.getClass() + " may only be sent " + builder.direction);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.m_130130_(builder.id);
        builder.encoder.accept(message, buffer);
        return buffer;
    }

    private void receive(FriendlyByteBuf buffer, NetworkDirection direction, @Nullable ServerPlayer sender) {
        MessageBuilder<?> builder = byId.get(buffer.m_130242_());
        handle(builder, buffer, new NetworkEvent.Context(direction, sender));
    }

    private static <M> void handle(MessageBuilder<M> builder, FriendlyByteBuf buffer, NetworkEvent.Context context) {
        M message = builder.decoder.apply(buffer);
        builder.consumer.accept(message, () -> context);
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler; this process has one thread, so it always runs on the main thread. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (channel.byId.containsKey(id)) throw new IllegalStateException("Duplicate message id " + id + " on " + channel.name);
            channel.byId.put(id, this);
            channel.byType.put(type, this);
        }
    }
}
