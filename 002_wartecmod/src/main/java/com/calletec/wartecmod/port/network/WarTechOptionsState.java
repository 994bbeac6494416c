/*
 * Carries the server's world options to one client together with that client's edit permission. It
 * also carries an error code and the serial of the request it answers. The handler forwards only
 * valid messages to the proxy.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.garrison.WarTechOptions;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/** Authoritative server copy of world options and the recipient's current mutation permission. */
public final class WarTechOptionsState implements IMessage {
	/**
	 * 4 bytes revision, 1 required, 1 mayEdit, 1 error, 4 serial.
	 */
	private static final int SIZE = 11;

	public int revision;
	public boolean required;
	public boolean mayEdit;
	public int error;
	public int serial;
	public boolean valid;

	public WarTechOptionsState() {
	}

	public WarTechOptionsState(WarTechOptions options, boolean mayEdit, int error, int serial) {
		this.revision = options.revision();
		this.required = options.crewRequired();
		this.mayEdit = mayEdit;
		this.error = error;
		this.serial = serial;
		this.valid = true;
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		valid = buf.readableBytes() == SIZE;

		if (!valid) {
			buf.skipBytes(buf.readableBytes());
			return;
		}

		revision = buf.readInt();
		required = buf.readBoolean();
		mayEdit = buf.readBoolean();
		// Error travels as one unsigned byte, so only 0 to 255 survive the trip.
		error = buf.readUnsignedByte();
		serial = buf.readInt();
		// Codes above 3 are rejected; 3 is the rate-limit code the request handler sends.
		valid = revision >= 0 && error <= 3;
	}

	@Override
	public void toBytes(ByteBuf buf) {
		buf.writeInt(revision).writeBoolean(required).writeBoolean(mayEdit).writeByte(error).writeInt(serial);
	}

	public static final class Handler implements IMessageHandler<WarTechOptionsState, IMessage> {
		@Override
		public IMessage onMessage(WarTechOptionsState message, MessageContext ctx) {
			if (message.valid) WarTechReforged.proxy.acceptModOptions(message);
			return null;
		}
	}
}
