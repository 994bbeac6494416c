// Stand-in for the host interface net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler: holds only the members this mod calls.
package net.minecraftforge.fml.common.network.simpleimpl;

public interface IMessageHandler<REQ extends IMessage, REPLY extends IMessage> {
    REPLY onMessage(REQ message, MessageContext ctx);
}
