package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.WarTechReforged;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/** Server answer to GarrisonMessage: the garrison screen's data, or the field orders' when Field is set. */
public final class GarrisonSnapshot implements IMessage {
    public NBTTagCompound data;
    public GarrisonSnapshot(){}
    public GarrisonSnapshot(NBTTagCompound data){this.data=data;}

    public void fromBytes(ByteBuf buf){data=ByteBufUtils.readTag(buf);}
    public void toBytes(ByteBuf buf){ByteBufUtils.writeTag(buf,data);}

    public static final class Handler implements IMessageHandler<GarrisonSnapshot,IMessage>{
        public IMessage onMessage(GarrisonSnapshot m, MessageContext ctx){
            // Handed to the client thread, where the screens read it.
            if(m.data!=null)FMLCommonHandler.instance().getWorldThread(ctx.netHandler).func_152344_a(()->WarTechReforged.proxy.acceptGarrisonSnapshot(m.data));
            return null;
        }
    }
}
