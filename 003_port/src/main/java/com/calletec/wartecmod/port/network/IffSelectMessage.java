/*
 * Sends a player's chosen IFF preset from client to server as one byte. On the server, the handler
 * checks the index and maps it to a team name. It stores that name through PlayerTeamPersistence
 * and confirms the choice to the player in chat.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.port.integration.PlayerTeamPersistence;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * The IFF team a player picks in the IFF selector: one of the presets, PERSONAL being the player's
 * own team ("PERSONAL:" + UUID), or -1 for none.
 */
public final class IffSelectMessage implements IMessage {
    public static final String[] PRESETS = {"ALPHA", "BRAVO", "CHARLIE", "DELTA", "ECHO", "PERSONAL"};
    private int preset;

    public IffSelectMessage() { }

    public IffSelectMessage(int preset) {
        this.preset = preset;
    }

    /**
     * readByte sign-extends, so the -1 written for "none" arrives as -1 rather than 255.
     */
    @Override public void fromBytes(ByteBuf buffer) { preset = buffer.readByte(); }

    @Override public void toBytes(ByteBuf buffer) { buffer.writeByte(preset); }

    public static final class Handler implements IMessageHandler<IffSelectMessage, IMessage> {
        @Override public IMessage onMessage(IffSelectMessage message, MessageContext context) {
            EntityPlayerMP player = context.getServerHandler().field_147369_b;
            // The team change is queued onto the player's world thread instead of running on the
            // network thread.
            player.func_71121_q().func_152344_a(() -> {
                // Only -1 through 5 pass; any other index is ignored without a message.
                if (message.preset < -1 || message.preset >= PRESETS.length) return;
                String team = message.preset < 0 ? "" : PRESETS[message.preset];
                // PERSONAL is suffixed with ":" and the player's func_110124_au value. Index -1
                // stores the empty string.
                PlayerTeamPersistence.setPlayerTeam(player, team.equals("PERSONAL") ? team + ":" + player.func_110124_au() : team);
                // An empty team is shown as "-".
                player.func_145747_a(new TextComponentTranslation("calletec.iff.selected", team.isEmpty() ? "-" : team));
            });
            return null;
        }
    }
}
