/*
 * Carries a client's options request to the server and applies it there. An action of 0 only asks
 * for the current state. An action of 1 tries to set the crew requirement, guarded by a per-player
 * tick rate limit. After handling, the sender always receives a WarTechOptionsState echoing its
 * serial. When the revision changed, every other player also gets a state with serial -1 and error
 * 0.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.port.garrison.WarTechOptions;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/** Client request for the world options, optionally changing whether crews are required. */
public final class WarTechOptionsRequest implements IMessage {
	/**
	 * Byte 1 for action, 4 for revision, 1 for the flag, 4 for the serial.
	 */
	private static final int SIZE = 10;
	private static final int ACTION_SET_CREW_REQUIRED = 1;

	public int action;
	public int revision;
	public boolean required;
	public int serial;
	public boolean valid;

	public WarTechOptionsRequest() {
	}

	public WarTechOptionsRequest(int action, int revision, boolean required, int serial) {
		this.action = action;
		this.revision = revision;
		this.required = required;
		this.serial = serial;
		this.valid = true;
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		// Any payload not exactly SIZE bytes is consumed and marked invalid rather than partly
		// read.
		valid = buf.readableBytes() == SIZE;

		if (!valid) {
			buf.skipBytes(buf.readableBytes());
			return;
		}

		action = buf.readUnsignedByte();
		revision = buf.readInt();
		required = buf.readBoolean();
		serial = buf.readInt();
		// Unknown actions or negative revisions stay decoded but invalid, so handle ignores them.
		valid = action <= ACTION_SET_CREW_REQUIRED && revision >= 0;
	}

	@Override
	public void toBytes(ByteBuf buf) {
		buf.writeByte(action).writeInt(revision).writeBoolean(required).writeInt(serial);
	}

	public static final class Handler implements IMessageHandler<WarTechOptionsRequest, IMessage> {
		@Override
		public IMessage onMessage(WarTechOptionsRequest message, MessageContext ctx) {
			EntityPlayerMP sender = ctx.getServerHandler().field_147369_b;
			// No work is done here; a lambda calling handle is passed to the call made on the
			// sender's world, and no reply message is returned directly.
			sender.func_71121_q().func_152344_a(() -> handle(sender, message));
			return null;
		}
	}

	public static void handle(EntityPlayerMP sender, WarTechOptionsRequest message) {
		// Invalid messages and senders failing either field check get no reply at all.
		if (!message.valid || sender.field_70128_L || sender.field_71135_a == null) return;
		WarTechOptions options = WarTechOptions.get(sender.field_70170_p);
		int error = 0;
		int previous = options.revision();

		if (message.action == ACTION_SET_CREW_REQUIRED) {
			// Timing is read from the first world of the server, so the limit is shared across
			// dimensions.
			long now = sender.func_184102_h().func_71218_a(0).func_82737_E();
			long next = sender.getEntityData().func_74763_f("WarTechOptionsNext");

			// Rate limit: one change per player every 4 ticks
			if (now < next) error = 3;
			else {
				sender.getEntityData().func_74772_a("WarTechOptionsNext", now + 4L);
				error = options.change(sender, message.revision, message.required);
			}
		}

		// Comparing revisions around the change means other players are only notified when change
		// actually altered the options.
		if (options.revision() != previous) {
			for (EntityPlayerMP player : sender.func_184102_h().func_184103_al().func_181057_v()) {
				if (player != sender) {
					WarTechNetwork.CHANNEL.sendTo(new WarTechOptionsState(options, WarTechOptions.mayEdit(player), 0, -1), player);
				}
			}
		}

		// The echoed serial lets the client match this reply to its request.
		WarTechNetwork.CHANNEL.sendTo(new WarTechOptionsState(options, WarTechOptions.mayEdit(sender), error, message.serial), sender);
	}
}
