/*
 * Sets up a Forge network channel for remote vehicle control and its two message types. The menu
 * calls startRemoteControl on the server, which starts the vehicle's session and tells the client
 * its vehicle id. The client then streams input packets through sendRemoteInput, and each one is
 * applied to the vehicle. An input packet with exit set ends the session, and the server sends a
 * closing message back.
 */
package com.calletec.reforged.network;

import com.calletec.reforged.client.ClientControlEvents;
import com.calletec.reforged.entity.WarVehicleEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class WarTechNetwork {
    /**
     * Client and server accept each other only when both report this same version string.
     */
    private static final String PROTOCOL = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("wartecmod", "control"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();
    /**
     * Message ids are handed out in registration order. Both sides must run register once, in the
     * same order, before any message is sent.
     */
    private static int nextId;

    private WarTechNetwork() {}

    public static void register() {
        CHANNEL.messageBuilder(RemoteControlC2S.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RemoteControlC2S::encode)
                .decoder(RemoteControlC2S::decode)
                .consumerMainThread(RemoteControlC2S::handle)
                .add();
        CHANNEL.messageBuilder(RemoteSessionS2C.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RemoteSessionS2C::encode)
                .decoder(RemoteSessionS2C::decode)
                .consumerMainThread(RemoteSessionS2C::handle)
                .add();
    }

    public static void startRemoteControl(ServerPlayer player, WarVehicleEntity vehicle) {
        // The vehicle's session begins before m_9213_ is called with it. stopRemoteControl
        // reverses this by calling m_9213_ with the player itself.
        vehicle.beginRemoteControl(player);
        player.m_9213_(vehicle);
        // Only this player receives the session start, keyed by the vehicle's entity id.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RemoteSessionS2C(vehicle.m_19879_(), true));
    }

    public static void stopRemoteControl(ServerPlayer player, WarVehicleEntity vehicle) {
        vehicle.endRemoteControl(player);
        player.m_9213_(player);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RemoteSessionS2C(vehicle.m_19879_(), false));
    }

    public static void sendRemoteInput(int entityId, float forward, float strafe, float vertical,
            float yaw, float pitch, boolean fire, boolean flare, boolean exit) {
        // Runs on the client. Axis and angle values pass through unchanged, and the server applies
        // them.
        CHANNEL.sendToServer(new RemoteControlC2S(entityId, forward, strafe, vertical, yaw,
                pitch, fire, flare, exit));
    }

    private record RemoteControlC2S(int entityId, float forward, float strafe, float vertical,
            float yaw, float pitch, boolean fire, boolean flare, boolean exit) {
        private static void encode(RemoteControlC2S packet, FriendlyByteBuf buffer) {
            // Fields are written in a fixed order that decode must read back exactly. Adding or
            // reordering a field means changing both methods.
            buffer.m_130130_(packet.entityId);
            buffer.writeFloat(packet.forward);
            buffer.writeFloat(packet.strafe);
            buffer.writeFloat(packet.vertical);
            buffer.writeFloat(packet.yaw);
            buffer.writeFloat(packet.pitch);
            buffer.writeBoolean(packet.fire);
            buffer.writeBoolean(packet.flare);
            buffer.writeBoolean(packet.exit);
        }

        private static RemoteControlC2S decode(FriendlyByteBuf buffer) {
            return new RemoteControlC2S(buffer.m_130242_(), buffer.readFloat(),
                    buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                    buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean());
        }

        private static void handle(RemoteControlC2S packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            ServerPlayer player = context.getSender();
            // Packets with no sender, or whose id does not resolve to a WarVehicleEntity in the
            // sender's level, are ignored. They are still marked handled.
            if (player != null && player.m_9236_().m_6815_(packet.entityId) instanceof WarVehicleEntity vehicle) {
                // When exit is set, the packet's movement and fire fields are not applied.
                if (packet.exit) stopRemoteControl(player, vehicle);
                else vehicle.applyRemoteControl(player, packet.forward, packet.strafe, packet.vertical,
                        packet.yaw, packet.pitch, packet.fire, packet.flare);
            }
            context.setPacketHandled(true);
        }
    }

    private record RemoteSessionS2C(int entityId, boolean active) {
        private static void encode(RemoteSessionS2C packet, FriendlyByteBuf buffer) {
            // Same field order as decode: the id first, then the active flag.
            buffer.m_130130_(packet.entityId);
            buffer.writeBoolean(packet.active);
        }

        private static RemoteSessionS2C decode(FriendlyByteBuf buffer) {
            return new RemoteSessionS2C(buffer.m_130242_(), buffer.readBoolean());
        }

        private static void handle(RemoteSessionS2C packet, Supplier<NetworkEvent.Context> contextSupplier) {
            // An id of -1 ends the client's remote session
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    ClientControlEvents.setRemoteVehicle(packet.active ? packet.entityId : -1));
            contextSupplier.get().setPacketHandled(true);
        }
    }
}
