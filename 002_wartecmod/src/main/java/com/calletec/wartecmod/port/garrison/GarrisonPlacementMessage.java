/*
 * Carries placement requests from client to server and placement replies back, both as one NBT
 * compound. The server handler runs GarrisonPlacement.handle on the server thread and sends its
 * result to the same player. The client handler passes the reply to the proxy.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class GarrisonPlacementMessage implements IMessage {
    public NBTTagCompound data;
    public GarrisonPlacementMessage() {}
    public GarrisonPlacementMessage(NBTTagCompound nbt){data=nbt;}
    /**
     * Payloads over 24000 readable bytes are drained unread, leaving data null, which the server
     * handler then skips.
     */
    public void toBytes(ByteBuf buf){ByteBufUtils.writeTag(buf,data);} public void fromBytes(ByteBuf buf){if(buf.readableBytes()>24000){buf.skipBytes(buf.readableBytes());return;}data=ByteBufUtils.readTag(buf);}
    public static final class Client implements IMessageHandler<GarrisonPlacementMessage,IMessage>{public IMessage onMessage(GarrisonPlacementMessage m,MessageContext x){WarTechReforged.proxy.acceptGarrisonPlacement(m.data);return null;}}
    /**
     * Returning null sends no direct reply, so the answer goes out as a separate message.
     */
    public static final class Server implements IMessageHandler<GarrisonPlacementMessage,IMessage>{public IMessage onMessage(GarrisonPlacementMessage m,MessageContext x){EntityPlayerMP p=x.getServerHandler().field_147369_b;p.func_71121_q().func_152344_a(()->{if(m.data!=null)WarTechNetwork.CHANNEL.sendTo(new GarrisonPlacementMessage(GarrisonPlacement.handle(p,m.data)),p);});return null;}}
}
