/*
 * Carries a command truck's entity id, a view center and a radius from client to server. On the
 * server thread, the handler requires a live, deployed command truck within 32 blocks of the
 * sender and in the same planning scope. It also requires a finite view within the allowed radius
 * range and within 32768 blocks of the truck, and at least four ticks since this player's last
 * reply. It then builds a snapshot from the faction tracking data around the truck, describes each
 * node, samples terrain around the requested view, and sends the result to that player only.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/** Client asks for current command-map state of a nearby, deployed command truck. */
public final class FactionCommandRequestMessage implements IMessage {

    private int commandEntityId;
    private double viewX;
    private double viewZ;
    /**
     * Defaults to 256; the single-argument constructor leaves the view center at 0, 0.
     */
    private int radius = 256;

    public FactionCommandRequestMessage() { }

    public FactionCommandRequestMessage(int commandEntityId) {
        this.commandEntityId = commandEntityId;
    }

    public FactionCommandRequestMessage(int commandEntityId, double viewX, double viewZ, int radius) {
        this.commandEntityId = commandEntityId;
        this.viewX = viewX;
        this.viewZ = viewZ;
        this.radius = radius;
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        // Read order must match toBytes: int, double, double, int, 24 bytes in total.
        commandEntityId = buffer.readInt();
        viewX = buffer.readDouble();
        viewZ = buffer.readDouble();
        radius = buffer.readInt();
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        buffer.writeInt(commandEntityId);
        buffer.writeDouble(viewX);
        buffer.writeDouble(viewZ);
        buffer.writeInt(radius);
    }

    public static final class Handler implements IMessageHandler<FactionCommandRequestMessage, IMessage> {
        @Override
        public IMessage onMessage(FactionCommandRequestMessage message, MessageContext context) {
            EntityPlayerMP player = context.getServerHandler().field_147369_b;
            // Network handlers run off the main thread, so the checks and snapshot building are
            // queued onto the player's world thread, and no direct reply is returned.
            player.func_71121_q().func_152344_a(() -> {
                Entity entity = player.field_70170_p.func_73045_a(message.commandEntityId);
                if (!(entity instanceof EntityWarTechBase)) {
                    return;
                }
                EntityWarTechBase truck = (EntityWarTechBase) entity;
                if (truck.getProfile() != WarTechEntityProfile.COMMAND_TRUCK || truck.field_70128_L
                        || !truck.isDeployed() || player.func_70068_e(truck) > 1024.0D) {
                    return;
                }
                if (!PlanningAccessPolicy.same(PlanningAccessPolicy.scope(player),
                            PlanningAccessPolicy.scope(truck))) {
                    return;
                }
                // The radius bounds match the first and last entries of CommandMapViewport.RADII;
                // the 32768 limit bounds how far from the truck terrain is sampled.
                if (!Double.isFinite(message.viewX) || !Double.isFinite(message.viewZ)
                        || message.radius < 64 || message.radius > 16384
                        || Math.hypot(message.viewX - truck.field_70165_t, message.viewZ - truck.field_70161_v)
                            > 32768.0) {
                    return;
                }
                // Rate limit by world time stored in the player's entity data: after a reply at
                // tick 97, a request at tick 100 is dropped (3 < 4), and one at tick 101 is
                // served.
                long now = player.field_70170_p.func_82737_E();
                if (player.getEntityData().func_74764_b("WarTechCommandMapTick")
                        && now - player.getEntityData().func_74763_f("WarTechCommandMapTick") < 4L) {
                    return;
                }
                // The stamp is written before building, so the build counts against the limit even
                // if it throws.
                player.getEntityData().func_74772_a("WarTechCommandMapTick", now);
                WarTechNetwork.CHANNEL.sendTo(new FactionCommandSnapshotMessage(
                        build(truck, message.viewX, message.viewZ, message.radius)), player);
            });
            return null;
        }
    }

    /** Convert the tactical query result into the GUI's command-map value objects. */
    public static FactionCommandSnapshot build(EntityWarTechBase truck, double viewX,
                                                double viewZ, int radius) {
        // Safe cast here only because the handler runs on the server.
        WorldServer world = (WorldServer) truck.field_70170_p;
        // Sectors, nodes and contacts are gathered around the truck's position and team; only the
        // terrain follows the requested view.
        MissileTrackingService.FactionSnapshot source = MissileTrackingService.getFactionSnapshot(
                world, truck.getOwnerTeam(), truck.field_70165_t, truck.field_70161_v);
        FactionCommandSnapshot.Sector[] sectors =
                new FactionCommandSnapshot.Sector[source.sectors.length];
        for (int i = 0; i < sectors.length; i++) {
            sectors[i] = new FactionCommandSnapshot.Sector(source.sectors[i].x, source.sectors[i].z);
        }
        FactionCommandSnapshot.Node[] nodes =
                new FactionCommandSnapshot.Node[source.nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            MissileTrackingService.FactionNode n = source.nodes[i];
            // Nodes are matched to units using the snapshot's team, not the requesting player's
            // team.
            nodes[i] = CommandMapData.describe(world, source.team, n);
        }
        FactionCommandSnapshot.Contact[] contacts =
                new FactionCommandSnapshot.Contact[source.contacts.length];
        for (int i = 0; i < contacts.length; i++) {
            MissileTrackingService.FactionContact c = source.contacts[i];
            contacts[i] = new FactionCommandSnapshot.Contact(
                    c.entityId, c.type, c.tier, c.x, c.y, c.z, c.velocityX, c.velocityZ,
                    c.quality, c.sourceCount, c.assigned, c.friendly);
        }
        // Each array keeps the source order, copied element by element into the GUI value types.
        return new FactionCommandSnapshot(
                source.team, source.dimension, source.centerX, source.centerZ, source.generatedAt,
                sectors, nodes, contacts, CommandMapData.terrain(world, viewX, viewZ, radius));
    }
}
