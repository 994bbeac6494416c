// Stand-in for the host class net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper: holds only the members this mod calls.
// Every message is written with its toBytes behind its discriminator byte; the receiving side reads the
// discriminator, builds a fresh message with fromBytes and calls the handler registered for that side.
// A reply goes back the same way. The client side is the one in this process (Minecraft.func_71410_x()), for
// the player with the same UUID; messages to other players have nobody to receive them.
package net.minecraftforge.fml.common.network.simpleimpl;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.relauncher.Side;

public class SimpleNetworkWrapper {
    private static final class Registration {
        final int discriminator;
        final Class<? extends IMessage> type;
        final IMessageHandler<IMessage, ? extends IMessage> handler;
        final Side side;

        Registration(int discriminator, Class<? extends IMessage> type, IMessageHandler<IMessage, ? extends IMessage> handler, Side side) {
            this.discriminator = discriminator;
            this.type = type;
            this.handler = handler;
            this.side = side;
        }
    }

    private final String name;
    private final Map<Class<?>, Integer> discriminators = new HashMap<>();
    private final Map<Integer, Class<? extends IMessage>> types = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public SimpleNetworkWrapper(String name) { this.name = name; }

    public String getName() { return name; }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(Class<? extends IMessageHandler<REQ, REPLY>> handlerType, Class<REQ> messageType, int discriminator, Side side) {
        try {
            java.lang.reflect.Constructor<? extends IMessageHandler<REQ, REPLY>> ctor = handlerType.getDeclaredConstructor();
            // Forge makes the handler with Class.newInstance, which fails on a constructor it
            // cannot access; setAccessible lets this stub use a private one.
            ctor.setAccessible(true);
            registerMessage(ctor.newInstance(), messageType, discriminator, side);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(IMessageHandler<? super REQ, ? extends REPLY> handler, Class<REQ> messageType, int discriminator, Side side) {
        Class<? extends IMessage> known = types.get(discriminator);
        // Forge's codec overwrites the type mapped to a reused discriminator without complaint;
        // this stub throws.
        if (known != null && known != messageType) throw new IllegalArgumentException("Discriminator " + discriminator + " is already used by " + known);
        for (Registration r : registrations)
            if (r.type == messageType && r.side == side) throw new IllegalArgumentException(messageType + " already has a handler on side " + side);
        types.put(discriminator, messageType);
        discriminators.put(messageType, discriminator);
        registrations.add(new Registration(discriminator, messageType, (IMessageHandler<IMessage, ? extends IMessage>) handler, side));
    }

    /** Every registration as "discriminator message -> side handler", in order. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (Registration r : registrations) lines.add(r.discriminator + " " + r.type.getName() + " -> " + r.side + " " + r.handler.getClass().getName());
        return lines;
    }

    private ByteBuf encode(IMessage message) {
        Integer d = discriminators.get(message.getClass());
        if (d == null) throw new IllegalArgumentException("Undefined message for discriminator: " + message.getClass().getName() + " in channel " + name);
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(d);
        message.toBytes(buf);
        return buf;
    }

    private void receive(ByteBuf buf, Side side, MessageContext context) {
        int d = buf.readUnsignedByte();
        Class<? extends IMessage> type = types.get(d);
        if (type == null) throw new IllegalStateException("Undefined discriminator " + d + " in channel " + name);
        Registration handler = null;
        for (Registration r : registrations) if (r.discriminator == d && r.side == side) handler = r;
        if (handler == null) throw new IllegalStateException("No handler for " + type.getName() + " on side " + side + " in channel " + name);
        IMessage message;
        try {
            java.lang.reflect.Constructor<? extends IMessage> ctor = type.getDeclaredConstructor();
            // As with handlers, Forge builds the message with Class.newInstance, which needs a
            // constructor it can access; this stub also uses private ones.
            ctor.setAccessible(true);
            message = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot make " + type.getName(), e);
        }
        message.fromBytes(buf);
        // Forge calls onMessage on a network thread once the packet arrives; here it runs at once
        // on the sender's thread, before the send call returns.
        IMessage reply = handler.handler.onMessage(message, context);
        if (reply == null) return;
        if (side == Side.SERVER) sendTo(reply, ((net.minecraft.network.NetHandlerPlayServer) context.netHandler).field_147369_b);
        else sendToServer(reply);
    }

    public void sendToServer(IMessage message) {
        ByteBuf buf = encode(message);
        EntityPlayerMP player = NetworkRegistry.serverPlayerOfClient();
        if (player != null) receive(buf, Side.SERVER, new MessageContext(player.field_71135_a, Side.SERVER));
    }

    public void sendTo(IMessage message, EntityPlayerMP player) {
        ByteBuf buf = encode(message);
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71439_g != null && mc.field_71439_g.func_110124_au().equals(player.func_110124_au()))
            receive(buf, Side.CLIENT, new MessageContext(mc.func_147114_u(), Side.CLIENT));
    }

    public void sendToAllAround(IMessage message, NetworkRegistry.TargetPoint point) {
        for (EntityPlayerMP p : NetworkRegistry.serverPlayers())
            if (p.field_71093_bK == point.dimension && p.func_70092_e(point.x, point.y, point.z) < point.range * point.range) sendTo(message, p);
    }

}
