/*
 * Sends a numbered silo command from the client's missile silo screen to the server. The message
 * holds the container window id, the silo block position as a packed long, an action code, and a
 * target x, y, z that only action 2 reads. The handler works inside a lambda given to the player's
 * world. It first confirms that the player still has the matching ContainerMissileSilo open for
 * that position. It then dispatches the action code to a method on the container's
 * TileEntityMissileSilo or on its source.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gui.ContainerMissileSilo;
import com.calletec.wartecmod.port.silo.HbmSiloHatch;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class SiloActionMessage implements IMessage {

    private int window;
    private int action;
    private int x;
    private int y;
    private int z;
    /**
     * Packed with BlockPos.func_177986_g and compared with the same call on the container's
     * source, so both ends must use that one encoding.
     */
    private long position;

    public SiloActionMessage() {}

    public SiloActionMessage(final int window, final BlockPos pos, final int action, final int x, final int y, final int z) {
        this.window = window;
        this.position = pos.func_177986_g();
        this.action = action;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * A fixed 28-byte layout of window, position, action, x, y and z; fromBytes must read in this
     * same order.
     */
    @Override public void toBytes(final ByteBuf buf) {
        buf.writeInt(window).writeLong(position).writeInt(action).writeInt(x).writeInt(y).writeInt(z);
    }

    @Override public void fromBytes(final ByteBuf buf) {
        window = buf.readInt();
        position = buf.readLong();
        action = buf.readInt();
        x = buf.readInt();
        y = buf.readInt();
        z = buf.readInt();
    }

    public static final class Handler implements IMessageHandler<SiloActionMessage, IMessage> {

        @Override public IMessage onMessage(final SiloActionMessage message, final MessageContext ctx) {
            final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(() -> {
                // Drops the command when func_175149_v is true for the player, when no
                // ContainerMissileSilo is open, or when its window id differs. A message for a
                // closed or replaced screen therefore does nothing.
                if (player.func_175149_v() || !(player.field_71070_bA instanceof ContainerMissileSilo)
                        || player.field_71070_bA.field_75152_c != message.window) {
                    return;
                }
                final ContainerMissileSilo container = (ContainerMissileSilo) player.field_71070_bA;
                // A second guard requires func_75145_c to pass for the player and the source's
                // packed position to equal the one sent.
                if (!container.func_75145_c(player)
                        || container.source.func_174877_v().func_177986_g() != message.position) {
                    return;
                }
                final TileEntityMissileSilo silo = container.tile;
                switch (message.action) {
                    // Action 0 rechecks the site. An empty checkSite result becomes the site_ok
                    // status key, and changed() is called in either case.
                    case 0:
                        silo.status = silo.checkSite();
                        if (silo.status.isEmpty()) silo.status = "silo.state.site_ok";
                        silo.changed();
                        break;
                    case 1:
                        silo.build(player);
                        break;
                    case 2:
                        // The long cast matters because Math.abs(Integer.MIN_VALUE) stays negative
                        // as an int and would pass the bound. Targets with an absolute x or z of
                        // 29,999,984 or more are ignored, and y is not bounded here.
                        if (Math.abs((long) message.x) < 29999984L && Math.abs((long) message.z) < 29999984L) {
                            silo.program(player, new BlockPos(message.x, message.y, message.z));
                        }
                        break;
                    case 3:
                        silo.importTarget(player, container);
                        break;
                    case 4:
                        silo.beginLaunch(player);
                        break;
                    case 5:
                        // The hatch opens only when the silo is unlocked, not launch ready and
                        // findHatch returns true; hatchPos is read only after findHatch has run.
                        if (!silo.locked() && !silo.isLaunchReady() && silo.findHatch()) {
                            HbmSiloHatch.open(silo.func_145831_w(), silo.hatchPos);
                        }
                        break;
                    case 6:
                        silo.closeHatch(player);
                        break;
                    case 7:
                        // Opens GUI id 88 at the block coordinates of the silo's source.
                        player.openGui(WarTechReforged.instance, 88, player.field_70170_p,
                            container.source.func_174877_v().func_177958_n(),
                            container.source.func_174877_v().func_177956_o(),
                            container.source.func_174877_v().func_177952_p());
                        break;
                    case 8:
                        container.source.renovate(player);
                        break;
                    case 9:
                        // Actions 9 and 10 toggle their flags by passing the negation of the
                        // current value.
                        silo.setLaunchReady(player, !silo.isLaunchReady());
                        break;
                    case 10:
                        silo.setDefenseEnabled(player, !silo.isDefenseEnabled());
                        break;
                    // Action codes outside 0 to 10 are ignored.
                    default:
                        break;
                }
            });
            return null;
        }
    }
}
