/*
 * Carries a player's weapon input from client to server and applies it to the held item. The
 * message serialises a weapon id, hotbar slot, rising sequence number, command code and flag bits
 * in a fixed 23-byte layout. Handler defers handle to a scheduled task instead of running it on
 * the network thread. handle checks the packet against the held stack and per-player data. It then
 * either records trigger and aim state (command 0) or dispatches one rate-limited action to
 * InfantryWeapons, InfantryAttachments, SupportWeapons or InfantryContent.
 */
package com.calletec.wartecmod.port.infantry;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class InfantryAction implements IMessage {
    public UUID weapon;
    public int slot;
    public int sequence;
    public int command;
    public int flags;

    public InfantryAction() {}

    public InfantryAction(UUID weapon, int slot, int sequence, int command, int flags) {
        this.weapon = weapon;
        this.slot = slot;
        this.sequence = sequence;
        this.command = command;
        this.flags = flags;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The layout is 16 bytes of id, 4 of sequence, and one byte each for slot, command and
        // flags, matching the 23-byte check in fromBytes. Slot, command and flags keep only their
        // low 8 bits.
        buf.writeLong(weapon.getMostSignificantBits());
        buf.writeLong(weapon.getLeastSignificantBits());
        buf.writeInt(sequence);
        buf.writeByte(slot);
        buf.writeByte(command);
        buf.writeByte(flags);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Malformed packets are drained and leave weapon null, which handle rejects.
        if (buf.readableBytes() != 23) {
            buf.skipBytes(buf.readableBytes());
            return;
        }
        weapon = new UUID(buf.readLong(), buf.readLong());
        sequence = buf.readInt();
        // Unsigned reads keep these in 0..255, so the range checks in handle need no lower bound.
        slot = buf.readUnsignedByte();
        command = buf.readUnsignedByte();
        flags = buf.readUnsignedByte();
    }

    public static void handle(EntityPlayerMP player, InfantryAction message) {
        // Bails out unless slot equals the inventory field field_70461_c, the sequence is
        // positive, command is 0..13 and flags fit in two bits. Two player-state checks must also
        // pass.
        if (message.weapon == null || message.slot != player.field_71071_by.field_70461_c
                || message.sequence < 1 || message.command > 13 || message.flags > 3
                || player.field_70128_L || player.func_175149_v()) return;
        ItemStack stack = player.func_184614_ca();
        boolean magazine = InfantryContent.magazineItem(stack);
        // Magazines accept only command 12 with no flags; weapons accept every command except 12.
        if (magazine ? message.command != 12 || message.flags != 0
                : !InfantryContent.weapon(stack) || message.command == 12) return;
        NBTTagCompound weapon = InfantryWeapons.state(stack);
        NBTTagCompound data = player.getEntityData();
        // Reject packets for another weapon, replayed sequences and implausible jumps.
        if (!message.weapon.equals(weapon.func_186857_a("Id")) || (data.func_74764_b("InfantrySeq")
                && (message.sequence <= data.func_74762_e("InfantrySeq")
                || message.sequence - (long) data.func_74762_e("InfantrySeq") > 10000L))) return;
        // The sequence is stored before dispatch, so a packet later dropped by the rate limit or a
        // state check still uses up its number. The long cast in the jump check above avoids int
        // overflow.
        data.func_74768_a("InfantrySeq", message.sequence);
        long time = player.field_70170_p.func_82737_E();
        if (message.command == 0) {
            // A trigger stamp that hasn't expired, for the same weapon, means the button was
            // already held. This stops a semi-automatic shot from repeating on every packet.
            boolean sameHeldTrigger = data.func_74763_f("InfantryTrigger") >= time
                    && message.weapon.equals(data.func_186857_a("InfantryWeapon"));
            data.func_186854_a("InfantryWeapon", message.weapon);
            // Bit 1 is the trigger and bit 2 is aim. Each stamp lasts 10 ticks, so the client must
            // resend while holding or the state lapses; -1 clears it.
            data.func_74772_a("InfantryTrigger", (message.flags & 1) != 0 ? time + 10L : -1L);
            data.func_74772_a("InfantryAds", (message.flags & 2) != 0 ? time + 10L : -1L);
            // A shot fires here only on a fresh press, for a weapon not in Auto mode, when the
            // player's two container fields match and one more player check passes.
            if ((message.flags & 1) != 0 && !sameHeldTrigger && !weapon.func_74767_n("Auto")
                    && player.field_71070_bA == player.field_71069_bz && !player.func_70051_ag())
                InfantryWeapons.fire(player, stack, player.func_70040_Z(), (message.flags & 2) != 0);
            return;
        }
        // Every non-zero command is limited to one per 4 ticks per player and is ignored while
        // those container fields differ.
        if (player.field_71070_bA != player.field_71069_bz
                || time - data.func_74763_f("InfantryActionAt") < 4) return;
        data.func_74772_a("InfantryActionAt", time);
        if (magazine) {
            InfantryContent.loadMagazine(player, stack);
        } else if (message.command == 13) {
            if (message.flags == 0) SupportWeapons.toggleIff(player, stack);
        } else if (message.command >= 7) {
            // Commands 7 to 11 map to attachment categories 0 to 4, with flags as the value;
            // supports rejects a flags value of 3.
            InfantryAttachments.apply(player, stack, message.command - 7, message.flags);
        } else {
            if (message.command == 1 && !InfantryWeapons.reload(player, player.field_71071_by, stack))
                player.func_146105_b(new TextComponentTranslation("infantry.no_magazine", new Object[0]), true);
            // Toggling Auto is refused while the weapon is busy, and it broadcasts event 5 with
            // the current Shots count.
            if (message.command == 2 && Arsenal.automatic(stack) && !InfantryWeapons.busy(stack)) {
                weapon.func_74757_a("Auto", !weapon.func_74767_n("Auto"));
                InfantryEvents.broadcast(player, 5, weapon.func_74762_e("Shots"));
            }
            if (message.command == 6) InfantryWeapons.bipod(player, stack);
            if (message.command == 3) InfantryWeapons.inspect(player, stack);
            if (message.command == 4) InfantryWeapons.cancel(player, player.field_71071_by, stack);
            // For launchers, unloading cancels the current action and returns a chambered round as
            // a new item of the weapon's magazine type. The return skips the magazine ejection
            // below.
            if (message.command == 5 && Arsenal.launcher(stack)) {
                InfantryWeapons.cancel(player, player.field_71071_by, stack);
                if (weapon.func_74762_e("Chamber") > 0) {
                    weapon.func_74768_a("Chamber", 0);
                    InfantryWeapons.give(player, player.field_71071_by,
                            new ItemStack(InfantryContent.magazineFor(stack)));
                }
                return;
            }
            if (message.command == 5) {
                InfantryWeapons.cancel(player, player.field_71071_by, stack);
                ItemStack magazineStack = InfantryWeapons.loaded(stack);
                // The loaded magazine stack is read before its tag is removed, then handed to the
                // player.
                weapon.func_82580_o("Magazine");
                InfantryWeapons.give(player, player.field_71071_by, magazineStack);
            }
        }
    }

    public static final class Handler implements IMessageHandler<InfantryAction, IMessage> {
        @Override
        public IMessage onMessage(InfantryAction message, MessageContext context) {
            // The lambda captures player and message, and the task queued through the player's
            // world runs handle later. Returning null sends no reply.
            EntityPlayerMP player = context.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(() -> InfantryAction.handle(player, message));
            return null;
        }
    }
}
