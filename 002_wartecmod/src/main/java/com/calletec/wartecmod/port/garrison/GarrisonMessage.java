/*
 * Client-to-server request carrying an NBT compound for the garrison screens. The handler runs the
 * request on the server thread and answers the same player with a GarrisonSnapshot. Field requests
 * go to FieldCommand, and others go to GarrisonService while the player has a GarrisonContainer
 * open.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.network.WarTechNetwork;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class GarrisonMessage implements IMessage {
    public NBTTagCompound data;
    public GarrisonMessage(){}
    public GarrisonMessage(NBTTagCompound data){this.data=data;}

    public void fromBytes(ByteBuf buf){
        // Oversized payloads are drained unread, which leaves data null so the handler ignores
        // them.
        if(buf.readableBytes()>12000){
            buf.skipBytes(buf.readableBytes());
            return;
        }
        data=ByteBufUtils.readTag(buf);
    }
    public void toBytes(ByteBuf buf){ByteBufUtils.writeTag(buf,data);}

    public static final class Handler implements IMessageHandler<GarrisonMessage,IMessage>{
        public IMessage onMessage(GarrisonMessage m, MessageContext ctx){
            EntityPlayerMP p=ctx.getServerHandler().field_147369_b;
            p.func_71121_q().func_152344_a(()->{
                // The Field flag routes to field commands, which need no open container and always
                // get a reply.
                if(m.data!=null&&m.data.func_74767_n("Field")){
                    WarTechNetwork.CHANNEL.sendTo(new GarrisonSnapshot(FieldCommand.handle(p,m.data)),p);
                    return;
                }
                if(m.data!=null&&p.field_71070_bA instanceof GarrisonContainer){
                    NBTTagCompound result=GarrisonService.handle(p,(GarrisonContainer)p.field_71070_bA,m.data);
                    // A null result from the service means no snapshot is sent.
                    if(result!=null)WarTechNetwork.CHANNEL.sendTo(new GarrisonSnapshot(result),p);
                }
            });
            return null;
        }
    }
}
